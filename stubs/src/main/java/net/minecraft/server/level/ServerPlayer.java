// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player with a name and an op level.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * The UUID is always the offline-mode one from the name, not a game profile's.
 */
public final class ServerPlayer extends Player {
    private final String name;
    private final int opLevel;

    public ServerPlayer(EntityType type, ServerLevel level, String name, int opLevel) {
        super(type, level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.opLevel = opLevel;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public NameAndId nameAndId() { return new NameAndId(getUUID(), name); }

    public PermissionSet permissions() { return permission -> opLevel >= permission.level(); }
}
