/*
 * Checks that PerformanceSnapshotEvent listeners receive each snapshot with its viewer. listen and
 * seen are reached through Session.call, so the listener and SEEN list used belong to the game's
 * own copy of this class.
 */
package dev.ixtaren.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ixtaren.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PerformanceSnapshotEventTest {
    /**
     * Filled in the game's own copy of this class.
     */
    private static final List<String> SEEN = new ArrayList<>();

    public static void listen() {
        PerformanceSnapshotEvent.BUS.addListener(event -> SEEN.add(event.viewer().nameAndId().name() + " " + event.snapshot().generation()));
    }

    public static List<String> seen() { return SEEN; }

    @Test
    void listenersGetEachSnapshotWithItsViewer() throws Exception {
        Session session = new Session();
        session.then("config refreshTicks 20\njoin Alex\nkey G");
        session.call(PerformanceSnapshotEventTest.class, "listen");
        session.then("tick 45");
        // With refreshTicks 20, 45 ticks publish generations 1 and 2.
        assertEquals(List.of("Alex 1", "Alex 2"), session.call(PerformanceSnapshotEventTest.class, "seen"));
    }
}
