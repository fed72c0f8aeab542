/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a named block-state property with a fixed set of values. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(final String name, final Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The allowed values, in order; the first is the usual default. */
    public abstract Collection<T> getPossibleValues();

    /** getValue(String): parses one serialized value, or empty. */
    public abstract Optional<T> m_6215_(String text);

    /** getName(T): the serialized name of a value ("north", "true", "7"). */
    public abstract String m_6940_(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + valueClass + ", values=" + getPossibleValues() + "}";
    }
}
