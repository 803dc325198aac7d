// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Takes a UUID, not a game profile.
 */
public class Player extends Entity {
    public Player(EntityType type, Level level, UUID uuid) { super(type, level, uuid); }
}
