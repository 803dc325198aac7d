/*
 * Plays a join, a G press, one tick and a HUD draw, and checks the load line and the three HUD
 * lines shown before any snapshot arrives.
 */
package dev.ixtaren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IxtaRenTest {
    @Test
    void modLoadsWithItsListenersKeyAndHudLayer() throws Exception {
        assertEquals("""
                loaded ixtaren (IxtaRen): 14 listeners, 1 keys
                text 10 10 FFFFFFFF Server performance
                text 10 20 FFA6B5C4 Waiting for the server...
                text 10 30 FFA6B5C4 G: nearby view, Ctrl+G: global view
                """, Session.play("join Alex\nkey G\ntick\nhud"));
    }
}
