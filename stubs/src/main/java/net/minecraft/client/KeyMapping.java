// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a key bound to a letter, counting its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private final int key;
    private int clicks;

    /**
     * Name, context, type, category and order are ignored here; Minecraft's KeyMapping keeps them.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, Category category, int order) {
        this.key = key;
    }

    public boolean matches(int keyCode) { return key == keyCode; }

    public void click() { clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * Key codes count letters from 4 for A.
     */
    public Component getTranslatedKeyMessage() { return Component.literal(String.valueOf((char) ('A' + key - 4))); }
}
