/*
 * Collects server performance data for players who ask for it and sends them periodic snapshots.
 * One instance per running server is created when the server is about to start and dropped when it
 * stops, and tick events drive it. The pre-tick handler counts ticks, starts a census cycle and
 * decides whether the tick is sampled. The post-tick handler scans queued chunks within a per-tick
 * budget, then builds and sends snapshots once the queue is empty and the refresh interval has
 * passed. Static begin/end hook pairs return a start time only on sampled ticks for target chunks,
 * and the end hook records the elapsed nanoseconds.
 */
package dev.ixtaren.server;

import dev.ixtaren.analysis.ChunkAnalyzer;
import dev.ixtaren.analysis.ChunkKey;
import dev.ixtaren.analysis.ChunkStatistics;
import dev.ixtaren.analysis.TickAnalyzer;
import dev.ixtaren.analysis.TimingWindow;
import dev.ixtaren.api.PerformanceSnapshot;
import dev.ixtaren.api.PerformanceSnapshotEvent;
import dev.ixtaren.config.ConfigHandler;
import dev.ixtaren.network.PerformanceNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ixtaren")
public final class PerformanceManager {
    /**
     * The single live manager; static hooks read it directly, while event handlers go through get
     * so events from a different server object are ignored.
     */
    private static PerformanceManager instance;
    private final MinecraftServer server;
    private final TickAnalyzer ticks = new TickAnalyzer();
    /**
     * One tick analyzer per dimension, created lazily the first time that dimension starts a tick.
     */
    private final Map<Identifier, TickAnalyzer> dimensionTimes = new HashMap<>();
    private final Map<UUID, Viewer> viewers = new HashMap<>();
    /**
     * Tick of each player's last accepted configure request, used for the 20-tick rate limit and
     * cleared on logout.
     */
    private final Map<UUID, Long> lastRequests = new HashMap<>();
    /**
     * Used as an insertion-ordered set of loaded chunks (values are always true); its order
     * decides which chunks survive the MAX_CHUNKS cut when a global viewer pulls in every loaded
     * chunk.
     */
    private final Map<ChunkKey, Boolean> loaded = new LinkedHashMap<>();
    private final Random jitter = new Random();
    /**
     * targets holds the chunks whose work may be timed this cycle; queue holds the chunks still to
     * scan, and null means no cycle is running, so the next pre-tick starts one.
     */
    private Set<ChunkKey> targets = Set.of(); private ArrayDeque<ChunkKey> queue;
    private final Map<ChunkKey, ChunkStatistics> census = new HashMap<>();
    private TimingWindow timings = new TimingWindow();
    /**
     * tick is this manager's own counter, advanced once per server tick in begin; generation
     * counts snapshot broadcasts; partial marks a cycle whose wanted chunks exceeded MAX_CHUNKS;
     * scanMs sums census scan time within the cycle.
     */
    private long tick, cycleStart, nextSample, generation; private boolean sampling, partial; private double scanMs;
    private PerformanceManager(MinecraftServer server){ this.server=server; }
    public static PerformanceManager get(MinecraftServer s){ return instance!=null&&instance.server==s ? instance : null; }
    /**
     * The singleplayer owner always passes. Otherwise OP_LEVEL 1, 2 and 3 map to the moderator,
     * gamemaster and admin permissions, and any other value requires the owner permission.
     */
    public static boolean canGlobal(ServerPlayer p){ if(p.level().getServer().isSingleplayerOwner(p.nameAndId()))return true; PermissionSet perms=p.permissions(); Permission needed=switch(ConfigHandler.OP_LEVEL.get()){case 1->Permissions.COMMANDS_MODERATOR;case 2->Permissions.COMMANDS_GAMEMASTER;case 3->Permissions.COMMANDS_ADMIN;default->Permissions.COMMANDS_OWNER;}; return perms.hasPermission(needed); }
    /**
     * Nearby data is open to everyone when ALLOW_NEARBY is set; otherwise only players who could
     * see global data get it.
     */
    public static boolean canNearby(ServerPlayer p){ return ConfigHandler.ALLOW_NEARBY.get()||canGlobal(p); }

    public static void configure(ServerPlayer player, PerformanceNetwork.Mode request){
        if(player==null)return; PerformanceManager m=get(player.level().getServer()); if(m==null)return;
        // Disabling is applied at once and is not rate-limited.
        if(!request.enabled()){m.viewers.remove(player.getUUID());return;}
        // requests are rate-limited to one per 20 ticks; the default lies far in the past
        long last=m.lastRequests.getOrDefault(player.getUUID(),Long.MIN_VALUE/2); if(m.tick-last<20)return;
        // An accepted request replaces the whole viewer entry, so the latest epoch, scope and
        // profile win; a request dropped by the rate limit leaves the old entry untouched.
        m.lastRequests.put(player.getUUID(),m.tick); m.viewers.put(player.getUUID(),new Viewer(request.epoch(),request.global(),request.profile()));
    }

    public PerformanceSnapshot snapshotFor(ServerPlayer player, boolean wantedGlobal){
        // Global scope needs both the request and the permission; a denied player still gets a
        // snapshot, but with nothing selected.
        boolean global=wantedGlobal&&canGlobal(player); boolean allowed=canNearby(player); Identifier dim=player.level().dimension().identifier(); ChunkPos center=player.chunkPosition(); int radius=ConfigHandler.RADIUS.get();
        // Global scope takes every chunk scanned this cycle; nearby scope takes a square of
        // (2r+1)² chunk keys in the player's dimension, e.g. radius 2 gives 25 keys, whether or
        // not they were scanned.
        Set<ChunkKey> selected=new HashSet<>(); if(allowed)if(global)selected.addAll(census.keySet()); else for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++)selected.add(new ChunkKey(dim,ChunkPos.pack(center.x()+x,center.z()+z)));
        // Only keys with census data count toward selectedChunks and the totals; any partial
        // chunk, a capped cycle or a partial timing window marks the snapshot incomplete.
        Map<String,Integer> entities=new HashMap<>(),blocks=new HashMap<>(),cats=new HashMap<>(); Map<String,Long> eTime=new HashMap<>(),bTime=new HashMap<>(),blockTime=new HashMap<>(); Map<String,Integer> blockCalls=new HashMap<>(); Map<ChunkKey,Long> chunkTime=new HashMap<>(); int totalE=0,totalB=0,selectedChunks=0; boolean incomplete=partial||timings.partial; for(ChunkKey key:selected){ChunkStatistics one=census.get(key);if(one==null)continue;selectedChunks++;totalE+=one.entities;totalB+=one.blockEntities;incomplete|=one.partial;merge(entities,one.entityTypes);merge(blocks,one.blockEntityTypes);merge(cats,one.categories);} 
        // Timings are split by kind: "entity" and "block_entity" go to their own maps, and every
        // other kind counts as block work, the only kind whose call counts are kept.
        for(Map.Entry<TimingWindow.TypeKey,Long>e:timings.entries().entrySet()){TimingWindow.TypeKey k=e.getKey();if(!selected.contains(k.chunk()))continue;Map<String,Long>target=k.kind().equals("entity")?eTime:k.kind().equals("block_entity")?bTime:blockTime;target.merge(k.id(),e.getValue(),Long::sum);if(target==blockTime)blockCalls.merge(k.id(),timings.calls().getOrDefault(k,0),Integer::sum); chunkTime.merge(k.chunk(),e.getValue(),Long::sum);} 
        // Namespace counts come from entity and block entity counts only, while namespace times
        // also include block work.
        Map<String,Integer> namespaces=new HashMap<>(); Map<String,Long> namespaceTime=new HashMap<>(); entities.forEach((i,c)->namespaces.merge(namespace(i),c,Integer::sum)); blocks.forEach((i,c)->namespaces.merge(namespace(i),c,Integer::sum)); eTime.forEach((i,v)->namespaceTime.merge(namespace(i),v,Long::sum)); bTime.forEach((i,v)->namespaceTime.merge(namespace(i),v,Long::sum)); blockTime.forEach((i,v)->namespaceTime.merge(namespace(i),v,Long::sum));
        ChunkKey currentKey=new ChunkKey(dim,center.pack()); ChunkStatistics current=census.get(currentKey); int currentE=allowed&&current!=null?current.entities:0,currentB=allowed&&current!=null?current.blockEntities:0; double currentMs=allowed?timings.millis(chunkTime.getOrDefault(currentKey,0L)):0.0; double entMs=timings.millis(eTime.values().stream().mapToLong(Long::longValue).sum()), beMs=timings.millis(bTime.values().stream().mapToLong(Long::longValue).sum()), blockMs=timings.millis(blockTime.values().stream().mapToLong(Long::longValue).sum()); TickAnalyzer.Metrics m=ticks.metrics();
        // The first matching cause wins, in order: denied, sand machine, block work, entity or
        // block entity ticks, items, entities, block entities, other work, healthy. E.g. entMs 6,
        // beMs 3, blockMs 4: block work fails because 4 < 5, then max(6, 3) = 6 ≥ 5 gives
        // entity_ticks. The timed causes need at least one sampled tick.
        String reason=!allowed?"denied":cats.getOrDefault("falling_sand",0)>=ConfigHandler.SAND_WARNING.get()?"sand_machine":(timings.sampledTicks>0&&blockMs>=5&&blockMs>=Math.max(entMs,beMs)?"block_work":(timings.sampledTicks>0&&Math.max(entMs,beMs)>=5?(entMs>=beMs?"entity_ticks":"block_entity_ticks"):cats.getOrDefault("items",0)>=500?"items":currentE>=ConfigHandler.ENTITY_WARNING.get()?"entities":currentB>=ConfigHandler.BE_WARNING.get()?"block_entities":(m.tps()<19||m.spikes()>0?"other_work":"healthy")));
        // Per-chunk causes use the chunk's own figures, with an items threshold of 100 instead of
        // the 500 used for the whole selection.
        List<PerformanceSnapshot.HotChunk> hot=new ArrayList<>(); if(allowed&&ConfigHandler.CHUNKS.get())for(ChunkKey key:selected){ChunkStatistics s=census.get(key);if(s==null)continue;double ms=timings.millis(chunkTime.getOrDefault(key,0L));TimingWindow.HeavyObject heavy=timings.heaviest(key);String kind=heavy==null?"none":heavy.kind(),id=heavy==null?"":heavy.id();BlockPos where=heavy==null?BlockPos.ZERO:heavy.position();double peak=heavy==null?0:heavy.peakNanos()/1e6;String chunkReason=s.fallingSand>=ConfigHandler.SAND_WARNING.get()?"sand_machine":ms>=ConfigHandler.TICK_WARNING.get()?"timed_work":s.categories.getOrDefault("items",0)>=100?"items":s.entities>=ConfigHandler.ENTITY_WARNING.get()?"entities":s.blockEntities>=ConfigHandler.BE_WARNING.get()?"block_entities":"healthy";
            // A sand machine always names falling blocks at their example position. A chunk with
            // no timed object falls back to its most numerous entity type, then to its most
            // numerous block entity type.
            if(chunkReason.equals("sand_machine")){kind="entity";id="minecraft:falling_block";where=s.examples.getOrDefault("entity:"+id,where);peak=0;} if(kind.equals("none")){var ent=s.entityTypes.entrySet().stream().max(Map.Entry.comparingByValue()).orElse(null);if(ent!=null){kind="entity";id=ent.getKey();where=s.examples.get("entity:"+id);}else{var b=s.blockEntityTypes.entrySet().stream().max(Map.Entry.comparingByValue()).orElse(null);if(b!=null){kind="block_entity";id=b.getKey();where=s.examples.get("block_entity:"+id);}}} hot.add(new PerformanceSnapshot.HotChunk(key.dimension(),key.position(),s.entities,s.blockEntities,ms,chunkReason,s.fallingSand,kind,id,where,peak));}
        // Order: sand machines first, then tick time, then entity count, both descending, then
        // dimension name and packed chunk position as stable tie-breakers.
        hot.sort(Comparator.<PerformanceSnapshot.HotChunk>comparingInt(h->h.reason().equals("sand_machine")?1:0).reversed().thenComparing(Comparator.comparingDouble(PerformanceSnapshot.HotChunk::tickMs).reversed()).thenComparing(Comparator.comparingInt(PerformanceSnapshot.HotChunk::entities).reversed()).thenComparing(h->h.dimension().toString()).thenComparingLong(PerformanceSnapshot.HotChunk::chunk));
        // Dimension rows are shown only when allowed, and limited to the player's own dimension
        // unless the view is global; the slowest peak comes first.
        List<PerformanceSnapshot.DimensionEntry> dims=dimensionTimes.entrySet().stream().filter(e->allowed&&(global||e.getKey().equals(dim))).map(e->{TickAnalyzer.Metrics v=e.getValue().metrics();return new PerformanceSnapshot.DimensionEntry(e.getKey(),v.mspt(),v.lastMs(),v.maxMs(),v.spikes());}).sorted(Comparator.comparingDouble(PerformanceSnapshot.DimensionEntry::maxMs).reversed()).limit(PerformanceSnapshot.MAX_ROWS).toList();
        // The cycle age is the number of ticks since cycleStart. Categories are passed with no
        // times, so their rows sort by count alone.
        return new PerformanceSnapshot(generation,dim,center.pack(),global,allowed,incomplete&&allowed,radius,ConfigHandler.REFRESH.get(),selectedChunks,(int)(tick-cycleStart),allowed?timings.sampledTicks:0,ConfigHandler.ENTITIES.get(),ConfigHandler.BLOCK_ENTITIES.get(),ConfigHandler.CHUNKS.get(),ConfigHandler.TIMINGS.get(),m.tps(),m.mspt(),m.lastMs(),m.maxMs(),scanMs,totalE,totalB,allowed&&current!=null,currentE,currentB,currentMs,ChunkAnalyzer.pressure(currentE,currentB,currentMs),reason,m.spikes(),dims,rows(blockCalls,blockTime),rows(entities,eTime),rows(blocks,bTime),rows(namespaces,namespaceTime),rows(cats,Map.of()),hot.stream().limit(PerformanceSnapshot.MAX_ROWS).toList());
    }
    /**
     * Returns the text before the first colon, e.g. "minecraft:zombie" gives "minecraft"; an id
     * without a colon is returned whole.
     */
    private static String namespace(String id){ int i=id.indexOf(':');return i<0?id:id.substring(0,i); }
    private static void merge(Map<String,Integer>target,Map<String,Integer>source){source.forEach((k,v)->target.merge(k,v,Integer::sum));}
    /**
     * Rows cover the union of counted and timed ids, with 0 for the missing side, sorted by time,
     * then count, then id, and cut to MAX_ROWS.
     */
    private List<PerformanceSnapshot.Entry> rows(Map<String,Integer>counts,Map<String,Long>times){Set<String>ids=new HashSet<>(counts.keySet());ids.addAll(times.keySet());return ids.stream().map(id->new PerformanceSnapshot.Entry(id,counts.getOrDefault(id,0),timings.millis(times.getOrDefault(id,0L)))).sorted(Comparator.comparingDouble(PerformanceSnapshot.Entry::tickMs).reversed().thenComparing(Comparator.comparingInt(PerformanceSnapshot.Entry::count).reversed()).thenComparing(PerformanceSnapshot.Entry::id)).limit(PerformanceSnapshot.MAX_ROWS).toList();}

    /**
     * A global-capable viewer ends the loop and adds every loaded chunk. Otherwise each viewer
     * adds its own chunk, even if untracked, plus the loaded chunks in its radius. The ordered set
     * keeps earlier entries when capping, e.g. max 400 with 625 wanted keeps the first 400 and
     * sets partial. nextSample = tick lets the cycle's first tick be sampled.
     */
    private void startCycle(){cycleStart=tick;scanMs=0;partial=false;census.clear();timings=new TimingWindow();Set<ChunkKey>wanted=new LinkedHashSet<>();boolean anyGlobal=false;for(var e:viewers.entrySet()){ServerPlayer p=server.getPlayerList().getPlayer(e.getKey());if(p==null||!canNearby(p))continue;if(e.getValue().global()&&canGlobal(p)){anyGlobal=true;break;}ChunkPos c=p.chunkPosition();int r=ConfigHandler.RADIUS.get();wanted.add(new ChunkKey(p.level().dimension().identifier(),c.pack()));for(int x=-r;x<=r;x++)for(int z=-r;z<=r;z++){ChunkKey k=new ChunkKey(p.level().dimension().identifier(),ChunkPos.pack(c.x()+x,c.z()+z));if(loaded.containsKey(k))wanted.add(k);}}if(anyGlobal)wanted.addAll(loaded.keySet());int max=ConfigHandler.MAX_CHUNKS.get();partial=wanted.size()>max;targets=new HashSet<>(wanted.stream().limit(max).toList());queue=new ArrayDeque<>(wanted.stream().limit(max).toList());nextSample=tick;}
    /**
     * With no viewers left, all cycle state is dropped once and nothing is sampled. A sampled tick
     * schedules the next one SAMPLE_EVERY ticks ahead, plus -1, 0 or 1 of jitter, e.g.
     * SAMPLE_EVERY 5 at tick 100 gives 104, 105 or 106.
     */
    private void begin(){tick++;ticks.begin(System.nanoTime());viewers.keySet().removeIf(u->server.getPlayerList().getPlayer(u)==null);if(viewers.isEmpty()){if(queue!=null||!targets.isEmpty()){queue=null;targets=Set.of();census.clear();timings=new TimingWindow();}sampling=false;return;}if(queue==null)startCycle();sampling=ConfigHandler.TIMINGS.get()&&tick>=nextSample&&!targets.isEmpty();if(sampling){timings.sampledTicks++;nextSample=tick+ConfigHandler.SAMPLE_EVERY.get()+jitter.nextInt(3)-1L;}}
    /**
     * Sampling is switched off first, so hooks only time work inside the tick body. The budget
     * check follows each scan, so at least one chunk is scanned per tick. When every viewer is
     * low-end the interval doubles; in mixed groups low-end viewers skip odd generations. Clearing
     * the queue makes the next pre-tick start a fresh cycle.
     */
    private void end(){sampling=false;if(queue!=null){long start=System.nanoTime();int processed=0;while(!queue.isEmpty()&&processed++<ConfigHandler.CHUNKS_PER_TICK.get()){ChunkKey key=queue.removeFirst();ServerLevel level=server.getLevel(ResourceKey.create(Registries.DIMENSION,key.dimension()));if(level!=null){ChunkStatistics stat=ChunkAnalyzer.scan(level,key.position());if(stat!=null)census.put(key,stat);}if(System.nanoTime()-start>=ConfigHandler.CENSUS_BUDGET.get()*1_000L)break;}scanMs+=(System.nanoTime()-start)/1e6;boolean lowEndOnly=viewers.values().stream().allMatch(v->v.profile()==ConfigHandler.Profile.LOW_END);int interval=ConfigHandler.REFRESH.get()*(lowEndOnly?2:1);if(queue.isEmpty()&&tick-cycleStart>=interval){generation++;for(var e:viewers.entrySet()){ServerPlayer p=server.getPlayerList().getPlayer(e.getKey());if(p==null)continue;if(e.getValue().profile()==ConfigHandler.Profile.LOW_END&&generation%2!=0&&!lowEndOnly)continue;PerformanceSnapshot snap=snapshotFor(p,e.getValue().global());PerformanceSnapshotEvent.BUS.post(new PerformanceSnapshotEvent(p,snap));PerformanceNetwork.send(p,new PerformanceNetwork.Response(e.getValue().epoch(),snap));}queue=null;}}ticks.end(System.nanoTime());}
    /**
     * Returns 0 for "not timed" when the tick isn't sampled, the server differs, the kind is
     * disabled in config, or the chunk isn't a target; the matching end hook ignores a 0 start.
     */
    public static long beginObject(Level level,BlockPos pos,boolean blockEntity){if(level.isClientSide())return 0;PerformanceManager m=instance;if(m==null||!m.sampling||level.getServer()!=m.server||(blockEntity?!ConfigHandler.BLOCK_ENTITIES.get():!ConfigHandler.ENTITIES.get()))return 0;ChunkKey key=new ChunkKey(level.dimension().identifier(),ChunkPos.pack(pos));return m.targets.contains(key)?System.nanoTime():0;}
    /**
     * The chunk and position are read after the work, so an entity that crossed a chunk border is
     * charged to its new chunk.
     */
    public static void endEntity(Entity entity,long started){if(started==0)return;long elapsed=System.nanoTime()-started;PerformanceManager m=instance;if(m!=null)m.timings.record(new ChunkKey(entity.level().dimension().identifier(),entity.chunkPosition().pack()),"entity",BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),entity.blockPosition(),elapsed);}
    public static void endBlockEntity(Level level,BlockPos pos,String id,long started){if(started==0)return;long elapsed=System.nanoTime()-started;PerformanceManager m=instance;if(m!=null)m.timings.record(new ChunkKey(level.dimension().identifier(),ChunkPos.pack(pos)),"block_entity",id,pos,elapsed);}
    /**
     * Same gate as beginObject, but governed by the BLOCK_WORK setting.
     */
    public static long beginBlockWork(Level level,BlockPos pos){PerformanceManager m=instance;if(m==null||level.isClientSide()||!m.sampling||!ConfigHandler.BLOCK_WORK.get()||level.getServer()!=m.server)return 0;ChunkKey key=new ChunkKey(level.dimension().identifier(),ChunkPos.pack(pos));return m.targets.contains(key)?System.nanoTime():0;}
    /**
     * The caller-supplied kind lands in snapshotFor's block-work bucket unless it is "entity" or
     * "block_entity".
     */
    public static void endBlockWork(Level level,BlockPos pos,String kind,String id,long started){if(started==0)return;long elapsed=System.nanoTime()-started;PerformanceManager m=instance;if(m!=null)m.timings.record(new ChunkKey(level.dimension().identifier(),ChunkPos.pack(pos)),kind,id,pos,elapsed);}
    public static void beginDimension(ServerLevel level){PerformanceManager m=get(level.getServer());if(m!=null)m.dimensionTimes.computeIfAbsent(level.dimension().identifier(),k->new TickAnalyzer()).begin(System.nanoTime());}
    /**
     * An end without a matching begin is ignored, since no analyzer exists for that dimension yet.
     */
    public static void endDimension(ServerLevel level){PerformanceManager m=get(level.getServer());if(m!=null){TickAnalyzer a=m.dimensionTimes.get(level.dimension().identifier());if(a!=null)a.end(System.nanoTime());}}
    @SubscribeEvent public static void starting(ServerAboutToStartEvent e){instance=new PerformanceManager(e.getServer());}
    /**
     * Clears the instance only if it belongs to the server that stopped.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){if(get(e.getServer())!=null)instance=null;}
    @SubscribeEvent public static void pre(TickEvent.ServerTickEvent.Pre e){PerformanceManager m=get(e.server());if(m!=null)m.begin();}
    @SubscribeEvent public static void post(TickEvent.ServerTickEvent.Post e){PerformanceManager m=get(e.server());if(m!=null)m.end();}
    @SubscribeEvent public static void levelPre(TickEvent.LevelTickEvent.Pre e){if(e.level() instanceof ServerLevel level)beginDimension(level);}
    @SubscribeEvent public static void levelPost(TickEvent.LevelTickEvent.Post e){if(e.level() instanceof ServerLevel level)endDimension(level);}
    @SubscribeEvent public static void load(ChunkEvent.Load e){mark(e,true);} @SubscribeEvent public static void unload(ChunkEvent.Unload e){mark(e,false);}
    // chunk events may arrive off the server thread, so the loaded set is updated on it
    private static void mark(ChunkEvent e,boolean add){if(!(e.getLevel() instanceof ServerLevel level))return;PerformanceManager m=get(level.getServer());if(m==null)return;ChunkKey key=new ChunkKey(level.dimension().identifier(),e.getChunk().getPos().pack());Runnable run=()->{if(add)m.loaded.put(key,true);else m.loaded.remove(key);};if(level.getServer().isSameThread())run.run();else level.getServer().execute(run);}
    /**
     * Dropping the rate-limit entry too lets a player who logs back in send a request at once.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(!(e.getEntity() instanceof ServerPlayer p))return;PerformanceManager m=get(p.level().getServer());if(m!=null){m.viewers.remove(p.getUUID());m.lastRequests.remove(p.getUUID());}}
    /**
     * "/performance tps" prints the server tick metrics formatted with Locale.ROOT and returns 0
     * if no manager is running; a bare "/performance" sends the translated help text.
     */
    @SubscribeEvent public static void commands(RegisterCommandsEvent e){e.getDispatcher().register(Commands.literal("performance").then(Commands.literal("tps").executes(c->{PerformanceManager m=get(c.getSource().getServer());if(m==null)return 0;TickAnalyzer.Metrics metrics=m.ticks.metrics();c.getSource().sendSuccess(()->Component.literal(String.format(Locale.ROOT,"TPS %.1f | MSPT %.2f | Last %.2f ms | Peak %.2f ms",metrics.tps(),metrics.mspt(),metrics.lastMs(),metrics.maxMs())),false);return 1;})).executes(c->{c.getSource().sendSuccess(()->Component.translatable("ixtaren.command_help"),false);return 1;}));}
    /**
     * The epoch from the request is echoed in every response sent to that viewer.
     */
    private record Viewer(long epoch,boolean global,ConfigHandler.Profile profile){}
}
