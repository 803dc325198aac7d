// Stand-in for Minecraft's net.minecraft.client.gui.Font: 6 px a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Real fonts measure each glyph's own width.
 */
public final class Font {
    public int width(Component text) { return text.getString().length() * 6; }

    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / 6))); }
}
