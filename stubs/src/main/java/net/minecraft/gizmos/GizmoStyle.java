// Stand-in for Minecraft's net.minecraft.gizmos.GizmoStyle.
package net.minecraft.gizmos;

public record GizmoStyle(int color, float width) {
    public static GizmoStyle stroke(int color, float width) { return new GizmoStyle(color, width); }
}
