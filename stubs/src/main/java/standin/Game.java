// The stand-in game: loads the mod as Forge does, then plays Minecraft's integrated server and its one client, a command at a time.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class Game {
    private static final Pattern TOML = Pattern.compile("\\s*(\\w+)\\s*=\\s*\"(.*)\"\\s*");
    private static final Map<String, MobCategory> CATEGORIES = Map.of("minecraft:zombie", MobCategory.MONSTER, "minecraft:cow", MobCategory.CREATURE);
    private final PrintStream out;
    private final MinecraftServer server = new MinecraftServer();
    private final Minecraft client = Minecraft.getInstance();
    private final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
    private final List<Method> listeners = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();
    private final LayeredDraw overlay = new LayeredDraw();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private boolean stopped;

    private Game(PrintStream out) { this.out = out; }

    /**
     * Loads the mod from its mods.toml and its classes, registers its keys and HUD layer, and starts the server.
     */
    public static Game start(PrintStream out) throws Exception {
        Game game = new Game(out);
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        Map<String, String> mod = new HashMap<>();
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                Matcher matcher = TOML.matcher(line);
                // Only one-line key = "quoted value" entries count, and the first of a key wins,
                // so a key repeated in a later table is ignored; Forge parses mods.toml as full
                // TOML.
                if (matcher.matches()) mod.putIfAbsent(matcher.group(1), matcher.group(2));
            }
        }
        ModList.add(new ModContainer(mod.get("modId"), mod.get("displayName")));
        // Every class file under the root that holds META-INF is read, where Forge finds annotated
        // classes through its scan data of the mod file.
        try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) game.scan(Files.readAllBytes(file));
        }
        game.post(new RegisterKeyMappingsEvent(game.keys));
        game.post(new AddGuiOverlayLayersEvent(game.overlay));
        for (String name : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", name));
            game.server.levels.put(dimension, new ServerLevel(game.server, dimension));
        }
        game.post(new ServerAboutToStartEvent(game.server));
        game.post(new RegisterCommandsEvent(game.commands));
        out.printf("loaded %s (%s): %d listeners, %d keys%n", mod.get("modId"), mod.get("displayName"), game.listeners.size(), game.keys.size());
        return game;
    }

    /**
     * Builds the @Mod class and listens with the static @SubscribeEvent methods of each @Mod.EventBusSubscriber class,
     * reading the annotations from the class bytes so that no other class loads.
     */
    private void scan(byte[] bytes) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<String> annotations = node.visibleAnnotations == null ? List.of() : node.visibleAnnotations.stream().map(annotation -> annotation.desc).toList();
        boolean mod = annotations.contains("Lnet/minecraftforge/fml/common/Mod;"), subscriber = annotations.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");
        if (!mod && !subscriber) return;
        Class<?> type = Class.forName(node.name.replace('/', '.'), true, Game.class.getClassLoader());
        if (mod) type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        // The subscriber's dists and modid are ignored, so a client-only subscriber listens on
        // this server too; Forge registers a subscriber only when the running dist is among its
        // listed ones.
        if (subscriber) {
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.isAnnotationPresent(SubscribeEvent.class)) listeners.add(method);
            }
        }
    }

    private void post(Object event) {
        for (Method listener : listeners) {
            if (!listener.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Plays one command line; false once the server has stopped.
     */
    public boolean command(String line) {
        String[] a = line.replaceAll("#.*", "").trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> join(a[1], a.length > 2 && !a[2].equals("owner") ? Integer.parseInt(a[2]) : 0, a[a.length - 1].equals("owner") && a.length > 2);
                case "tp" -> move(player(a[1]), level(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
                case "leave" -> leave(player(a[1]));
                case "spawn" -> spawn(a);
                case "place" -> place(a);
                case "block" -> {
                    ServerLevel level = level(a[1]);
                    BlockPos pos = new BlockPos(Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
                    load(level, pos.getX() >> 4, pos.getZ() >> 4);
                    level.scheduledTicks.put(pos, block(a[2]));
                    level.tickCosts.put(pos, a.length > 6 ? Long.parseLong(a[6]) : 0L);
                }
                case "unload" -> unload(level(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                case "config" -> config(a[1], a[2]);
                case "key" -> {
                    InputConstants.setKeyDown(224, a[1].startsWith("ctrl+"));
                    int code = Character.toUpperCase(a[1].charAt(a[1].length() - 1)) - 'A' + 4;
                    keys.stream().filter(key -> key.matches(code)).forEach(KeyMapping::click);
                }
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick();
                }
                case "hud" -> {
                    post(new TickEvent.RenderTickEvent.Pre());
                    overlay.render(new GuiGraphicsExtractor(out));
                    client.levelRenderer.drainGizmos().forEach(gizmo -> out.println("gizmo " + gizmo));
                }
                case "stop" -> {
                    post(new ServerStoppedEvent(server));
                    stopped = true;
                }
                default -> {
                    if (!a[0].startsWith("/")) throw new IllegalArgumentException("unknown command: " + line);
                    if (client.player == null) throw new IllegalArgumentException("no player to type " + line);
                    // The command runs from a source made for the server, not from the client's
                    // player as a typed command does in Minecraft.
                    commands.execute(String.join(" ", a).substring(1), new CommandSourceStack(server, reply -> out.println(reply.getString())));
                }
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        return !stopped;
    }

    private void tick() {
        post(new TickEvent.ServerTickEvent.Pre(server));
        for (ServerLevel level : server.levels.values()) {
            post(new TickEvent.LevelTickEvent.Pre(level));
            level.scheduledTicks.forEach(level::tickBlock);
            for (Entity entity : List.copyOf(level.entities)) {
                if (!(entity instanceof Player)) level.tickNonPassenger(entity);
            }
            level.tickBlockEntities();
            post(new TickEvent.LevelTickEvent.Post(level));
        }
        server.runAllTasks();
        post(new TickEvent.ServerTickEvent.Post(server));
        // The client tick follows the server tick on the same thread, where Minecraft runs the
        // integrated server on a thread of its own.
        post(new TickEvent.ClientTickEvent.Post());
    }

    private void join(String name, int opLevel, boolean owner) {
        ServerLevel overworld = level("minecraft:overworld");
        ServerPlayer player = new ServerPlayer(entityType("minecraft:player"), overworld, name, opLevel);
        if (owner) server.setSingleplayerOwner(player.nameAndId());
        server.getPlayerList().players.put(player.getUUID(), player);
        if (client.player == null) client.player = player;
        move(player, overworld, 0, 64, 0);
    }

    /**
     * Puts the player in the level's entity list at the place given, loads the chunks within 3 and, for the client's
     * player, the client's level.
     */
    private void move(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        player.level().entities.remove(player);
        player.setLevel(level);
        player.setPos(x, y, z);
        level.entities.add(player);
        if (player == client.player && (client.level == null || !client.level.dimension().equals(level.dimension()))) client.level = new ClientLevel(level.dimension());
        ChunkPos center = player.chunkPosition();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) load(level, center.x() + dx, center.z() + dz);
        }
    }

    private void leave(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().players.remove(player.getUUID());
        player.level().entities.remove(player);
        if (player == client.player) {
            client.player = null;
            client.level = null;
        }
    }

    /**
     * spawn DIM TYPE X Y Z [COUNT] [US]; a falling block's block is named in brackets after its type.
     */
    private void spawn(String[] a) {
        ServerLevel level = level(a[1]);
        String id = Identifier.parse(a[2].replaceAll("\\[.*", "")).toString();
        EntityType type = entityType(id);
        Block block = block(a[2].contains("[") ? a[2].substring(a[2].indexOf('[') + 1, a[2].length() - 1) : "minecraft:sand");
        for (int i = a.length > 6 ? Integer.parseInt(a[6]) : 1; i > 0; i--) {
            Entity entity = switch (id) {
                case "minecraft:item" -> new ItemEntity(type, level);
                case "minecraft:arrow" -> new Projectile(type, level);
                case "minecraft:falling_block" -> new FallingBlockEntity(type, level, block.defaultBlockState());
                default -> new Entity(type, level);
            };
            entity.setPos(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
            entity.cost = a.length > 7 ? Long.parseLong(a[7]) : 0L;
            level.entities.add(entity);
            load(level, entity.chunkPosition().x(), entity.chunkPosition().z());
        }
    }

    /**
     * place DIM TYPE X Y Z [US]: a block entity in its chunk, and its ticker in the level.
     */
    private void place(String[] a) {
        ServerLevel level = level(a[1]);
        BlockPos pos = new BlockPos(Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
        BlockEntityType type = registered(BuiltInRegistries.BLOCK_ENTITY_TYPE, a[2], id -> new BlockEntityType());
        load(level, pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().put(pos, new BlockEntity(type, pos));
        level.blockEntityTickers.add(new Ticker(pos, BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString(), a.length > 6 ? Long.parseLong(a[6]) : 0L));
    }

    private record Ticker(BlockPos getPos, String getType, long cost) implements TickingBlockEntity {
        @Override
        public void tick() { Level.spend(cost); }
    }

    private LevelChunk load(ServerLevel level, int x, int z) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
        // An unknown chunk is made empty on demand, where Minecraft would generate it or read it
        // from disk.
        if (chunk == null) {
            chunk = new LevelChunk(new ChunkPos(x, z));
            level.getChunkSource().chunks.put(ChunkPos.pack(x, z), chunk);
            post(new ChunkEvent.Load(level, chunk));
        }
        return chunk;
    }

    /**
     * What stands in an unloading chunk leaves the level with it; players stay.
     */
    private void unload(ServerLevel level, int x, int z) {
        LevelChunk chunk = level.getChunkSource().chunks.remove(ChunkPos.pack(x, z));
        if (chunk == null) return;
        // Entities, tickers and scheduled ticks here are discarded, where Minecraft saves them
        // with the chunk and restores them when it loads again.
        level.entities.removeIf(entity -> !(entity instanceof Player) && entity.chunkPosition().equals(chunk.getPos()));
        level.blockEntityTickers.removeIf(ticker -> ChunkPos.pack(ticker.getPos()) == chunk.getPos().pack());
        level.scheduledTicks.keySet().removeIf(pos -> ChunkPos.pack(pos) == chunk.getPos().pack());
        post(new ChunkEvent.Unload(level, chunk));
    }

    /**
     * Sets a value of either spec, as an edit of its config file would, and prints it.
     */
    private void config(String key, String value) {
        ForgeConfigSpec.ConfigValue<?> setting = context.configs.values().stream().map(spec -> spec.getValue(key)).filter(Objects::nonNull)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no setting " + key));
        setting.set(value);
        out.println("config " + key + " = " + setting.get());
    }

    private ServerPlayer player(String name) {
        return server.getPlayerList().players.values().stream().filter(player -> player.nameAndId().name().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    private ServerLevel level(String dimension) {
        return Objects.requireNonNull(server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension))), () -> "no dimension " + dimension);
    }

    private static EntityType entityType(String id) {
        return registered(BuiltInRegistries.ENTITY_TYPE, id, key -> new EntityType(CATEGORIES.getOrDefault(id, MobCategory.MISC), "entity." + key.getNamespace() + "." + key.getPath()));
    }

    private static Block block(String id) {
        return registered(BuiltInRegistries.BLOCK, id, key -> new Block("block." + key.getNamespace() + "." + key.getPath()));
    }

    /**
     * The registry's value for the id, registered on first use.
     */
    private static <T> T registered(Registry<T> registry, String id, Function<Identifier, T> create) {
        Identifier key = Identifier.parse(id);
        // Registers on first use, where Minecraft's built-in registries are frozen after bootstrap
        // and refuse new entries.
        return registry.containsKey(key) ? registry.getValue(key) : registry.register(key, create.apply(key));
    }
}
