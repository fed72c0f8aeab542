/*
 * Stand-in of the Minecraft client button (net.minecraft.client.gui.components), written from the
 * mod's call sites: Button.m_253074_ (builder), Builder.m_252987_ (bounds), Builder.m_253136_
 * (build) and the OnPress lambda. A click or Enter/Space while focused calls onPress().
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            onPress();
            return true;
        }
        return false;
    }

    /**
     * Nothing is drawn here: unlike the game's button, which paints its background and label, this
     * stub only records one line, adding inactive for a disabled button.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.record("button " + x + " " + y + " \"" + getMessage().getString() + "\""
                + (f_93623_ ? "" : " inactive"));
    }

    @Override
    public String kind() {
        return "button";
    }
}
