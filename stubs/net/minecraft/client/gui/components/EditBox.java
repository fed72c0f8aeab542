/*
 * Stand-in of the Minecraft client text field (net.minecraft.client.gui.components), written from
 * the mod's call sites: m_94199_ (setMaxLength), m_94144_ (setValue), m_94155_ (getValue), m_257771_
 * (setHint), m_94151_ (setResponder), m_94153_ (setFilter). A new box holds "", max length 32 and a
 * filter accepting anything. setValue ignores a value the filter rejects, else truncates it to the
 * max length, moves the cursor to the end and fires the responder; setMaxLength truncates the value
 * (firing the responder) when it is longer. Typing (charTyped, focused and active only) inserts at
 * the cursor within the max length when the filter accepts the result; keyPressed handles
 * Backspace, Delete, Left, Right, Home and End. Host: deleteAll() empties it as a user would.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int max) {
        this.maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public int getCursor() {
        return cursor;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean editable() {
        return f_93623_ && f_93624_ && isFocused();
    }

    /** Replaces value with the candidate when the filter accepts it. */
    private boolean tryChange(String candidate, int newCursor) {
        if (!filter.test(candidate)) {
            return false;
        }
        value = candidate;
        cursor = newCursor;
        changed();
        return true;
    }

    private static boolean allowedChar(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    public void insertText(String text) {
        final StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (allowedChar(c)) {
                allowed.append(c);
            }
        }
        final int room = maxLength - value.length();
        if (room <= 0 || allowed.length() == 0) {
            return;
        }
        final String insert = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        tryChange(value.substring(0, cursor) + insert + value.substring(cursor), cursor + insert.length());
    }

    public void deleteAll() {
        tryChange("", 0);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!editable()) {
            return false;
        }
        if (allowedChar(codePoint)) {
            insertText(String.valueOf(codePoint));
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !isFocused()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (f_93623_ && cursor > 0) {
                    tryChange(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case 261 -> {
                if (f_93623_ && cursor < value.length()) {
                    tryChange(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A left click inside focuses the box and puts the cursor at the clicked character. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!f_93624_ || button != 0 || !inside(mouseX, mouseY)) {
            return false;
        }
        setFocused(true);
        final int chars = (int) ((mouseX - x - 4) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), chars));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String line = "editbox " + x + " " + y + " \"" + font.m_92834_(value, width - 8) + "\"";
        if (value.isEmpty() && hint != null) {
            line += " hint \"" + hint.getString() + "\"";
        }
        graphics.record(line + (f_93623_ ? "" : " inactive"));
    }

    @Override
    public String kind() {
        return "editbox";
    }

    @Override
    public String text() {
        return value;
    }
}
