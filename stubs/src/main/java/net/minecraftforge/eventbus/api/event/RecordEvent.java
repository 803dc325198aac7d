// Stand-in for Forge EventBus's net.minecraftforge.eventbus.api.event.RecordEvent: a record posted as an event.
package net.minecraftforge.eventbus.api.event;

public interface RecordEvent { }
