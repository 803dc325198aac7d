/*
 * Counts the entities whose chunk position is the given chunk into a ChunkStatistics, with
 * per-type and per-category counts, first-seen positions and a falling-sand tally. It also sorts
 * any entity into one coarse category. The query box spans the chunk's full height, and results
 * are then filtered by chunk position, because the box query also returns entities that only
 * overlap it.
 */
package dev.ixtaren.analysis;

import dev.ixtaren.config.ConfigHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

public final class EntityAnalyzer {
    /**
     * Checks run in order and the first match wins: a projectile from another namespace counts as
     * projectiles, not custom, and only "minecraft" types reach the mob-category checks.
     */
    public static String category(Entity e) {
        if (e instanceof ItemEntity) return "items";
        if (e instanceof Projectile) return "projectiles";
        if (e instanceof FallingBlockEntity f) return f.getBlockState().is(BlockTags.SAND) ? "falling_sand" : "falling_blocks";
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals("minecraft")) return "custom";
        if (e.getType().getCategory() == MobCategory.MONSTER) return "monsters";
        if (e.getType().getCategory() == MobCategory.CREATURE || e.getType().getCategory() == MobCategory.WATER_CREATURE || e.getType().getCategory() == MobCategory.WATER_AMBIENT || e.getType().getCategory() == MobCategory.AMBIENT || e.getType().getCategory() == MobCategory.UNDERGROUND_WATER_CREATURE) return "animals";
        return "other";
    }
    public static void scan(ServerLevel level, ChunkPos pos, ChunkStatistics stats) {
        int max = ConfigHandler.MAX_OBJECTS.get();
        AABB box = new AABB(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ(), pos.getMaxBlockX()+1, level.getMaxY()+1, pos.getMaxBlockZ()+1);
        // The predicate always returns false, so nothing is collected into the returned list; all
        // counting happens as a side effect.
        level.getEntities((Entity)null, box, e -> {
            if (!e.isRemoved() && e.chunkPosition().equals(pos)) {
                // Once max entities are counted, later matches only set partial, while the query
                // still walks the remaining candidates.
                if (stats.entities >= max) { stats.partial = true; return false; }
                stats.entities++;
                String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
                ChunkStatistics.add(stats.entityTypes, id);
                ChunkStatistics.add(stats.categories, category(e));
                stats.examples.putIfAbsent("entity:"+id, e.blockPosition().immutable());
                if (e instanceof FallingBlockEntity f && f.getBlockState().is(BlockTags.SAND)) stats.fallingSand++;
            }
            return false;
        });
    }
    private EntityAnalyzer() {}
}
