// Stand-in for Minecraft's net.minecraft.tags.TagKey: a tag with its members.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location, Set<Identifier> values) { }
