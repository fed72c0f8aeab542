/*
 * Stand-in of the Minecraft client input constants (com.mojang.blaze3d.platform), written from the
 * mod's call sites: InputConstants.Type.KEYSYM for the KeyMapping constructor. keyCode(String) is a
 * host helper that turns a console key name into its key code.
 */
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;

public final class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("escape", 256), Map.entry("esc", 256),
            Map.entry("enter", 257), Map.entry("return", 257),
            Map.entry("tab", 258), Map.entry("backspace", 259),
            Map.entry("insert", 260), Map.entry("delete", 261),
            Map.entry("right", 262), Map.entry("left", 263),
            Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("home", 268), Map.entry("end", 269),
            Map.entry("space", 32), Map.entry("kp_enter", 335));

    private InputConstants() {
    }

    /**
     * Key code of a key name: the names above (case-insensitive), or one letter, digit or
     * punctuation character (its upper-case character code, e.g. "b" -> 66, "0" -> 48).
     * Returns -1 for an unknown name.
     */
    public static int keyCode(String name) {
        final Integer named = NAMED.get(name.toLowerCase(Locale.ROOT));
        if (named != null) {
            return named;
        }
        if (name.length() == 1) {
            final char c = Character.toUpperCase(name.charAt(0));
            if (c > 32 && c < 97) {
                return c;
            }
        }
        return -1;
    }
}
