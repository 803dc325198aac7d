// Stand-in for Minecraft's net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Members fixed; real tags load from data packs.
 */
public final class BlockTags {
    public static final TagKey<Block> SAND = new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", "sand"),
            Set.of(Identifier.fromNamespaceAndPath("minecraft", "sand"), Identifier.fromNamespaceAndPath("minecraft", "red_sand")));

    private BlockTags() { }
}
