/*
 * Round-trips a PerformanceSnapshot with every field filled through PerformanceNetwork.Response's
 * encode and decode on a Netty buffer and requires an equal result. The sample mixes true and
 * false flags and uses a negative chunk long and extreme block coordinates, so sign and range
 * handling of the values is covered.
 */
package dev.ixtaren.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.ixtaren.api.PerformanceSnapshot;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class PerformanceNetworkTest {
    private static final Identifier NETHER = Identifier.fromNamespaceAndPath("minecraft", "the_nether");

    /**
     * Only radius and TPS vary between calls; the rest is fixed.
     */
    private static PerformanceSnapshot snapshot(int radius, double tps) {
        PerformanceSnapshot.Entry row = new PerformanceSnapshot.Entry("minecraft:zombie", 12, 1.5);
        return new PerformanceSnapshot(7, NETHER, -4294967295L, true, true, true, radius, 100, 25, 40, 3, true, false, true, false,
                tps, 50.5, 60.25, 120.0, 2.5, 300, 40, true, 150, 90, 7.5, 2, "sand_machine", 4,
                List.of(new PerformanceSnapshot.DimensionEntry(NETHER, 10, 11, 120, 2)), List.of(new PerformanceSnapshot.Entry("minecraft:sand", 9, 0.5)),
                List.of(row), List.of(new PerformanceSnapshot.Entry("minecraft:chest", 3, 0)), List.of(new PerformanceSnapshot.Entry("minecraft", 15, 2)),
                List.of(new PerformanceSnapshot.Entry("monsters", 12, 0)),
                List.of(new PerformanceSnapshot.HotChunk(NETHER, 42L, 150, 90, 7.5, "timed_work", 33, "block_entity", "ixtaren:furnace", new BlockPos(-30000000, -64, 29999999), 3.25)));
    }

    private static PerformanceNetwork.Response roundTrip(PerformanceSnapshot snapshot) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The request id 99 travels with the snapshot and takes part in the equality check.
        new PerformanceNetwork.Response(99, snapshot).encode(buffer);
        return PerformanceNetwork.Response.decode(buffer);
    }

    @Test
    void responseSurvivesTheWireAndBadValuesFailToDecode() {
        PerformanceSnapshot sent = snapshot(8, 19.5);
        assertEquals(new PerformanceNetwork.Response(99, sent), roundTrip(sent));
        // Radius 9 and a NaN TPS each make the round trip throw IllegalArgumentException, while
        // radius 8 and TPS 19.5 come back intact.
        assertThrows(IllegalArgumentException.class, () -> roundTrip(snapshot(9, 19.5)));
        assertThrows(IllegalArgumentException.class, () -> roundTrip(snapshot(8, Double.NaN)));
    }
}
