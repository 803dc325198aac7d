// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with its entities and scheduled block ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * Height is fixed at -64 to 319 in every dimension; getEntities tests each entity's position point
 * rather than its box; tickBlock ticks the block's default state, not the state at pos.
 */
public final class ServerLevel extends Level {
    public final List<Entity> entities = new ArrayList<>();
    public final Map<BlockPos, Block> scheduledTicks = new LinkedHashMap<>();
    /**
     * Microseconds that the scheduled tick at each position spends.
     */
    public final Map<BlockPos, Long> tickCosts = new HashMap<>();
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public boolean isClientSide() { return false; }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public int getMinY() { return -64; }

    public int getMaxY() { return 319; }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && box.contains(entity.getX(), entity.getY(), entity.getZ()) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public void tickNonPassenger(Entity entity) { entity.tick(); }

    public void tickBlock(BlockPos pos, Block block) { block.defaultBlockState().tick(this, pos); }
}
