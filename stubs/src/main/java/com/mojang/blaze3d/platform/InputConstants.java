// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: the stand-in client's keyboard state.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public enum Type { KEYBOARD }

    private static final Set<Integer> DOWN = new HashSet<>();

    /**
     * Reads setKeyDown's set, not GLFW as Minecraft does.
     */
    public static boolean isKeyDown(int key) { return DOWN.contains(key); }

    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }

    private InputConstants() { }
}
