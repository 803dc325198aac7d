/*
 * Builds a Forge SimpleChannel that carries two messages. Mode goes from client to server with an
 * epoch, two flags and a Profile, and is handed on the main thread to PerformanceManager.configure
 * along with the sending player. Response goes from server to client with an epoch and a full
 * PerformanceSnapshot, and is handed to PerformanceHUD.receive. Response.encode and
 * Response.decode must write and read the same fields in the same order and widths. decode checks
 * every count and metric through bounded and number, and throws IllegalArgumentException on
 * negative, oversized or non-finite values.
 */
package dev.ixtaren.network;

import dev.ixtaren.api.PerformanceSnapshot;
import dev.ixtaren.client.PerformanceHUD;
import dev.ixtaren.config.ConfigHandler;
import dev.ixtaren.server.PerformanceManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class PerformanceNetwork {
    /**
     * Channel ixtaren:diagnosis with network protocol version 2.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(Identifier.fromNamespaceAndPath("ixtaren", "diagnosis"))
            .networkProtocolVersion(2).simpleChannel();

    /**
     * Writes the row count as a VarInt, then for each row an id of at most 256 chars, a VarInt
     * count and a double tick time; an empty list writes only the 0.
     */
    private static void writeRows(FriendlyByteBuf b, List<PerformanceSnapshot.Entry> rows) {
        b.writeVarInt(rows.size());
        for (PerformanceSnapshot.Entry r : rows) {
            b.writeUtf(r.id(), 256);
            b.writeVarInt(r.count());
            b.writeDouble(r.tickMs());
        }
    }

    /**
     * The row count is checked against MAX_ROWS before the ArrayList is sized, so a large count in
     * the buffer cannot drive the allocation. Per-row counts may reach Integer.MAX_VALUE, and tick
     * times must be finite and non-negative.
     */
    private static List<PerformanceSnapshot.Entry> readRows(FriendlyByteBuf b) {
        int n = bounded(b, PerformanceSnapshot.MAX_ROWS);
        ArrayList<PerformanceSnapshot.Entry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new PerformanceSnapshot.Entry(b.readUtf(256), bounded(b, Integer.MAX_VALUE), number(b)));
        }
        return out;
    }

    /**
     * Accepts 0 to max inclusive: with max 8, a read of 8 passes and 9 throws, and a negative
     * VarInt always throws.
     */
    private static int bounded(FriendlyByteBuf b, int max) {
        int n = b.readVarInt();
        if (n < 0 || n > max) throw new IllegalArgumentException("Invalid performance packet size/value");
        return n;
    }

    /**
     * Rejects NaN, both infinities and negative values; 0.0 passes.
     */
    private static double number(FriendlyByteBuf b) {
        double n = b.readDouble();
        if (!Double.isFinite(n) || n < 0.0D) throw new IllegalArgumentException("Invalid performance metric");
        return n;
    }

    /**
     * On the wire: epoch as a long, enabled and global as booleans, then profile as an enum
     * ordinal.
     */
    public record Mode(long epoch, boolean enabled, boolean global, ConfigHandler.Profile profile) { }

    public record Response(long epoch, PerformanceSnapshot snapshot) {
        public void encode(FriendlyByteBuf b) {
            PerformanceSnapshot s = snapshot;
            // The order of the writes from here on is the wire format, and decode reads them back
            // in exactly this sequence.
            b.writeLong(epoch); b.writeLong(s.generation()); b.writeIdentifier(s.dimension()); b.writeLong(s.chunk());
            b.writeBoolean(s.global()); b.writeBoolean(s.allowed()); b.writeBoolean(s.partial());
            b.writeVarInt(s.radius()); b.writeVarInt(s.refreshTicks()); b.writeVarInt(s.scannedChunks());
            b.writeVarInt(s.scanTicks()); b.writeVarInt(s.timingTicks()); b.writeBoolean(s.entitiesEnabled());
            b.writeBoolean(s.blockEntitiesEnabled()); b.writeBoolean(s.chunksEnabled()); b.writeBoolean(s.timingsEnabled());
            b.writeDouble(s.tps()); b.writeDouble(s.mspt()); b.writeDouble(s.lastMs()); b.writeDouble(s.maxMs());
            b.writeDouble(s.scanMs()); b.writeVarInt(s.entities()); b.writeVarInt(s.blockEntities());
            b.writeBoolean(s.chunkKnown()); b.writeVarInt(s.chunkEntities()); b.writeVarInt(s.chunkBlockEntities());
            // writeUtf with a limit of 64 throws if reason is longer, and decode reads it with the
            // same limit.
            b.writeDouble(s.chunkTickMs()); b.writeVarInt(s.pressure()); b.writeUtf(s.reason(), 64); b.writeVarInt(s.slowTicks());
            // Dimensions are written without a cap, but decode rejects more than MAX_ROWS entries.
            b.writeVarInt(s.dimensions().size());
            for (PerformanceSnapshot.DimensionEntry d : s.dimensions()) {
                b.writeIdentifier(d.dimension()); b.writeDouble(d.mspt()); b.writeDouble(d.lastMs()); b.writeDouble(d.maxMs()); b.writeVarInt(d.slowTicks());
            }
            writeRows(b, s.blockWorkTypes()); writeRows(b, s.entityTypes()); writeRows(b, s.blockEntityTypes());
            writeRows(b, s.mods()); writeRows(b, s.categories());
            b.writeVarInt(s.hotChunks().size());
            for (PerformanceSnapshot.HotChunk h : s.hotChunks()) {
                b.writeIdentifier(h.dimension()); b.writeLong(h.chunk()); b.writeVarInt(h.entities());
                b.writeVarInt(h.blockEntities()); b.writeDouble(h.tickMs()); b.writeUtf(h.reason(), 64);
                b.writeVarInt(h.fallingSand()); b.writeUtf(h.sourceKind(), 64); b.writeUtf(h.sourceId(), 256);
                b.writeBlockPos(h.sourcePosition()); b.writeDouble(h.sourcePeakMs());
            }
        }

        public static Response decode(FriendlyByteBuf b) {
            // Each multi-variable declaration initializes left to right, so the reads happen in
            // wire order.
            long epoch = b.readLong(), gen = b.readLong(); Identifier dim = b.readIdentifier(); long chunk = b.readLong();
            boolean global = b.readBoolean(), allowed = b.readBoolean(), partial = b.readBoolean();
            // These caps match the config maxima: radius 8, refresh 1200 and scanned chunks 65536.
            int radius = bounded(b, 8), refresh = bounded(b, 1200), scanned = bounded(b, 65536), scan = bounded(b, Integer.MAX_VALUE), timing = bounded(b, Integer.MAX_VALUE);
            boolean entities = b.readBoolean(), be = b.readBoolean(), chunks = b.readBoolean(), timings = b.readBoolean();
            double tps = number(b), mspt = number(b), last = number(b), max = number(b), scanMs = number(b);
            int ec = bounded(b, Integer.MAX_VALUE), bc = bounded(b, Integer.MAX_VALUE);
            boolean known = b.readBoolean(); int ce = bounded(b, 100000), cb = bounded(b, 100000); double cm = number(b);
            // Pressure must be 0, 1 or 2, and the slow tick count must be 0 to 100.
            int pressure = bounded(b, 2); String reason = b.readUtf(64); int slow = bounded(b, 100);
            int dn = bounded(b, PerformanceSnapshot.MAX_ROWS); ArrayList<PerformanceSnapshot.DimensionEntry> dimensions = new ArrayList<>(dn);
            // Java evaluates constructor arguments left to right, which keeps these reads in the
            // order encode wrote them.
            for (int i = 0; i < dn; i++) dimensions.add(new PerformanceSnapshot.DimensionEntry(b.readIdentifier(), number(b), number(b), number(b), bounded(b, 100)));
            List<PerformanceSnapshot.Entry> work = readRows(b), entityRows = readRows(b), beRows = readRows(b), mods = readRows(b), categories = readRows(b);
            int size = bounded(b, PerformanceSnapshot.MAX_ROWS); ArrayList<PerformanceSnapshot.HotChunk> hot = new ArrayList<>(size);
            // Same left-to-right reads as encode's hot-chunk loop; entity, block entity and
            // falling sand counts are each capped at 100000.
            for (int i = 0; i < size; i++) hot.add(new PerformanceSnapshot.HotChunk(b.readIdentifier(), b.readLong(), bounded(b, 100000), bounded(b, 100000), number(b), b.readUtf(64), bounded(b, 100000), b.readUtf(64), b.readUtf(256), b.readBlockPos(), number(b)));
            return new Response(epoch, new PerformanceSnapshot(gen, dim, chunk, global, allowed, partial, radius, refresh, scanned, scan, timing, entities, be, chunks, timings, tps, mspt, last, max, scanMs, ec, bc, known, ce, cb, cm, pressure, reason, slow, dimensions, work, entityRows, beRows, mods, categories, hot));
        }
    }

    /**
     * Message ids 0 and 1 and their directions have to be the same on client and server.
     * consumerMainThread runs each handler on the main thread, where Mode also gets the sending
     * player.
     */
    public static void register() {
        CHANNEL.messageBuilder(Mode.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeLong(m.epoch()); b.writeBoolean(m.enabled()); b.writeBoolean(m.global()); b.writeEnum(m.profile()); })
                .decoder(b -> new Mode(b.readLong(), b.readBoolean(), b.readBoolean(), b.readEnum(ConfigHandler.Profile.class)))
                .consumerMainThread((m, c) -> PerformanceManager.configure(c.getSender(), m)).add();
        CHANNEL.messageBuilder(Response.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Response::encode).decoder(Response::decode)
                .consumerMainThread((m, c) -> PerformanceHUD.receive(m)).add();
    }

    /**
     * Sends to the one given player only.
     */
    public static void send(ServerPlayer player, Response response) {
        CHANNEL.send(response, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sends the mode to the connected server.
     */
    public static void sendToServer(Mode mode) {
        CHANNEL.send(mode, PacketDistributor.SERVER.noArg());
    }

    private PerformanceNetwork() { }
}
