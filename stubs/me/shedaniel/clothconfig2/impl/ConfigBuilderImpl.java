/*
 * Stand-in of the config-screen library's builder implementation (me.shedaniel.clothconfig2.impl):
 * keeps the parent, title, categories (by key text, in insertion order) and saving runnable, and
 * builds a gui.ConfigScreen over them.
 */
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ConfigScreen;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Keeps the parent, title, categories and saving runnable set through the builder calls, and
 * build() passes a copy of the category list to a new ConfigScreen, so categories created after
 * build() are missing from that screen.
 */
public class ConfigBuilderImpl implements ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Screen parent;
    private Component title = Component.m_237113_("Config");
    private Runnable savingRunnable;

    @Override
    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        // This factory offers only whole-number fields through IntFieldBuilder's constructor,
        // while the library's entry builder has many field types.
        return IntFieldBuilder::new;
    }

    @Override
    public ConfigCategory getOrCreateCategory(Component key) {
        return categories.computeIfAbsent(key.getString(), k -> new Category(key));
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable runnable) {
        this.savingRunnable = runnable;
        return this;
    }

    @Override
    public Screen build() {
        return new ConfigScreen(title, parent, List.copyOf(categories.values()), savingRunnable);
    }

    private static final class Category implements ConfigCategory {
        private final Component key;
        private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

        Category(Component key) {
            this.key = key;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public ConfigCategory addEntry(AbstractConfigListEntry entry) {
            entries.add(entry);
            return this;
        }

        @Override
        public Component getCategoryKey() {
            return key;
        }

        @Override
        public List<AbstractConfigListEntry<?>> getEntries() {
            return Collections.unmodifiableList(entries);
        }
    }
}
