// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client, its level, player, GUI and font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.player.Player;

/**
 * Exists from class loading; the real client is created at game start.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public Player player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();

    public static Minecraft getInstance() { return INSTANCE; }
}
