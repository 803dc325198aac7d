// Stand-in for Forge's net.minecraftforge.client.event.AddGuiOverlayLayersEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.LayeredDraw;

public record AddGuiOverlayLayersEvent(LayeredDraw getLayeredDraw) { }
