/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: an event bus. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes each @SubscribeEvent instance method of the object taking one Event subtype. */
    void register(Object target);

    /** Subscribes a listener whose event type is not known (method references); see EventBus. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Host helper: removes every listener (a fresh game in the same JVM). */
    void clear();

    /** Dispatches the event to its listeners in subscription order; listeners after a cancel are
     *  skipped. Returns whether the event was cancelled. */
    boolean post(Event event);
}
