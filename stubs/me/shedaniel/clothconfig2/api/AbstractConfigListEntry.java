/*
 * Stand-in of the config-screen library's entry base (me.shedaniel.clothconfig2.api): the name, the
 * current and default values, the tooltip and the save consumer. The screen edits an entry as text:
 * format() gives the text shown, parse() turns typed text back into a value (IllegalArgumentException
 * with a readable message when it cannot), save() hands the value to the save consumer.
 */
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private final List<Component> tooltip;
    private T value;

    protected AbstractConfigListEntry(Component fieldName, T value, T defaultValue,
                                      Consumer<T> saveConsumer, List<Component> tooltip) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = List.copyOf(tooltip);
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public List<Component> getTooltip() {
        return tooltip;
    }

    public String format(T v) {
        return String.valueOf(v);
    }

    public abstract T parse(String text);

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
