// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the level the client is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension); }

    @Override
    public boolean isClientSide() { return true; }

    @Override
    public MinecraftServer getServer() { return null; }
}
