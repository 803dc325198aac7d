// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: keeps the gizmos handed to it until drained.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public final class LevelRenderer {
    private final List<Object> gizmos = new ArrayList<>();

    public void addMainThreadGizmos(List<Object> added) { gizmos.addAll(added); }

    public List<Object> drainGizmos() {
        List<Object> drained = new ArrayList<>(gizmos);
        gizmos.clear();
        return drained;
    }
}
