/*
 * Immutable performance report covering global tick metrics, the selected chunk's counts and
 * pressure, per-dimension timings, and type, mod and category tables. It also lists hot chunks,
 * each with its heaviest recorded source.
 */
package dev.ixtaren.api;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public record PerformanceSnapshot(long generation, Identifier dimension, long chunk,
        boolean global, boolean allowed, boolean partial, int radius, int refreshTicks,
        int scannedChunks, int scanTicks, int timingTicks, boolean entitiesEnabled,
        boolean blockEntitiesEnabled, boolean chunksEnabled, boolean timingsEnabled,
        double tps, double mspt, double lastMs, double maxMs, double scanMs,
        int entities, int blockEntities, boolean chunkKnown, int chunkEntities,
        int chunkBlockEntities, double chunkTickMs, int pressure,
        String reason, int slowTicks,
        List<PerformanceSnapshot.DimensionEntry> dimensions,
        List<PerformanceSnapshot.Entry> blockWorkTypes, List<PerformanceSnapshot.Entry> entityTypes,
        List<PerformanceSnapshot.Entry> blockEntityTypes, List<PerformanceSnapshot.Entry> mods, List<PerformanceSnapshot.Entry> categories,
        List<PerformanceSnapshot.HotChunk> hotChunks) {
    public static final int MAX_ROWS = 8;
    public record Entry(String id,int count,double tickMs){}
    public record DimensionEntry(Identifier dimension, double mspt,double lastMs,double maxMs,int slowTicks){}
    /**
     * Pairs a chunk's counts and tick time with its heaviest source, carrying the same kind, id,
     * position and peak fields as TimingWindow.HeavyObject.
     */
    public record HotChunk(Identifier dimension,long chunk,int entities,int blockEntities,
        double tickMs,String reason,int fallingSand,String sourceKind,String sourceId,
        BlockPos sourcePosition,double sourcePeakMs){}
    /**
     * The compact constructor passes every list through List.copyOf, so the record is detached
     * from the caller's lists, and a null list or a null element throws NullPointerException.
     */
    public PerformanceSnapshot{dimensions=List.copyOf(dimensions);blockWorkTypes=List.copyOf(blockWorkTypes);entityTypes=List.copyOf(entityTypes);blockEntityTypes=List.copyOf(blockEntityTypes);mods=List.copyOf(mods);categories=List.copyOf(categories);hotChunks=List.copyOf(hotChunks);}
}
