/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the one
 * event bus implementation (game bus and mod buses).
 *
 * register(Object) reflects on @SubscribeEvent methods and dispatches by parameter type.
 * addListener(Consumer) gets method references whose event type cannot be read, so such a
 * listener is probed: it is called with the event, and a ClassCastException raised by the
 * listener's own erased bridge (the cast of the argument, before any handler code runs) means
 * "not this event type"; the answer is cached per event class. A ClassCastException thrown from
 * inside the handler is rethrown.
 */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final String UNTYPED_CALL = "callUntyped";

    private interface Listener {
        void handle(Event event);
    }

    private record TypedListener(Class<?> type, Consumer<Event> body) implements Listener {
        @Override
        public void handle(Event event) {
            if (type.isInstance(event)) {
                body.accept(event);
            }
        }
    }

    private record UntypedListener(Consumer<Event> body, Map<Class<?>, Boolean> accepts) implements Listener {
        @Override
        public void handle(Event event) {
            Class<?> eventClass = event.getClass();
            Boolean known = accepts.get(eventClass);
            if (Boolean.FALSE.equals(known)) {
                return;
            }
            if (Boolean.TRUE.equals(known)) {
                callUntyped(body, event);
                return;
            }
            try {
                callUntyped(body, event);
            } catch (ClassCastException e) {
                if (isBridgeCast(e, body, event)) {
                    accepts.put(eventClass, Boolean.FALSE);
                    return;
                }
                accepts.put(eventClass, Boolean.TRUE);
                throw e;
            } catch (RuntimeException | Error e) {
                accepts.put(eventClass, Boolean.TRUE);
                throw e;
            }
            accepts.put(eventClass, Boolean.TRUE);
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        List<Method> found = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class)
                        && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
                    found.add(m);
                }
            }
        }
        found.sort(Comparator.comparing(Method::getName));
        for (Method m : found) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take"
                        + " exactly one Event subtype argument");
            }
            m.setAccessible(true);
            listeners.add(new TypedListener(params[0], event -> invoke(m, target, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new UntypedListener((Consumer<Event>) listener, new ConcurrentHashMap<>()));
    }

    @Override
    public void clear() {
        listeners.clear();
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled()) {
                break;
            }
            listener.handle(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call listener " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        }
    }

    /** The only place an untyped listener is called, so its frame marks the edge of the bus. */
    private static void callUntyped(Consumer<Event> listener, Event event) {
        listener.accept(event);
    }

    /**
     * True when the exception is the failed cast of the event argument in the listener's erased
     * accept(Object): the message names the event class as the one cast, and the throwing frame
     * is the listener's own accept (an anonymous class bridge, or a lambda class when hidden frames
     * are shown) called straight from callUntyped, or callUntyped itself (lambda frames hidden).
     */
    private static boolean isBridgeCast(ClassCastException e, Consumer<Event> listener, Event event) {
        String message = e.getMessage();
        if (message != null && !message.contains(event.getClass().getName() + " cannot be cast")) {
            return false;
        }
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return message != null;
        }
        if (isUntypedCallFrame(trace[0])) {
            return true;
        }
        String top = trace[0].getClassName();
        boolean listenerFrame = top.equals(listener.getClass().getName()) || top.contains("$$Lambda");
        return listenerFrame && "accept".equals(trace[0].getMethodName())
                && trace.length > 1 && isUntypedCallFrame(trace[1]);
    }

    private static boolean isUntypedCallFrame(StackTraceElement frame) {
        return frame.getClassName().equals(EventBus.class.getName()) && UNTYPED_CALL.equals(frame.getMethodName());
    }
}
