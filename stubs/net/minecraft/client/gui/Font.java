/*
 * Stand-in of the Minecraft client font (net.minecraft.client.gui), written from the mod's call
 * sites: m_92834_ (plainSubstrByWidth). Width model: every character is 6 px wide. Host: width().
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest prefix of text whose width is at most maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        final int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
