/*
 * Drives scripted game sessions to check the server side of the census: the /performance commands,
 * who may open the global view, what gets timed, dimension tick times, chunk diagnoses and their
 * order, caps and server settings. Most tests go through viewed and match printed HUD lines; the
 * op-level test instead builds server and players directly.
 */
package dev.ixtaren.server;

import static dev.ixtaren.Session.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixtaren.Session;
import dev.ixtaren.config.ConfigHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PerformanceManagerTest {
    /**
     * A session whose census publishes every 20 ticks, with the HUD on after the script.
     */
    private static String viewed(String script) throws Exception {
        // tick 25 gives the 20-tick census time to publish once before hud prints.
        return Session.play("config refreshTicks 20\n" + script + "\ntick 25\nhud");
    }

    @Test
    void performancePrintsHelp() throws Exception {
        Session session = new Session();
        session.then("join Alex");
        assertEquals("/performance tps shows TPS, MSPT and tick times. Press G for the nearby view, Ctrl+G for the global view.\n",
                session.then("/performance"));
    }

    @Test
    void performanceTpsPrintsTickTimes() throws Exception {
        // Stone costing 3000 a tick keeps TPS at 20.0 yet makes MSPT and the last tick at least 3
        // ms, and the peak never falls below the last tick.
        Matcher tps = Pattern.compile("TPS 20\\.0 \\| MSPT (\\S+) \\| Last (\\S+) ms \\| Peak (\\S+) ms\n")
                .matcher(Session.play("join Alex\nblock minecraft:overworld minecraft:stone 5 64 5 3000\ntick 30\n/performance tps"));
        assertTrue(tps.find());
        assertTrue(Double.parseDouble(tps.group(1)) >= 3 && Double.parseDouble(tps.group(2)) >= 3, tps.group());
        assertTrue(Double.parseDouble(tps.group(3)) >= Double.parseDouble(tps.group(2)), tps.group());
    }

    @Test
    void globalViewIsForPermittedPlayers() throws Exception {
        // An owner at level 0 still gets the global view; the nether zombies at 100, 100 make
        // chunk 6, 6 (100 / 16) the hotspot.
        assertShows(viewed("join Alex 0 owner\nspawn minecraft:the_nether minecraft:zombie 100 64 100 3 3000\nkey ctrl+G"),
                "Global: 50 chunks", "Nether: ", "Overworld: ", "Hotspot: Nether chunk 6, 6", "Slow object ticks");
        // Bob at level 1 pressing Ctrl+G falls back to the nearby view with a notice.
        String plain = viewed("join Bob 1\nkey ctrl+G");
        assertShows(plain, "Nearby: radius 2, 25 chunks", "Global view not permitted: nearby only");
        assertFalse(plain.contains("Global:"), plain);
        // With allowNearbyForEveryone false even the nearby view is refused, in red.
        assertShows(viewed("config allowNearbyForEveryone false\njoin Bob\nkey G"), "FFFF7070 You may not view performance data\n");
    }

    @Test
    void canGlobalFollowsTheConfiguredOpLevel() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld")));
        ServerPlayer owner = new ServerPlayer(null, level, "Owner", 0);
        server.setSingleplayerOwner(owner.nameAndId());
        try {
            // For each required level 1 to 4 the owner, created at 0, passes, and other players
            // pass only from that level up; with 3 required, ops 3 and 4 pass.
            for (int required = 1; required <= 4; required++) {
                ConfigHandler.OP_LEVEL.set(String.valueOf(required));
                assertTrue(PerformanceManager.canGlobal(owner));
                for (int op = 0; op <= 4; op++) assertEquals(op >= required, PerformanceManager.canGlobal(new ServerPlayer(null, level, "Op" + op, op)));
            }
        } finally {
            // OP_LEVEL is static config, so it is put back to 2 for the tests after this one.
            ConfigHandler.OP_LEVEL.set("2");
        }
    }

    @Test
    void objectTicksAreTimedOnSampledTicks() throws Exception {
        // Costly zombies, a furnace and an observer block each become the cause of their own kind,
        // named with position and peak.
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:zombie 5 64 5 3 2000\nkey G"), "Cause: entity ticks",
                "Hotspot: Overworld chunk 0, 0", "Slow object ticks", "Source: entity.minecraft.zombie at 5 64 5, peak ", "Kind: entity");
        assertShows(viewed("join Alex\nplace minecraft:overworld minecraft:furnace 40 64 8 6000\nkey G"), "Cause: block entity ticks",
                "Source: minecraft:furnace at 40 64 8, peak ", "Kind: block entity");
        String blocks = viewed("join Alex\nblock minecraft:overworld minecraft:observer 9 64 9 6000\nkey G");
        assertShows(blocks, "Cause: block work", "Source: block.minecraft.observer at 9 64 9, peak ", "Kind: block tick", "Block work\n");
        assertTrue(Pattern.compile(" block\\.minecraft\\.observer: [12] calls, \\d+\\.\\d\\d ms\n").matcher(blocks).find(), blocks);
        // With objectTickTimings false the same zombies leave the chunk healthy.
        String off = viewed("config objectTickTimings false\njoin Alex\nspawn minecraft:overworld minecraft:zombie 5 64 5 3 2000\nkey G");
        assertShows(off, "Object timings off", "Healthy");
    }

    @Test
    void dimensionLinesShowTickTimesAndSlowTicks() throws Exception {
        // Stone costing 110000 at 200, 200 sits in chunk 12, 12; the two ticks before that chunk
        // is unloaded are slow, and the dimension peak stays at least 110 ms.
        String printed = viewed("join Alex\nblock minecraft:overworld minecraft:stone 200 64 200 110000\ntick 2\nunload minecraft:overworld 12 12\nkey G");
        assertShows(printed, "FFFFD166 Slow ticks: 2\n", "FFFFD166 Overworld: ");
        Matcher peak = Pattern.compile("Overworld: \\d+\\.\\d\\d ms a tick, peak (\\d+\\.\\d\\d) ms").matcher(printed);
        assertTrue(peak.find() && Double.parseDouble(peak.group(1)) >= 110, printed);
    }

    @Test
    void chunkDiagnosisNamesTheCause() throws Exception {
        // 32 falling blocks read as a falling sand machine; 100 items at x 20 put the hotspot in
        // chunk 1, 0; lowered warnings let cows or chests name the count causes.
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:falling_block 3 70 3 32\nkey G"), "Cause: falling sand machine",
                "32 falling sand entities", "Source: entity.minecraft.falling_block at 3 70 3\n");
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:item 20 64 3 100\nkey G"), "Hotspot: Overworld chunk 1, 0", "Many dropped items");
        assertShows(viewed("config chunkEntityWarning 3\njoin Alex\nspawn minecraft:overworld minecraft:cow 5 64 5 2\nkey G"), "Cause: many entities", "Many entities");
        assertShows(viewed("config chunkBlockEntityWarning 2\njoin Alex\nplace minecraft:overworld minecraft:chest 9 64 9\nplace minecraft:overworld minecraft:chest 9 65 9\nkey G"),
                "Cause: many block entities", "Many block entities", "Source: minecraft:chest at 9 6");
    }

    @Test
    void reasonsFollowTheirPriority() throws Exception {
        // Each case stacks two causes: falling sand beats costly stone, stone or a chest at 20000
        // beats zombies at 2000, costly zombies beat items, items beat both warnings, and a lone
        // chest reads as many entities.
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:falling_block 3 70 3 32 200\nblock minecraft:overworld minecraft:stone 9 64 9 8000\nkey G"),
                "Cause: falling sand machine", "32 falling sand entities");
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:zombie 5 64 5 2 2000\nblock minecraft:overworld minecraft:stone 9 64 9 20000\nkey G"),
                "Cause: block work");
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:zombie 5 64 5 2 2000\nplace minecraft:overworld minecraft:chest 9 64 9 20000\nkey G"),
                "Cause: block entity ticks");
        assertShows(viewed("join Alex\nspawn minecraft:overworld minecraft:item 20 64 3 500\nspawn minecraft:overworld minecraft:zombie 20 64 3 3 2000\nkey G"),
                "Cause: entity ticks", "Slow object ticks");
        assertShows(viewed("config chunkEntityWarning 1\nconfig chunkBlockEntityWarning 1\njoin Alex\nspawn minecraft:overworld minecraft:item 20 64 3 500\nplace minecraft:overworld minecraft:chest 9 64 9\nkey G"),
                "Cause: dropped items", "Many dropped items");
        assertShows(viewed("config chunkEntityWarning 1\nconfig chunkBlockEntityWarning 1\njoin Alex\nplace minecraft:overworld minecraft:chest 9 64 9\nkey G"),
                "Cause: many entities", "Many entities");
    }

    @Test
    void censusCapsMarkTheSnapshotPartial() throws Exception {
        // 101 zombies over maxObjectsPerChunk 100 mark the data partial, yet all 101 are still
        // counted.
        String objects = viewed("config maxObjectsPerChunk 100\njoin Alex\nspawn minecraft:overworld minecraft:zombie 20 64 3 101\nkey G");
        assertShows(objects, "Partial data: a limit was reached", "Entities: 101\n");
        // A cycle cap of 25 chunks stops the global census at 25 and marks it partial; without the
        // cap the same view is complete.
        assertShows(viewed("config maxChunksPerCycle 25\njoin Alex 4\nkey ctrl+G"), "Global: 25 chunks", "Partial data: a limit was reached");
        assertFalse(viewed("join Alex 4\nkey ctrl+G").contains("Partial"));
    }

    @Test
    void serverSettingsShapeTheCensus() throws Exception {
        // Radius 1 covers 3 × 3 = 9 chunks; sampling every 5th tick of a 20-tick census times 4 to
        // 6 ticks; the disabled parts leave only a healthy summary.
        String printed = viewed("config nearbyChunkRadius 1\nconfig chunksPerTick 1\nconfig timingSampleEveryTicks 5\nconfig entityStatistics false\n"
                + "config blockEntityStatistics false\nconfig chunkInspection false\nconfig blockWorkTimings false\njoin Alex\n"
                + "block minecraft:overworld minecraft:stone 9 64 9 6000\nkey G");
        assertShows(printed, "Nearby: radius 1, 9 chunks", "Entity statistics off", "Block entity statistics off", "Healthy");
        assertTrue(Pattern.compile("Timed [4-6] ticks, census 20 ticks").matcher(printed).find(), printed);
        assertFalse(printed.contains("Chunk 0, 0") || printed.contains("Block work"), printed);
        // Visiting one chunk a tick makes the census report 24 ticks rather than 20.
        assertShows(viewed("config chunksPerTick 1\njoin Alex\nkey G\ntick 5"), "census 24 ticks");
        // An out-of-range refreshTicks is rejected with its 20 to 1200 range, and a 0.1 ms chunk
        // warning makes one zombie costing 200 critical.
        assertShows(viewed("config chunkTickWarningMs 0.1\nconfig refreshTicks 1201\njoin Alex\nspawn minecraft:overworld minecraft:zombie 5 64 5 1 200\nkey G"),
                "refreshTicks takes 20 to 1200, not 1201", "FFFF7070 Chunk 0, 0: 2 entities", "pressure critical");
    }

    @Test
    void sessionRulesGuardTheView() throws Exception {
        // After switching to global 5 ticks in, the HUD still waits 40 ticks later and shows the
        // global view after 80 more.
        Session limited = new Session();
        assertShows(limited.then("config refreshTicks 20\njoin Alex 4\nkey G\ntick 5\nkey ctrl+G\ntick 40\nhud"), "Waiting for the server...");
        assertShows(limited.then("tick 80\nhud"), "Global: ");
        // After a snapshot, teleporting to the nether clears the HUD; the load line is stripped
        // before comparing.
        assertEquals("", new Session().then("join Alex\nkey G\ntick 25\ntp Alex minecraft:the_nether 0 64 0\ntick\nhud").replaceAll("loaded.*\n", ""));
        assertShows(viewed("join Alex\nkey G\ntick\nleave Alex\njoin Alex\nkey G"), "Nearby: ");
        Session lowEnd = new Session();
        // Under LOW_END no snapshot has arrived after 30 ticks at refreshTicks 20, but one has 15
        // ticks later.
        assertShows(lowEnd.then("config refreshTicks 20\nconfig profile LOW_END\njoin Alex\nkey G\ntick 30\nhud"), "Waiting for the server...");
        assertShows(lowEnd.then("tick 15\nhud"), "Nearby: ");
    }
}
