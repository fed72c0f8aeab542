/*
 * Stand-in of the config-screen library's whole-number entry (me.shedaniel.clothconfig2.gui.entries),
 * the result of IntFieldBuilder.build(). Typed text must be a whole number (surrounding blanks
 * allowed).
 */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class IntegerListEntry extends AbstractConfigListEntry<Integer> {
    public IntegerListEntry(Component fieldName, int value, Integer defaultValue,
                            Consumer<Integer> saveConsumer, List<Component> tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
    }

    @Override
    public Integer parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("\"" + text + "\" is not a whole number");
        }
    }
}
