/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a command sees when it runs: its source, the input and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(final S source, final String input, final Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = new LinkedHashMap<>(arguments);
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(final String name, final Class<V> type) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        final Object value = arguments.get(name);
        // int.class and the like are looked up as their wrapper classes.
        final Class<?> wanted = MethodType.methodType(type).wrap().returnType();
        if (!wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + value.getClass().getSimpleName() + ", not " + type);
        }
        @SuppressWarnings("unchecked")
        final V result = (V) value;
        return result;
    }
}
