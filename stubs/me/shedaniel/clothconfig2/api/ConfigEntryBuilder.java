/*
 * Stand-in of the config-screen library's entry factory (me.shedaniel.clothconfig2.api), written
 * from the mod's call site startIntField.
 */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;

import net.minecraft.network.chat.Component;

public interface ConfigEntryBuilder {
    IntFieldBuilder startIntField(Component fieldName, int value);
}
