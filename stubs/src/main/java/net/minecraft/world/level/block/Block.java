// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String descriptionId;
    private final BlockState defaultState = new BlockState(this);

    /**
     * Takes only a description id; Minecraft's Block is built from BlockBehaviour.Properties.
     */
    public Block(String descriptionId) { this.descriptionId = descriptionId; }

    public BlockState defaultBlockState() { return defaultState; }

    public Component getName() { return Component.translatable(descriptionId); }
}
