// Stand-in for Forge's net.minecraftforge.event.TickEvent: the tick events the stand-in game posts.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class TickEvent {
    public static final class ServerTickEvent {
        public record Pre(MinecraftServer server) { }

        public record Post(MinecraftServer server) { }
    }

    public static final class LevelTickEvent {
        public record Pre(Level level) { }

        public record Post(Level level) { }
    }

    public static final class ClientTickEvent {
        public record Post() { }
    }

    public static final class RenderTickEvent {
        public record Pre() { }
    }

    private TickEvent() { }
}
