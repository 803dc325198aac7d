// Stand-in for Minecraft's net.minecraft.client.gui.Gui: no screen opens in the stand-in client.
package net.minecraft.client.gui;

public final class Gui {
    public final Hud hud = new Hud();

    public Object screen() { return null; }

    public static final class Hud {
        public boolean isHidden() { return false; }
    }
}
