/*
 * Stand-in of the config-screen library's category (me.shedaniel.clothconfig2.api), written from the
 * mod's call site addEntry. Host: getCategoryKey(), getEntries().
 */
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface ConfigCategory {
    @SuppressWarnings("rawtypes")
    ConfigCategory addEntry(AbstractConfigListEntry entry);

    Component getCategoryKey();

    List<AbstractConfigListEntry<?>> getEntries();
}
