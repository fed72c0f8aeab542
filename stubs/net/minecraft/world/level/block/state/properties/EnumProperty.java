/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an enum property; values parse only from their lower-case serialized name (§2.6). */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;
    private final Map<String, T> byName = new LinkedHashMap<>();

    protected EnumProperty(final String name, final Class<T> valueClass, final List<T> values) {
        super(name, valueClass);
        this.values = List.copyOf(values);
        for (final T value : values) {
            // When two values share a serialized name, this map keeps the last one, whereas
            // Minecraft's EnumProperty throws IllegalArgumentException.
            byName.put(value.m_7912_(), value);
        }
    }

    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(final String name, final Class<T> valueClass,
            final T... values) {
        return new EnumProperty<>(name, valueClass, values.length == 0 ? List.of(valueClass.getEnumConstants()) : List.of(values));
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public Optional<T> m_6215_(final String text) {
        return Optional.ofNullable(byName.get(text));
    }

    @Override
    public String m_6940_(final T value) {
        return value.m_7912_();
    }
}
