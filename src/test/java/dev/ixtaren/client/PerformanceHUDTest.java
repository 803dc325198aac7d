/*
 * Plays the shared WORLD script in a game session and matches printed HUD lines, given as text x y
 * ARGB content or as a gizmo cuboid with bounds, color and a last number. Each test then changes
 * settings, moves the player, presses keys or calls PerformanceHUD through Session.call.
 */
package dev.ixtaren.client;

import static dev.ixtaren.Session.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixtaren.Session;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PerformanceHUDTest {
    /**
     * The arrow at 40, 40 lies in chunk 2, 2, inside radius 2 but outside chunk 0, 0; 25 ticks let
     * a 20-tick census publish.
     */
    private static final String WORLD = """
            config refreshTicks 20
            join Alex
            spawn minecraft:overworld minecraft:zombie 5 64 5 3
            spawn minecraft:overworld minecraft:cow 6 64 6 2
            spawn minecraft:overworld minecraft:arrow 40 64 40
            place minecraft:overworld minecraft:chest 9 64 9
            key G
            tick 25""";

    @Test
    void keyGShowsTheNearbyCensusAndTurnsItOff() throws Exception {
        Session session = new Session();
        String shown = session.then(WORLD + "\nhud");
        // Only 6 entities are spawned, so the seventh, counted as other, is the player, who with
        // the mobs makes 6 in chunk 0, 0; By mod counts 8 by adding the chest.
        assertShows(shown, "text 10 20 FF67E28B TPS 20.0, MSPT ", "Nearby: radius 2, 25 chunks", "FF67E28B Healthy\n",
                "FF67E28B Chunk 0, 0: 6 entities, 1 block entities\n", "Chunk tick ", "pressure low", "Timed ", "census 20 ticks",
                "Entities: 7\n", "monsters 3 · animals 2 · other 1 · projectiles 1\n", " entity.minecraft.zombie: 3, ", " entity.minecraft.cow: 2, ",
                "Block entities: 1\n", " minecraft:chest: 1, ", "By mod\n", " Minecraft: 8, ", "G: nearby view, Ctrl+G: global view\n");
        // A second G turns the view off and the HUD prints nothing.
        assertEquals("", session.then("key G\ntick\nhud"));
    }

    @Test
    void outlineMarksTheMeasuredChunkWhileThePlayerStandsInIt() throws Exception {
        Session session = new Session();
        // Six entities over a warning of 3 is twice the warning, so after another census the
        // outline over x and z 0 to 16 takes the critical color.
        assertShows(session.then(WORLD + "\nconfig chunkEntityWarning 3\ntick 20\nhud"), "gizmo cuboid 0.0 63.9 0.0 16.0 66.0 16.0 CCFF7070 2.0\n");
        String moved = session.then("tp Alex minecraft:overworld 40 70 0\nhud");
        // At x 40 the player is in chunk 2, 0, so the notice replaces the outline.
        assertShows(moved, "You left the measured chunk");
        assertFalse(moved.contains("gizmo"), moved);
    }

    @Test
    void clientSettingsShapeTheHud() throws Exception {
        Session session = new Session();
        session.then(WORLD);
        // healthyColor 255 is 0x0000FF, opaque in text and with alpha CC on the outline;
        // BOTTOM_RIGHT with offsets 20 and 30 puts the first line at 115, 26, and topRows 1 drops
        // the cow row.
        String placed = session.then("config position BOTTOM_RIGHT\nconfig offsetX 20\nconfig offsetY 30\nconfig healthyColor 255\nconfig topRows 1\nhud");
        assertShows(placed, "FF0000FF Healthy\n", "gizmo cuboid 0.0 63.9 0.0 16.0 66.0 16.0 CC0000FF");
        assertShows(placed, "\ntext 115 26 FFFFFFFF Server performance\n", "\ntext 115 196 FFA6B5C4 G: nearby view");
        assertFalse(placed.contains("entity.minecraft.cow"), placed);
        session.then("config showTps false\nconfig showEntities false\nconfig showBlockEntities false\nconfig showModSources false\n"
                + "config showChunk false\nconfig showChunkOutline false");
        String hidden = session.then("hud");
        for (String gone : new String[] {"TPS", "Entities", "Block entities", "By mod", "Chunk 0", "gizmo"}) assertFalse(hidden.contains(gone), hidden);
        // LOW_END keeps only one entity row despite topRows 3 and hides dimension lines,
        // categories and the outline; SERVER shows those but hides block entities and By mod.
        session.then("config showEntities true\nconfig showBlockEntities true\nconfig showModSources true\nconfig showChunkOutline true\n"
                + "config topRows 3\nconfig profile LOW_END");
        String lowEnd = session.then("hud");
        // One row, whichever entity type its measured time ranks first.
        assertTrue(Pattern.compile("Entities: 7\ntext [^\n]* entity\\.minecraft\\.\\w+: \\d, [^\n]*\ntext [^\n]* Block entities: 1\n").matcher(lowEnd).find(), lowEnd);
        assertShows(lowEnd, "By mod");
        for (String gone : new String[] {"Overworld:", "monsters 3", "gizmo"}) assertFalse(lowEnd.contains(gone), lowEnd);
        session.then("config profile SERVER");
        String server = session.then("hud");
        assertShows(server, " entity.minecraft.cow: 2, ", "Overworld:", "monsters 3", "gizmo");
        for (String gone : new String[] {"Block entities", "By mod"}) assertFalse(server.contains(gone), server);
    }

    @Test
    void linesThatDoNotFitEndInTheCompactMarker() throws Exception {
        // The critical chunk's diagnosis adds enough lines that the last text line, at y 220,
        // becomes the marker and nothing is printed at y 230.
        String shown = Session.play(WORLD + "\nconfig chunkEntityWarning 3\ntick 20\nhud");
        assertShows(shown, "text 10 220 FFA6B5C4 More lines hidden\ngizmo");
        assertFalse(shown.contains("text 10 230"), shown);
    }

    @Test
    void enableForTestingTurnsTheViewOnAndCurrentGivesItsSnapshot() throws Exception {
        Session session = new Session();
        session.then("config refreshTicks 20\njoin Alex 4\ntick");
        session.call(PerformanceHUD.class, "enableForTesting", true);
        // Before any census publishes current is null; 25 ticks later it holds a snapshot, drawn
        // as the global view of 49 chunks.
        assertNull(session.call(PerformanceHUD.class, "current"));
        session.then("tick 25");
        assertNotNull(session.call(PerformanceHUD.class, "current"));
        assertShows(session.then("hud"), "Global: 49 chunks");
    }
}
