// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * sendSuccess ignores broadcastToAdmins; the real one can also notify operators.
 */
public final class CommandSourceStack {
    private final MinecraftServer server;
    private final Consumer<Component> replies;

    public CommandSourceStack(MinecraftServer server, Consumer<Component> replies) {
        this.server = server;
        this.replies = replies;
    }

    public MinecraftServer getServer() { return server; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { replies.accept(message.get()); }
}
