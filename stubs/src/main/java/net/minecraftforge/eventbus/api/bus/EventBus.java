// Stand-in for Forge EventBus's net.minecraftforge.eventbus.api.bus.EventBus: a bus for one event type.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public static <T> EventBus<T> create(Class<T> type) { return new EventBus<>(); }

    public void addListener(Consumer<T> listener) { listeners.add(listener); }

    /**
     * Hands the event to every listener in the order they were added; nothing cancels it.
     */
    public boolean post(T event) {
        listeners.forEach(listener -> listener.accept(event));
        return false;
    }
}
