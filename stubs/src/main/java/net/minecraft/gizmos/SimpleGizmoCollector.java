// Stand-in for Minecraft's net.minecraft.gizmos.SimpleGizmoCollector.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

public final class SimpleGizmoCollector {
    private final List<Object> gizmos = new ArrayList<>();

    void add(Object gizmo) { gizmos.add(gizmo); }

    public List<Object> drainGizmos() {
        List<Object> drained = new ArrayList<>(gizmos);
        gizmos.clear();
        return drained;
    }
}
