// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: a level's loaded chunks.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkCache {
    public final Map<Long, LevelChunk> chunks = new HashMap<>();

    /**
     * Never loads: null when the chunk is not loaded.
     */
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.pack(x, z)); }
}
