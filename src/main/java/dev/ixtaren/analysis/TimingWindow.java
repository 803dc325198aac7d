/*
 * Accumulates nanosecond totals and call counts per chunk, kind and id over a window. For each
 * chunk it also keeps the single record with the highest time.
 */
package dev.ixtaren.analysis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class TimingWindow {
    public record TypeKey(ChunkKey chunk, String kind, String id) {}
    public record HeavyObject(String kind, String id, BlockPos position, long peakNanos) {}
    private final Map<TypeKey, Long> nanos = new HashMap<>();
    private final Map<TypeKey, Integer> calls = new HashMap<>();
    private final Map<ChunkKey, HeavyObject> heavy = new HashMap<>();
    public int sampledTicks;
    public boolean partial;
    public void record(ChunkKey chunk, String kind, String id, BlockPos pos, long time) {
        TypeKey key = new TypeKey(chunk, kind, id);
        // Once 32,768 keys exist, new keys are dropped and set partial, while existing keys keep
        // accumulating.
        if (nanos.size() >= 32_768 && !nanos.containsKey(key)) { partial = true; return; }
        nanos.merge(key, Math.max(0L, time), Long::sum);
        calls.merge(key, 1, Integer::sum);
        HeavyObject old = heavy.get(chunk);
        if (old == null || time > old.peakNanos()) heavy.put(chunk, new HeavyObject(kind, id, pos.immutable(), Math.max(0L, time)));
    }
    public Map<TypeKey, Long> entries() { return nanos; }
    public Map<TypeKey, Integer> calls() { return calls; }
    public HeavyObject heaviest(ChunkKey key) { return heavy.get(key); }
    /**
     * Average per sampled tick: with sampledTicks 20, 40,000,000 ns gives 2.0 ms; zero sampled
     * ticks gives 0.
     */
    public double millis(long nanos) { return sampledTicks == 0 ? 0D : nanos / 1_000_000D / sampledTicks; }
}
