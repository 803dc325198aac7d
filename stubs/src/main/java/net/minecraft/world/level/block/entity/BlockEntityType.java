// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: known by its registry id.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType { }
