/*
 * Stand-in of the Minecraft client key binding (net.minecraft.client), written from the mod's call
 * sites in ClientKeybinds: the constructor and m_90859_ (consumeClick). Host: click() adds one
 * pending press, as a key press seen by the client does; getName(), getKeyCode(), getCategory().
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** consumeClick: true (and one press fewer) while presses are pending. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void click() {
        clickCount++;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Type getType() {
        return type;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getCategory() {
        return category;
    }
}
