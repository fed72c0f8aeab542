/*
 * Stand-in of the Minecraft client widget tooltip (net.minecraft.client.gui.components), written
 * from the mod's call sites: Tooltip.m_257550_ (create). Host: getMessage().
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
