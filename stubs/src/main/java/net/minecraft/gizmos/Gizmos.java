// Stand-in for Minecraft's net.minecraft.gizmos.Gizmos: routes gizmos into the collector in scope.
package net.minecraft.gizmos;

import java.util.Locale;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private static SimpleGizmoCollector collector;

    public interface TemporaryCollection extends AutoCloseable {
        @Override
        void close();
    }

    public record Cuboid(AABB box, GizmoStyle style) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT, "cuboid %.1f %.1f %.1f %.1f %.1f %.1f %08X %.1f", box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ(), style.color(), style.width());
        }
    }

    public static TemporaryCollection withCollector(SimpleGizmoCollector scoped) {
        SimpleGizmoCollector previous = collector;
        collector = scoped;
        return () -> collector = previous;
    }

    public static void cuboid(AABB box, GizmoStyle style) {
        if (collector != null) collector.add(new Cuboid(box, style));
    }

    private Gizmos() { }
}
