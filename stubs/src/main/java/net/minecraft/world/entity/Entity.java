// Stand-in for Minecraft's net.minecraft.world.entity.Entity: stays where it is put and spends its cost each tick.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * isRemoved always returns false, whereas real entities report removal after they die or are
 * discarded.
 */
public class Entity {
    private final EntityType type;
    private final UUID uuid;
    private Level level;
    private double x, y, z;
    /**
     * Microseconds that each tick spends.
     */
    public long cost;

    public Entity(EntityType type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public Entity(EntityType type, Level level) { this(type, level, UUID.randomUUID()); }

    public void tick() { Level.spend(cost); }

    public EntityType getType() { return type; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public ChunkPos chunkPosition() { return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }

    public boolean isRemoved() { return false; }
}
