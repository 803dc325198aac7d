/*
 * Feeds the analysis helpers hand-picked nanosecond timings, counts and entities without a game
 * session and compares exact results. The category test first registers the entity types and
 * blocks it needs, since the results depend on those ids and categories.
 */
package dev.ixtaren.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class AnalyzersTest {
    @Test
    void tickAnalyzerCapsTpsAveragesWorkAndCountsSpikesFrom100Ms() {
        TickAnalyzer ticks = new TickAnalyzer();
        assertEquals(new TickAnalyzer.Metrics(20, 0, 0, 0, 0, 0), ticks.metrics());
        ticks.begin(1_000_000_000L);
        ticks.end(1_100_000_000L);
        ticks.begin(1_200_000_000L);
        ticks.end(1_299_999_999L);
        // The first tick lasts exactly 100 ms and the second 99.999999 ms, so the mean is
        // 199.999999 / 2 ms, last 99.999999, peak 100, and only the first is a spike, so the 100
        // ms limit is inclusive. Starts 200 ms apart give 5 TPS.
        assertEquals(new TickAnalyzer.Metrics(5, 199_999_999 / 1_000_000D / 2, 99.999999, 100, 2, 1), ticks.metrics());
        for (int i = 0; i < 100; i++) {
            ticks.begin(2_000_000_000L + i * 1_000_000L);
            ticks.end(2_000_000_000L + i * 1_000_000L);
        }
        // A hundred zero-length ticks 1 ms apart push both slow ticks out of a 100-tick window; 1
        // ms spacing would mean 1000 TPS, capped at 20.
        assertEquals(new TickAnalyzer.Metrics(20, 0, 0, 0, 100, 0), ticks.metrics());
    }

    @Test
    void timingWindowKeepsTheSlowestCallPerChunkAndCapsItsKeys() {
        TimingWindow window = new TimingWindow();
        ChunkKey chunk = new ChunkKey(Identifier.fromNamespaceAndPath("minecraft", "overworld"), 0L);
        window.record(chunk, "entity", "minecraft:zombie", new BlockPos(1, 2, 3), 5_000_000L);
        window.record(chunk, "entity", "minecraft:zombie", new BlockPos(4, 5, 6), 9_000_000L);
        window.record(chunk, "block_entity", "minecraft:chest", new BlockPos(7, 8, 9), 7_000_000L);
        // The heaviest object is the single slowest call, the second zombie at 9 ms, not the chest
        // at 7 ms.
        assertEquals(new TimingWindow.HeavyObject("entity", "minecraft:zombie", new BlockPos(4, 5, 6), 9_000_000L), window.heaviest(chunk));
        TimingWindow.TypeKey zombie = new TimingWindow.TypeKey(chunk, "entity", "minecraft:zombie");
        // Type totals sum nanoseconds: 5 + 9 ms = 14,000,000 over 2 calls.
        assertEquals(14_000_000L, window.entries().get(zombie));
        assertEquals(2, window.calls().get(zombie));
        // With no sampled ticks millis gives 0 rather than dividing by zero; with 2, 14 ms becomes
        // 7.
        assertEquals(0D, window.millis(14_000_000L));
        window.sampledTicks = 2;
        assertEquals(7D, window.millis(14_000_000L));
        // Zombie and chest keys already exist, so b2 to b32767 bring the map to exactly 32,768
        // keys.
        for (int i = 2; i < 32_768; i++) window.record(chunk, "block_tick", "b" + i, BlockPos.ZERO, 1L);
        assertFalse(window.partial);
        // Past the cap a new key is dropped and sets partial, while an existing key still adds:
        // the zombie total becomes 14,000,001.
        window.record(chunk, "block_tick", "dropped", BlockPos.ZERO, 1L);
        window.record(chunk, "entity", "minecraft:zombie", BlockPos.ZERO, 1L);
        assertTrue(window.partial);
        assertEquals(32_768, window.entries().size());
        assertEquals(14_000_001L, window.entries().get(zombie));
    }

    @Test
    void pressureTakesTheWorstRatioToItsWarning() {
        // The cases imply warnings of 100, 80 and 5: any value at its warning gives 1, at twice it
        // gives 2, all just below give 0.
        assertEquals(0, ChunkAnalyzer.pressure(99, 79, 4.99));
        assertEquals(1, ChunkAnalyzer.pressure(100, 0, 0));
        assertEquals(1, ChunkAnalyzer.pressure(0, 80, 0));
        assertEquals(1, ChunkAnalyzer.pressure(0, 0, 9.99));
        assertEquals(2, ChunkAnalyzer.pressure(200, 0, 0));
        assertEquals(2, ChunkAnalyzer.pressure(0, 160, 0));
        assertEquals(2, ChunkAnalyzer.pressure(0, 0, 10));
    }

    @Test
    void entityCategoriesPutKindsBeforeNamespaces() {
        EntityType modded = type("mod:thing", MobCategory.MONSTER);
        Block sand = BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", "red_sand"), new Block("red_sand"));
        Block gravel = BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", "gravel"), new Block("gravel"));
        // Items, projectiles and falling blocks are grouped by class even for a mod:thing type;
        // falling red_sand is falling_sand, gravel falling_blocks.
        assertEquals("items", EntityAnalyzer.category(new ItemEntity(modded, null)));
        assertEquals("projectiles", EntityAnalyzer.category(new Projectile(modded, null)));
        assertEquals("falling_sand", EntityAnalyzer.category(new FallingBlockEntity(modded, null, sand.defaultBlockState())));
        assertEquals("falling_blocks", EntityAnalyzer.category(new FallingBlockEntity(modded, null, gravel.defaultBlockState())));
        // A plain entity outside the minecraft namespace is custom; minecraft types follow
        // MobCategory: MONSTER, WATER_AMBIENT and MISC map to monsters, animals and other.
        assertEquals("custom", EntityAnalyzer.category(new Entity(modded, null)));
        assertEquals("monsters", EntityAnalyzer.category(new Entity(type("minecraft:husk", MobCategory.MONSTER), null)));
        assertEquals("animals", EntityAnalyzer.category(new Entity(type("minecraft:cod", MobCategory.WATER_AMBIENT), null)));
        assertEquals("other", EntityAnalyzer.category(new Entity(type("minecraft:boat", MobCategory.MISC), null)));
    }

    private static EntityType type(String id, MobCategory category) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.parse(id), new EntityType(category, id));
    }
}
