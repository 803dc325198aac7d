// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Concrete here; the real class is abstract.
 */
public class Projectile extends Entity {
    public Projectile(EntityType type, Level level) { super(type, level); }
}
