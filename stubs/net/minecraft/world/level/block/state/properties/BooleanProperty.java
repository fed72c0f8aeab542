/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a true/false property. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public final class BooleanProperty extends Property<Boolean> {
    /**
     * Minecraft lists true before false, but this stub lists false first.
     */
    private static final List<Boolean> VALUES = List.of(false, true);

    private BooleanProperty(final String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(final String name) {
        return new BooleanProperty(name);
    }

    @Override
    public Collection<Boolean> getPossibleValues() {
        return VALUES;
    }

    @Override
    public Optional<Boolean> m_6215_(final String text) {
        return "true".equals(text) || "false".equals(text) ? Optional.of(Boolean.valueOf(text)) : Optional.empty();
    }

    @Override
    public String m_6940_(final Boolean value) {
        return value.toString();
    }
}
