/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A double within [minimum, maximum]. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(final double minimum, final double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only the two-bound factory exists here; brigadier also offers doubleArg() and
     * doubleArg(min), which default to -Double.MAX_VALUE and Double.MAX_VALUE.
     */
    public static DoubleArgumentType doubleArg(final double min, final double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(final CommandContext<?> context, final String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final double result = reader.readDouble();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + result);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + result);
        }
        return result;
    }
}
