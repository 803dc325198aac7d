// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server's levels, players and task queue.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * Its thread is whichever one built it; queued tasks run only on runAllTasks, not in a server tick
 * loop.
 */
public final class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private NameAndId owner;

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList getPlayerList() { return playerList; }

    public void setSingleplayerOwner(NameAndId owner) { this.owner = owner; }

    public boolean isSingleplayerOwner(NameAndId player) { return player.equals(owner); }

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }
}
