// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw: the HUD's layers, drawn in order.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Each layer gets partial tick 0, not the frame's real partial tick.
 */
public final class LayeredDraw {
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, float partialTick);
    }

    private final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    public LayeredDraw add(Identifier id, Layer layer) {
        layers.put(id, layer);
        return this;
    }

    public void render(GuiGraphicsExtractor graphics) { layers.values().forEach(layer -> layer.render(graphics, 0F)); }
}
