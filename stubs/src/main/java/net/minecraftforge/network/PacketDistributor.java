// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: toward one player's client, or toward the server.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public enum PacketDistributor {
    PLAYER, SERVER;

    public record PacketTarget(PacketDistributor distributor, ServerPlayer player) { }

    public PacketTarget with(ServerPlayer player) { return new PacketTarget(this, player); }

    public PacketTarget noArg() { return new PacketTarget(this, null); }
}
