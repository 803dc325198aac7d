// Stand-in for Minecraft's net.minecraft.server.permissions.Permission: one that needs an op level.
package net.minecraft.server.permissions;

public record Permission(int level) { }
