/*
 * Stand-in of the Minecraft client widget base (net.minecraft.client.gui.components), written from
 * the mod's call sites: the public flags f_93623_ (active) and f_93624_ (visible), m_93666_
 * (setMessage) and m_257544_ (setTooltip). Host: getMessage, bounds, isMouseOver, mouseClicked (an
 * active, visible widget hit with the left button runs onClick), render (m_88315_) that draws only
 * visible widgets and the tooltip of a hovered one, kind()/text()/describe() for the console.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && inside(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        renderWidget(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && inside(mouseX, mouseY)) {
            graphics.record("tooltip " + mouseX + " " + mouseY + " \"" + tooltip.getMessage().getString() + "\"");
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Console: "button" or "editbox". */
    public abstract String kind();

    /** Console: the label of a button, the value of an edit box. */
    public String text() {
        return message.getString();
    }

    /** Console: e.g. {@code button "Start" active} or {@code editbox "180" inactive hidden}. */
    public String describe() {
        return kind() + " \"" + text() + "\"" + (f_93623_ ? " active" : " inactive")
                + (f_93624_ ? "" : " hidden") + (focused ? " focused" : "");
    }
}
