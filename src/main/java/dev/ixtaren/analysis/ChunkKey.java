/*
 * Identifies a chunk by its dimension id and packed chunk position.
 */
package dev.ixtaren.analysis;

import net.minecraft.resources.Identifier;

public record ChunkKey(Identifier dimension, long position) {}
