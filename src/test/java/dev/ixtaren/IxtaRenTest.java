package dev.ixtaren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IxtaRenTest {
    @Test
    void modLoadsAndAnswersPerformanceWithItsHelpText() throws Exception {
        assertEquals("loaded ixtaren (IxtaRen): 14 listeners, 1 keys\n/performance tps shows TPS, MSPT and tick times. Press G for the nearby view, Ctrl+G for the global view.\n",
                Session.play("join Alex\n/performance"));
    }
}
