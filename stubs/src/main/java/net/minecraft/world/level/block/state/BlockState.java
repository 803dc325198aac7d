// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    /**
     * One state per block with no properties; Minecraft has one per property combination.
     */
    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(TagKey<Block> tag) { return tag.values().contains(BuiltInRegistries.BLOCK.getKey(block)); }

    /**
     * A scheduled tick: spends the cost placed at this position.
     */
    public void tick(ServerLevel level, BlockPos pos) { Level.spend(level.tickCosts.getOrDefault(pos, 0L)); }
}
