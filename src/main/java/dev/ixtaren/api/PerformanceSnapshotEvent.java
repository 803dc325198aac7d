/*
 * Event pairing a snapshot with its viewing player, carrying its own bus, BUS, where snapshot
 * listeners register.
 */
package dev.ixtaren.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.RecordEvent;

public record PerformanceSnapshotEvent(ServerPlayer viewer, PerformanceSnapshot snapshot) implements RecordEvent {
    public static final EventBus<PerformanceSnapshotEvent> BUS = EventBus.create(PerformanceSnapshotEvent.class);
}
