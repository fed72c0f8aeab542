/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: an event bus. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes each @SubscribeEvent method taking one Event subtype (instance methods of an
     *  object, or static methods when given a Class). */
    void register(Object target);

    /** Subscribes a listener whose event type is not known (method references); see EventBus. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Host helper: subscribes a listener for a known event type. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Removes what register(target) or addListener(target) added. */
    void unregister(Object target);

    /** Host helper: removes every listener (a fresh game in the same JVM). */
    void clear();

    /** Dispatches the event to its listeners in subscription order; listeners after a cancel are
     *  skipped. Returns whether the event was cancelled. */
    boolean post(Event event);
}
