// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk and its block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LevelChunk {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /**
     * Needs no level, unlike Minecraft's constructor.
     */
    public LevelChunk(ChunkPos pos) { this.pos = pos; }

    public ChunkPos getPos() { return pos; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
