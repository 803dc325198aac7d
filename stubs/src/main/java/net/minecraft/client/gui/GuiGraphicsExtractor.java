// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: prints each text drawn on a 427 x 240 GUI.
package net.minecraft.client.gui;

import java.io.PrintStream;

public final class GuiGraphicsExtractor {
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) { this.out = out; }

    public int guiWidth() { return 427; }

    public int guiHeight() { return 240; }

    public void fill(int x1, int y1, int x2, int y2, int color) { }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        out.printf("text %d %d %08X %s%n", x, y, color, text);
    }
}
