/*
 * Stand-in of the config-screen library's builder (me.shedaniel.clothconfig2.api), written from the
 * mod's call sites in ModConfigScreen: create, setParentScreen, setTitle, entryBuilder,
 * getOrCreateCategory, setSavingRunnable and build (a working screen, see gui.ConfigScreen).
 */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.ConfigBuilderImpl;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public interface ConfigBuilder {
    static ConfigBuilder create() {
        return new ConfigBuilderImpl();
    }

    ConfigBuilder setParentScreen(Screen parent);

    ConfigBuilder setTitle(Component title);

    ConfigEntryBuilder entryBuilder();

    /** The same key (by its text) gives the same category; categories keep insertion order. */
    ConfigCategory getOrCreateCategory(Component key);

    /** Runs after every entry's save consumer when the screen saves. */
    ConfigBuilder setSavingRunnable(Runnable runnable);

    Screen build();
}
