/*
 * Stand-in of the Minecraft client drawable type (net.minecraft.client.gui.components): anything a
 * screen draws in its render pass (m_88315_).
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
