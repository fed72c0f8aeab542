/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: one of a block's states (canonical instances). */
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made only by Block, once per combination of values. */
    public BlockState(final Block owner, final Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    /** isAir */
    public boolean m_60795_() {
        return owner.isAir();
    }

    /** getValues: unmodifiable, in the block's property order; empty for property-less blocks. */
    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    /** getProperties */
    public Collection<Property<?>> m_61147_() {
        return owner.getProperties();
    }

    /** setValue: the state with one value changed; unknown property or value throws IllegalArgumentException. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(final Property<T> property, final V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        final Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.findState(changed);
    }

    /** Host getValue(property); unknown property throws IllegalArgumentException. */
    public <T extends Comparable<T>> T getValue(final Property<T> property) {
        final Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    /** "minecraft:chest[facing=north,type=single,waterlogged=false]" (serialized names, block property order). */
    @Override
    public String toString() {
        if (values.isEmpty()) {
            return owner.getId().toString();
        }
        final StringJoiner joiner = new StringJoiner(",", "[", "]");
        values.forEach((property, value) -> joiner.add(property.m_61708_() + "=" + nameOf(property, value)));
        return owner.getId() + joiner.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(final Property<T> property, final Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
