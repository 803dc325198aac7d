/*
 * Mutable result of one chunk scan: totals, per-id and per-category counts, the first position
 * seen per key, and a flag for scans cut off at the object limit.
 */
package dev.ixtaren.analysis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class ChunkStatistics {
    public int entities;
    public int blockEntities;
    public int fallingSand;
    public final Map<String, BlockPos> examples = new HashMap<>();
    public boolean partial;
    public final Map<String, Integer> entityTypes = new HashMap<>();
    public final Map<String, Integer> blockEntityTypes = new HashMap<>();
    public final Map<String, Integer> categories = new HashMap<>();
    public static void add(Map<String, Integer> m, String key) { m.merge(key, 1, Integer::sum); }
}
