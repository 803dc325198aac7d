/*
 * Defines two Forge config specs as static constants: a server spec, built from builder S, holding
 * census, timing, warning and permission settings, and a client spec, built from builder C,
 * holding HUD layout, visibility and color settings. Each value must be defined on its builder
 * before that builder's build() call, so a define placed after SERVER_SPEC or CLIENT_SPEC would
 * not belong to the built spec. register hands the two specs to the mod loading context as its
 * SERVER and CLIENT configs.
 */
package dev.ixtaren.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ConfigHandler {
    /**
     * Profile travels in the Mode packet through writeEnum, which sends the ordinal, so reordering
     * these constants changes what a given number means on the wire.
     */
    public enum Profile { LOW_END, NORMAL, SERVER }
    public enum Position { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * Server-side builder; every define on S has to come before SERVER_SPEC is built.
     */
    private static final ForgeConfigSpec.Builder S = new ForgeConfigSpec.Builder();
    /**
     * Allowed range is 20 to 1200 ticks, and Response.decode rejects any refresh value above 1200.
     */
    public static final ForgeConfigSpec.IntValue REFRESH = S
            .comment("Census refresh interval in server ticks; work is spread across ticks.")
            .defineInRange("refreshTicks", 100, 20, 1200);
    /**
     * 0 to 8 chunks around the player; Response.decode rejects radius values above 8.
     */
    public static final ForgeConfigSpec.IntValue RADIUS = S
            .defineInRange("nearbyChunkRadius", 2, 0, 8);
    public static final ForgeConfigSpec.IntValue CHUNKS_PER_TICK = S
            .defineInRange("chunksPerTick", 8, 1, 128);
    /**
     * Microseconds, so the default 2000 is 2 ms per tick.
     */
    public static final ForgeConfigSpec.IntValue CENSUS_BUDGET = S
            .comment("Soft time budget: one chunk can exceed it.")
            .defineInRange("censusBudgetMicros", 2000, 100, 20000);
    /**
     * Response.decode rejects a scanned-chunk count above 65536, the top of this range.
     */
    public static final ForgeConfigSpec.IntValue MAX_CHUNKS = S
            .defineInRange("maxChunksPerCycle", 8192, 25, 65536);
    /**
     * Response.decode caps per-chunk entity and block entity counts at 100000, the top of this
     * range.
     */
    public static final ForgeConfigSpec.IntValue MAX_OBJECTS = S
            .defineInRange("maxObjectsPerChunk", 20000, 100, 100000);
    /**
     * With the default of 20, one tick in every 20 is timed.
     */
    public static final ForgeConfigSpec.IntValue SAMPLE_EVERY = S
            .comment("Time object ticks on one tick out of this many.")
            .defineInRange("timingSampleEveryTicks", 20, 5, 200);
    public static final ForgeConfigSpec.BooleanValue ENTITIES = S.define("entityStatistics", true);
    public static final ForgeConfigSpec.BooleanValue BLOCK_ENTITIES = S.define("blockEntityStatistics", true);
    public static final ForgeConfigSpec.BooleanValue CHUNKS = S.define("chunkInspection", true);
    public static final ForgeConfigSpec.BooleanValue BLOCK_WORK = S.define("blockWorkTimings", true);
    public static final ForgeConfigSpec.IntValue SAND_WARNING = S
            .defineInRange("fallingSandWarning", 32, 4, 100000);
    public static final ForgeConfigSpec.BooleanValue TIMINGS = S.define("objectTickTimings", true);
    public static final ForgeConfigSpec.BooleanValue ALLOW_NEARBY = S.define("allowNearbyForEveryone", true);
    /**
     * Permission level from 1 to 4, with a default of 2.
     */
    public static final ForgeConfigSpec.IntValue OP_LEVEL = S.defineInRange("globalPermissionLevel", 2, 1, 4);
    public static final ForgeConfigSpec.IntValue ENTITY_WARNING = S.defineInRange("chunkEntityWarning", 100, 1, 100000);
    public static final ForgeConfigSpec.IntValue BE_WARNING = S.defineInRange("chunkBlockEntityWarning", 80, 1, 100000);
    public static final ForgeConfigSpec.DoubleValue TICK_WARNING = S.defineInRange("chunkTickWarningMs", 5.0D, 0.1D, 1000.0D);
    /**
     * Built after all S values, so the server spec contains every field above.
     */
    public static final ForgeConfigSpec SERVER_SPEC = S.build();

    /**
     * Client-side builder; every define on C must come before CLIENT_SPEC.
     */
    private static final ForgeConfigSpec.Builder C = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.EnumValue<Profile> PROFILE = C.defineEnum("profile", Profile.NORMAL);
    public static final ForgeConfigSpec.EnumValue<Position> POSITION = C.defineEnum("position", Position.TOP_LEFT);
    public static final ForgeConfigSpec.IntValue X = C.defineInRange("offsetX", 6, 0, 10000);
    public static final ForgeConfigSpec.IntValue Y = C.defineInRange("offsetY", 6, 0, 10000);
    public static final ForgeConfigSpec.BooleanValue SHOW_TPS = C.define("showTps", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_ENTITIES = C.define("showEntities", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_BE = C.define("showBlockEntities", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_MODS = C.define("showModSources", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_CHUNK = C.define("showChunk", true);
    public static final ForgeConfigSpec.BooleanValue OUTLINE = C.define("showChunkOutline", true);
    /**
     * The three colors are 24-bit RGB values limited to 0 to 0xFFFFFF, with no alpha byte.
     */
    public static final ForgeConfigSpec.IntValue GREEN = C.defineInRange("healthyColor", 0x67E28B, 0, 0xFFFFFF);
    public static final ForgeConfigSpec.IntValue YELLOW = C.defineInRange("warningColor", 0xFFD166, 0, 0xFFFFFF);
    public static final ForgeConfigSpec.IntValue RED = C.defineInRange("dangerColor", 0xFF7070, 0, 0xFFFFFF);
    public static final ForgeConfigSpec.IntValue ROWS = C.defineInRange("topRows", 3, 1, 8);
    public static final ForgeConfigSpec CLIENT_SPEC = C.build();

    /**
     * Registers the server values as a SERVER config and the client values as a CLIENT config.
     */
    public static void register(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }

    private ConfigHandler() { }
}
