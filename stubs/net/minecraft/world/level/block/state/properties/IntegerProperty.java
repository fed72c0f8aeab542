/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an integer property over a range. */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;
    private final List<Integer> values;

    private IntegerProperty(final String name, final int min, final int max) {
        super(name, Integer.class);
        // Minecraft rejects the same ranges, but it gives a separate message for a negative
        // minimum and for a maximum not above the minimum.
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Invalid range for " + name + ": " + min + ".." + max);
        }
        this.min = min;
        this.max = max;
        final List<Integer> all = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            all.add(i);
        }
        this.values = Collections.unmodifiableList(all);
    }

    public static IntegerProperty create(final String name, final int min, final int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public Optional<Integer> m_6215_(final String text) {
        try {
            final int value = Integer.parseInt(text);
            return value >= min && value <= max ? Optional.of(value) : Optional.empty();
        } catch (final NumberFormatException e) {
            return Optional.empty();
        }
    }

    @Override
    public String m_6940_(final Integer value) {
        return value.toString();
    }
}
