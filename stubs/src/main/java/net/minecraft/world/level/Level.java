// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension's world with its ticking block entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

public abstract class Level {
    public final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract boolean isClientSide();

    public abstract MinecraftServer getServer();

    public void tickBlockEntities() {
        for (TickingBlockEntity ticker : blockEntityTickers) ticker.tick();
    }

    /**
     * Busy-waits for the given microseconds: the cost of a stand-in thing's tick.
     */
    public static void spend(long micros) {
        long end = System.nanoTime() + micros * 1000L;
        while (System.nanoTime() < end) Thread.onSpinWait();
    }
}
