/*
 * Stand-in of the Minecraft client screen base (net.minecraft.client.gui.screens), written from the
 * mod's call sites and overrides: title, minecraft, width, height, font; m_7856_ (init, protected),
 * m_88315_ (render), m_7379_ (onClose), m_7861_ (removed), m_7043_ (isPauseScreen), m_7933_
 * (keyPressed), m_6375_ (mouseClicked), m_6050_ (mouseScrolled, 3 args), m_7979_ (mouseDragged),
 * m_142416_ (addRenderableWidget), m_280273_ (renderBackground, 1 arg), m_264313_ (setInitialFocus).
 * Defaults: render draws every added widget (invisible ones draw nothing); Escape closes when
 * shouldCloseOnEsc(); other keys and typed characters go to the focused child; a click goes to the
 * first child (in add order) that takes it, which becomes focused (a left click starts a drag);
 * scrolling goes to the child under the cursor; dragging to the focused child while a left-button
 * drag is on. Host: init(Minecraft,int,int), shouldCloseOnEsc(), children(),
 * renderables(), getTitle(), setFocused/getFocused, charTyped, mouseReleased, type, widgetLines.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** Called on every open (and would be on resize): sets the context, drops the widgets, runs m_7856_. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.children.clear();
        this.renderables.clear();
        this.focused = null;
        this.dragging = false;
        m_7856_();
    }

    protected void m_7856_() {
    }

    /** Called by setScreen on the screen being replaced, whether or not it closed itself. */
    public void m_7861_() {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public List<Renderable> renderables() {
        return Collections.unmodifiableList(renderables);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragging = false;
        }
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    protected void m_264313_(GuiEventListener listener) {
        setFocused(listener);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /**
     * Console "type": focuses child index; an edit box is emptied as a user would, then each
     * character goes through charTyped (so its filter and max length apply and its responder
     * fires). Returns false when the child is not an edit box.
     */
    public boolean type(int index, String text) {
        final GuiEventListener child = children.get(index);
        if (!(child instanceof EditBox box)) {
            return false;
        }
        setFocused(box);
        box.deleteAll();
        for (char c : text.toCharArray()) {
            charTyped(c, 0);
        }
        return true;
    }

    /** Console: one line per child, "<index> <kind> "<text or value>" active|inactive [hidden] [focused]". */
    public List<String> widgetLines() {
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            final GuiEventListener child = children.get(i);
            lines.add(i + " " + (child instanceof AbstractWidget w ? w.describe() : child.getClass().getSimpleName()));
        }
        return lines;
    }
}
