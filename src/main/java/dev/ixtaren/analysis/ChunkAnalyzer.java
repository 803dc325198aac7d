/*
 * Builds a ChunkStatistics for one loaded chunk, handing entity counting to EntityAnalyzer and
 * counting block entities here. It also turns entity, block-entity and tick-time figures into a
 * 0–2 pressure level against configured warning thresholds.
 */
package dev.ixtaren.analysis;

import dev.ixtaren.config.ConfigHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkAnalyzer {
    public static ChunkStatistics scan(ServerLevel level, long position) {
        ChunkPos pos = ChunkPos.unpack(position);
        // getChunkNow neither loads nor generates a chunk, so an unloaded chunk gives null and the
        // scan returns null rather than empty statistics.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        if (chunk == null) return null;
        ChunkStatistics stats = new ChunkStatistics();
        if (ConfigHandler.ENTITIES.get()) EntityAnalyzer.scan(level, pos, stats);
        if (ConfigHandler.BLOCK_ENTITIES.get()) for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (be.isRemoved()) continue;
            // Block entities stop at MAX_OBJECTS and set partial; entities are capped separately
            // against the same maximum.
            if (stats.blockEntities >= ConfigHandler.MAX_OBJECTS.get()) { stats.partial = true; break; }
            stats.blockEntities++;
            String id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()).toString();
            ChunkStatistics.add(stats.blockEntityTypes, id);
            stats.examples.putIfAbsent("block_entity:"+id, be.getBlockPos().immutable());
        }
        return stats;
    }
    public static int pressure(int entities, int be, double tickMs) {
        // Takes the largest value-to-threshold ratio; e.g. 150 entities against a warning of 100
        // gives 1.5, so level 1, and any ratio of 2.0 or more gives level 2.
        double factor = Math.max(Math.max((double)entities / ConfigHandler.ENTITY_WARNING.get(), (double)be / ConfigHandler.BE_WARNING.get()), tickMs / ConfigHandler.TICK_WARNING.get());
        return factor >= 2D ? 2 : factor >= 1D ? 1 : 0;
    }
    private ChunkAnalyzer() {}
}
