/*
 * Runs a client-side performance overlay: a key press switches a server scan on or off, and server
 * responses are drawn as a text panel plus an outline of the player's current chunk. The tick
 * handler turns key presses into mode requests sent through PerformanceNetwork, each tagged with a
 * fresh epoch. It also repeats the current request every 100 ticks while the overlay is on.
 * receive keeps a snapshot only when its epoch and dimension match the current state. render and
 * outline read that shared static state each frame and draw nothing unless the overlay is enabled
 * and, for the outline, the snapshot is fresh.
 */
package dev.ixtaren.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ixtaren.api.PerformanceSnapshot;
import dev.ixtaren.api.PerformanceSnapshot.DimensionEntry;
import dev.ixtaren.api.PerformanceSnapshot.Entry;
import dev.ixtaren.api.PerformanceSnapshot.HotChunk;
import dev.ixtaren.config.ConfigHandler;
import dev.ixtaren.config.ConfigHandler.Position;
import dev.ixtaren.config.ConfigHandler.Profile;
import dev.ixtaren.network.PerformanceNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.SimpleGizmoCollector;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ixtaren", value = Dist.CLIENT)
public final class PerformanceHUD {

    /**
     * Toggle key bound in the in-game context under its own category; the fourth argument is the
     * default key code, and the trailing 0 is passed through to the KeyMapping constructor.
     */
    public static final KeyMapping INSPECT = new KeyMapping(
            "key.ixtaren.inspect",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD,
            10,
            KeyMapping.Category.register(
                    Identifier.fromNamespaceAndPath("ixtaren", "inspect")),
            0);

    /**
     * Mod-bus style registration hooks, separate from the per-tick and per-frame handlers in the
     * outer class.
     */
    @Mod.EventBusSubscriber(modid = "ixtaren", value = Dist.CLIENT)
    public static final class Registration {

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(INSPECT);
        }

        @SubscribeEvent
        public static void overlays(AddGuiOverlayLayersEvent event) {
            // Adds one overlay layer whose callback forwards the GUI-scaled width and height to
            // render, so all layout below works in scaled GUI units.
            event.getLayeredDraw().add(
                    Identifier.fromNamespaceAndPath("ixtaren", "performance"),
                    (graphics, deltaTracker) -> PerformanceHUD.render(graphics, graphics.guiWidth(), graphics.guiHeight()));
        }
    }

    /**
     * Level seen on the previous tick; a different reference, including a change to or from null,
     * counts as joining a new world and resets the overlay.
     */
    private static ClientLevel lastLevel;
    private static boolean enabled;
    /**
     * Whether the last press asked for the global scan; render compares it with the snapshot's own
     * scope to warn when only nearby chunks were scanned.
     */
    private static boolean requestedGlobal;
    /**
     * Bumped on every state change so that responses to older requests fail the epoch check in
     * receive and are dropped.
     */
    private static long epoch;
    /**
     * System.nanoTime of the last accepted snapshot, compared against the tolerance computed in
     * fresh.
     */
    private static long receivedAt;
    /**
     * Counts ticks only while enabled, because the && short-circuits before the increment when the
     * overlay is off.
     */
    private static int heartbeat;
    /**
     * Last accepted server data; null means nothing has arrived since the last reset or toggle.
     */
    private static PerformanceSnapshot snapshot;
    /**
     * Colours are plain RGB; the alpha byte is ORed in when text is drawn.
     */
    private static final int TEXT = 0xDFE7EF;
    private static final int MUTED = 0xA6B5C4;

    private PerformanceHUD() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // On a level change the HUD switches off and any pending response is invalidated by the
        // epoch bump, so data from the previous world can never be shown.
        if (minecraft.level != lastLevel) {
            lastLevel = minecraft.level;
            enabled = false;
            snapshot = null;
            epoch++;
        }
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        // Every 100 ticks while enabled, the same mode is re-sent with the unchanged epoch, so
        // responses to it still pass the epoch check in receive.
        if (enabled && ++heartbeat >= 100) {
            heartbeat = 0;
            PerformanceNetwork.sendToServer(new PerformanceNetwork.Mode(
                    epoch,
                    true,
                    requestedGlobal,
                    ConfigHandler.PROFILE.get()));
        }

        // Drains every queued press in one tick; presses made while a screen is open are consumed
        // and ignored rather than kept for later.
        while (INSPECT.consumeClick()) {
            if (minecraft.gui.screen() != null) {
                continue;
            }
            // Either of these two raw key codes held during the press selects the global scope.
            boolean global = InputConstants.isKeyDown(224)
                    || InputConstants.isKeyDown(228);
            // Pressing again with the same modifier state turns the HUD off; the modifier requests the global scan.
            if (enabled && requestedGlobal == global) {
                enabled = false;
            } else {
                enabled = true;
                requestedGlobal = global;
            }
            // Clearing the snapshot and bumping the epoch before sending makes the panel show the
            // waiting line until a response to this exact request arrives; the mode is sent even
            // when disabling, carrying enabled = false.
            snapshot = null;
            epoch++;
            PerformanceNetwork.sendToServer(new PerformanceNetwork.Mode(
                    epoch,
                    enabled,
                    requestedGlobal,
                    ConfigHandler.PROFILE.get()));
        }
    }

    public static void receive(PerformanceNetwork.Response response) {
        Minecraft minecraft = Minecraft.getInstance();
        // A response is kept only if the overlay is still on, it answers the latest epoch, and its
        // snapshot's dimension equals the client's current dimension, so a reply raced by a toggle
        // or a dimension change is discarded.
        if (enabled && response.epoch() == epoch && minecraft.level != null
                && minecraft.level.dimension().identifier().equals(response.snapshot().dimension())) {
            snapshot = response.snapshot();
            receivedAt = System.nanoTime();
        }
    }

    /**
     * Enables the overlay directly with the given scope, following the same reset-and-send
     * sequence as a key press that turns it on.
     */
    public static void enableForTesting(boolean global) {
        enabled = true;
        requestedGlobal = global;
        snapshot = null;
        epoch++;
        PerformanceNetwork.sendToServer(new PerformanceNetwork.Mode(
                epoch,
                true,
                global,
                ConfigHandler.PROFILE.get()));
    }

    /**
     * May return null whenever no matching response has been accepted since the last reset.
     */
    public static PerformanceSnapshot current() {
        return snapshot;
    }

    private record Line(Component text, int color) {
    }

    /**
     * All overlay keys share the "ixtaren." prefix, so tr("title") resolves "ixtaren.title".
     */
    private static Component tr(String key, Object... arguments) {
        return Component.translatable("ixtaren." + key, arguments);
    }

    /**
     * Locale.ROOT keeps the decimal point fixed regardless of the player's locale, e.g. 3.14159
     * becomes "3.14".
     */
    private static String f(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Maps pressure 2 to red and 1 to yellow, and any other value, including 0, to green.
     */
    private static int color(int pressure) {
        return pressure == 2 ? ConfigHandler.RED.get() : pressure == 1 ? ConfigHandler.YELLOW.get() : ConfigHandler.GREEN.get();
    }

    private static void add(List<Line> lines, String key, int color, Object... arguments) {
        lines.add(new Line(tr(key, arguments), color));
    }

    /**
     * Falls back to the raw id text when it does not parse or is not a registered block.
     */
    private static Component blockName(String id) {
        Identifier key = Identifier.tryParse(id);
        return key != null && BuiltInRegistries.BLOCK.containsKey(key)
                ? BuiltInRegistries.BLOCK.getValue(key).getName()
                : Component.literal(id);
    }

    private static Component typeName(String id, boolean blockEntity) {
        Identifier key = Identifier.tryParse(id);
        if (key == null) {
            return Component.literal(id);
        }
        if (blockEntity) {
            // Block entities are named through the block translation key built from the id, e.g.
            // "minecraft:chest" becomes "block.minecraft.chest"; a slash in the path becomes a
            // dot, and a missing translation shows the raw id.
            String translation = "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
            return Language.getInstance().has(translation)
                    ? Component.translatable(translation)
                    : Component.literal(id);
        }
        return BuiltInRegistries.ENTITY_TYPE.containsKey(key)
                ? BuiltInRegistries.ENTITY_TYPE.getValue(key).getDescription()
                : Component.literal(id);
    }

    private static Component dimensionName(Identifier id) {
        // Only the three built-in dimensions get translated names via tr; any other dimension
        // shows its full id.
        String key = switch (id.toString()) {
            case "minecraft:overworld" -> "dimension.overworld";
            case "minecraft:the_nether" -> "dimension.nether";
            case "minecraft:the_end" -> "dimension.end";
            default -> null;
        };
        return key == null ? Component.literal(id.toString()) : tr(key);
    }

    private static String modName(String id) {
        // Handled before the ModList lookup; other ids use the loaded mod's display name or fall
        // back to the id itself.
        if (id.equals("minecraft")) {
            return "Minecraft";
        }
        return ModList.getModContainerById(id)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(id);
    }

    private static void rows(List<Line> lines, List<Entry> rows, int top, boolean blockEntity, boolean mods) {
        // Shows at most top rows in list order, each with name, count and tick time; mods resolve
        // by mod display name, otherwise by entity or block-entity type.
        for (Entry row : rows.stream().limit(top).toList()) {
            Component name = mods ? Component.literal(modName(row.id())) : typeName(row.id(), blockEntity);
            lines.add(new Line(tr("row", name, row.count(), f(row.tickMs())), TEXT));
        }
    }

    private static boolean fresh() {
        if (snapshot == null) {
            return false;
        }
        // The tolerance grows with the server's refresh and scan intervals, with a floor of 15
        // seconds: refreshTicks 20 and scanTicks 100 give (60 + 200) * 100 = 26000 ms, while 20
        // and 20 give 10000 ms, raised to 15000.
        long cadenceMillis = ((long) snapshot.refreshTicks() * 3 + snapshot.scanTicks() * 2L) * 100L;
        long tolerance = Math.max(15_000L, cadenceMillis);
        return System.nanoTime() - receivedAt < tolerance * 1_000_000L;
    }

    private static void render(GuiGraphicsExtractor graphics, int sw, int sh) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn when the overlay is off, no world is loaded, or the HUD is hidden.
        if (!enabled || minecraft.player == null || minecraft.level == null || minecraft.gui.hud.isHidden()) {
            return;
        }

        List<Line> lines = new ArrayList<>();
        add(lines, "title", 0xFFFFFF);
        if (snapshot == null) {
            add(lines, "waiting", MUTED);
            add(lines, "keys", MUTED, INSPECT.getTranslatedKeyMessage());
        } else if (!fresh()) {
            add(lines, "stale", ConfigHandler.YELLOW.get());
        } else {
            PerformanceSnapshot s = snapshot;
            Profile profile = ConfigHandler.PROFILE.get();
            // The low-end profile caps every type list at one row; other profiles use the
            // configured row count.
            int rowCap = profile == Profile.LOW_END ? 1 : ConfigHandler.ROWS.get();

            if (ConfigHandler.SHOW_TPS.get()) {
                // TPS below 15 is red, below 19.95 yellow, otherwise green, e.g. 19.9 shows yellow
                // and 20.0 green.
                add(lines, "tps", color(s.tps() < 15 ? 2 : s.tps() < 19.95 ? 1 : 0), String.format(Locale.ROOT, "%.1f", s.tps()), f(s.mspt()));
                add(lines, "tick", MUTED, f(s.lastMs()), f(s.maxMs()));
                add(lines, "slow_ticks", s.slowTicks() > 0 ? ConfigHandler.YELLOW.get() : MUTED, s.slowTicks());
            }

            // When the server refuses the scan, only the denial line follows the TPS block; no
            // scan details or key hint are added.
            if (!s.allowed()) {
                add(lines, "denied", ConfigHandler.RED.get());
            } else {
                add(lines, s.global() ? "scope_global" : "scope_local", MUTED, s.radius(), s.scannedChunks());
                add(lines, "reason." + s.reason(), s.reason().equals("healthy") ? ConfigHandler.GREEN.get() : ConfigHandler.YELLOW.get());
                if (s.partial()) {
                    add(lines, "partial", ConfigHandler.YELLOW.get());
                }

                if (profile != Profile.LOW_END) {
                    // Global scans show up to three dimensions and local scans one; a dimension
                    // whose max tick reaches 100 ms is highlighted.
                    for (DimensionEntry dimension : s.dimensions().stream()
                            .limit(s.global() ? 3 : 1).toList()) {
                        add(lines, "dimension_work", dimension.maxMs() >= 100 ? ConfigHandler.YELLOW.get() : MUTED,
                                dimensionName(dimension.dimension()), f(dimension.mspt()), f(dimension.maxMs()));
                    }
                    // Healthy chunks are skipped, then up to two remaining hot chunks are listed
                    // for global scans and one for local scans.
                    for (HotChunk hot : s.hotChunks().stream()
                            .filter(hot -> !hot.reason().equals("healthy"))
                            .limit(s.global() ? 2 : 1).toList()) {
                        ChunkPos pos = ChunkPos.unpack(hot.chunk());
                        add(lines, "hotspot", ConfigHandler.YELLOW.get(), dimensionName(hot.dimension()), pos.x(), pos.z(), f(hot.tickMs()));
                        add(lines, "clue." + hot.reason(), MUTED, hot.fallingSand());
                        if (!hot.sourceKind().equals("none")) {
                            // The source name depends on its kind: an entity type, a block-entity
                            // type, or otherwise a block id.
                            Component name = hot.sourceKind().equals("entity") ? typeName(hot.sourceId(), false)
                                    : hot.sourceKind().equals("block_entity") ? typeName(hot.sourceId(), true)
                                    : blockName(hot.sourceId());
                            BlockPos at = hot.sourcePosition();
                            // Both keys receive the same arguments; a zero peak selects the count
                            // wording, and the kind line is added only when a peak was measured.
                            add(lines, hot.sourcePeakMs() > 0 ? "source" : "source_count", TEXT,
                                    name, at.getX(), at.getY(), at.getZ(), f(hot.sourcePeakMs()));
                            if (hot.sourcePeakMs() > 0) {
                                add(lines, "source_kind", MUTED, tr("kind." + hot.sourceKind()));
                            }
                        }
                    }
                }
                if (requestedGlobal && !s.global()) {
                    add(lines, "nearby_only", ConfigHandler.YELLOW.get());
                }

                // Compares packed chunk coordinates, so chunk details are shown only while the
                // player stands in the chunk the snapshot describes, and "moved" is shown
                // otherwise.
                boolean sameChunk = minecraft.player.chunkPosition().pack() == s.chunk();
                if (ConfigHandler.SHOW_CHUNK.get() && s.chunksEnabled()) {
                    ChunkPos pos = ChunkPos.unpack(s.chunk());
                    if (sameChunk && !s.chunkKnown()) {
                        add(lines, "chunk_unknown", MUTED);
                    } else if (sameChunk) {
                        add(lines, "chunk", color(s.pressure()), pos.x(), pos.z(), s.chunkEntities(), s.chunkBlockEntities());
                        add(lines, "chunk_tick", MUTED, f(s.chunkTickMs()), tr("pressure." + s.pressure()));
                    } else {
                        add(lines, "moved", MUTED);
                    }
                }

                if (s.timingsEnabled()) {
                    add(lines, "samples", MUTED, s.timingTicks(), s.scanTicks(), f(s.scanMs()));
                } else {
                    add(lines, "timings_off", MUTED);
                }

                if (ConfigHandler.SHOW_ENTITIES.get()) {
                    add(lines, s.entitiesEnabled() ? "entities" : "entities_off", TEXT, s.entities());
                    if (s.entitiesEnabled()) {
                        if (profile != Profile.LOW_END) {
                            MutableComponent category = Component.empty();
                            for (Entry row : s.categories()) {
                                // A separator goes before every category except the first, because
                                // each append adds one sibling.
                                if (!category.getSiblings().isEmpty()) {
                                    category.append(" · ");
                                }
                                category.append(tr("category." + row.id(), row.count()));
                            }
                            lines.add(new Line(category, MUTED));
                        }
                        rows(lines, s.entityTypes(), rowCap, false, false);
                    }
                }
                // The server profile omits block-entity rows and the mod list entirely.
                if (profile != Profile.SERVER && ConfigHandler.SHOW_BE.get()) {
                    add(lines, s.blockEntitiesEnabled() ? "block_entities" : "block_entities_off", TEXT, s.blockEntities());
                    if (s.blockEntitiesEnabled()) {
                        rows(lines, s.blockEntityTypes(), rowCap, true, false);
                    }
                }
                if (profile != Profile.LOW_END && !s.blockWorkTypes().isEmpty()) {
                    add(lines, "block_work", TEXT);
                    // Only the top block-work row is shown, whatever the configured row cap.
                    for (Entry row : s.blockWorkTypes().stream().limit(1).toList()) {
                        lines.add(new Line(tr("work_row", blockName(row.id()), row.count(), f(row.tickMs())), TEXT));
                    }
                }
                if (profile != Profile.SERVER && ConfigHandler.SHOW_MODS.get()) {
                    add(lines, "mods", TEXT);
                    rows(lines, s.mods(), rowCap, false, true);
                }
                add(lines, "keys", MUTED, INSPECT.getTranslatedKeyMessage());
            }
        }

        int padding = 4;
        int lineHeight = 10;
        // Keeps the panel inside the screen height: a scaled height of 240 allows (240 - 16) / 10
        // = 22 lines, and at least one.
        int maxLines = Math.max(1, (sh - 16) / lineHeight);
        if (lines.size() > maxLines) {
            lines = new ArrayList<>(lines.subList(0, maxLines));
            // The last kept line is replaced by a compact notice, so an overflowing list shows
            // maxLines - 1 real lines plus the notice.
            lines.set(maxLines - 1, new Line(tr("compact"), MUTED));
        }
        // The width is the widest line plus padding, at least 180, but never more than the screen
        // width minus 8.
        int width = Math.min(sw - 8, Math.max(180, lines.stream().mapToInt(line -> minecraft.font.width(line.text())).max().orElse(0) + padding * 2));
        int height = lines.size() * lineHeight + padding * 2;

        Position position = ConfigHandler.POSITION.get();
        boolean right = position == Position.TOP_RIGHT || position == Position.BOTTOM_RIGHT;
        boolean bottom = position == Position.BOTTOM_LEFT || position == Position.BOTTOM_RIGHT;
        // Right and bottom anchors measure the configured offset from the far edge; the result is
        // clamped to a 2-pixel margin, and the outer max wins when the panel is wider than the
        // screen, pinning it at 2.
        int x = Math.max(2, Math.min(sw - width - 2, right ? sw - width - ConfigHandler.X.get() : ConfigHandler.X.get()));
        int y = Math.max(2, Math.min(sh - height - 2, bottom ? sh - height - ConfigHandler.Y.get() : ConfigHandler.Y.get()));
        graphics.fill(x, y, x + width, y + height, 0xB8101720);
        for (int index = 0; index < lines.size(); index++) {
            Line line = lines.get(index);
            // Each line is cut to the inner width as plain text, so styling inside the component
            // is lost and only the line's colour applies.
            String truncated = minecraft.font.plainSubstrByWidth(line.text().getString(), width - padding * 2);
            graphics.text(minecraft.font, truncated, x + padding, y + padding + index * lineHeight, 0xFF000000 | line.color(), true);
        }
    }

    /**
     * Runs before each frame and rebuilds the outline from scratch, so it disappears as soon as
     * any condition below fails.
     */
    @SubscribeEvent
    public static void outline(TickEvent.RenderTickEvent.Pre event) {
        if (!enabled || !fresh() || !ConfigHandler.OUTLINE.get() || ConfigHandler.PROFILE.get() == Profile.LOW_END) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The outline needs the same-chunk check as the text panel, plus an allowed, chunk-enabled
        // and known snapshot, so it is never drawn around a chunk the player has left.
        if (minecraft.level == null || minecraft.player == null || minecraft.gui.hud.isHidden()
                || !snapshot.allowed() || !snapshot.chunksEnabled() || !snapshot.chunkKnown()
                || minecraft.player.chunkPosition().pack() != snapshot.chunk()) {
            return;
        }
        ChunkPos pos = ChunkPos.unpack(snapshot.chunk());
        double y = minecraft.player.getY();
        SimpleGizmoCollector collector = new SimpleGizmoCollector();
        try (Gizmos.TemporaryCollection scope = Gizmos.withCollector(collector)) {
            // The max block coordinates are inclusive, hence the +1 that covers the whole 16-block
            // footprint; the box spans from just below the player's feet to two blocks above,
            // coloured by chunk pressure.
            Gizmos.cuboid(
                    new AABB(pos.getMinBlockX(), y - 0.1, pos.getMinBlockZ(), pos.getMaxBlockX() + 1, y + 2, pos.getMaxBlockZ() + 1),
                    GizmoStyle.stroke(0xCC000000 | color(snapshot.pressure()), 2.0F));
        }
        // Gizmos are captured while the temporary collector scope is open, then drained and handed
        // to the level renderer after the scope has closed.
        minecraft.levelRenderer.addMainThreadGizmos(collector.drainGizmos());
    }
}
