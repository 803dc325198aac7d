// Stand-in for Minecraft's net.minecraft.world.level.block.entity.TickingBlockEntity: what a level ticks for a block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
    void tick();

    BlockPos getPos();

    /**
     * The block entity type's id.
     */
    String getType();
}
