/*
 * Builds a Cloth Config screen with one settings category holding a single integer field for the
 * transform delay, and returns to the given parent when closed.
 */
package daldevan.rsl.config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.common.config.RslSettings;

public class ModConfigScreen {
    /**
     * Each call makes a new screen seeded with the current delay read from ModConfig.
     */
    public static Screen create(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.m_237115_("rsl.config.title"));

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        ConfigCategory settings = builder.getOrCreateCategory(Component.m_237115_("rsl.config.category.settings"));

        // The default delay is the value restored by the reset button. The setter only receives the
        // typed value when the screen is saved.
        settings.addEntry(entryBuilder
                .startIntField(Component.m_237115_("rsl.config.transform_delay"), ModConfig.getTransformDelaySeconds())
                .setDefaultValue(RslSettings.DEFAULT_TRANSFORM_DELAY_SECONDS)
                .setTooltip(Component.m_237115_("rsl.config.transform_delay.tooltip"))
                .setSaveConsumer(ModConfig::setTransformDelaySeconds)
                .build());

        // Runs once for the whole screen rather than per field, after the field value has gone to
        // setTransformDelaySeconds, and then persists the settings through ModConfig.
        builder.setSavingRunnable(() -> {
            ModConfig.saveSettings();
            RandomSkyBlockIsland.LOGGER.info("Config saved");
        });

        return builder.build();
    }
}
