// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private final BlockState blockState;

    public FallingBlockEntity(EntityType type, Level level, BlockState blockState) {
        super(type, level);
        this.blockState = blockState;
    }

    public BlockState getBlockState() { return blockState; }
}
