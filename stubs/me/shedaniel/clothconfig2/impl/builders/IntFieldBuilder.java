/*
 * Stand-in of the config-screen library's whole-number field builder
 * (me.shedaniel.clothconfig2.impl.builders), written from the mod's call sites: setDefaultValue,
 * setTooltip, setSaveConsumer, build.
 */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;

import net.minecraft.network.chat.Component;

public class IntFieldBuilder {
    private final Component fieldName;
    private final int value;
    private Integer defaultValue;
    private List<Component> tooltip = List.of();
    private Consumer<Integer> saveConsumer;

    public IntFieldBuilder(Component fieldName, int value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public IntFieldBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntFieldBuilder setTooltip(Component... tooltip) {
        this.tooltip = List.of(tooltip);
        return this;
    }

    public IntFieldBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * No setMin or setMax exists in this stub, so the entry is built without the bounds Cloth
     * Config's builder can pass.
     */
    public IntegerListEntry build() {
        return new IntegerListEntry(fieldName, value, defaultValue, saveConsumer, tooltip);
    }
}
