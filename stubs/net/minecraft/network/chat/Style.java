/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an immutable text style (colour and flags). */
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    /**
     * Only the colour and the five flags are kept, and the colour is a ChatFormatting rather than
     * the host's TextColor; the host's Style also holds click and hover events, an insertion and a
     * font.
     */
    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(final ChatFormatting color, final Boolean bold, final Boolean italic, final Boolean underlined,
            final Boolean strikethrough, final Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** The colour (a colour ChatFormatting), or null. */
    public ChatFormatting getColor() {
        return color;
    }

    /** The flag as set (null when unset); used by the JSON serializer. */
    Boolean flag(final ChatFormatting format) {
        return switch (format) {
            case BOLD -> bold;
            case ITALIC -> italic;
            case UNDERLINE -> underlined;
            case STRIKETHROUGH -> strikethrough;
            case OBFUSCATED -> obfuscated;
            default -> null;
        };
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    public Style withColor(final ChatFormatting newColor) {
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** A copy with one flag set (null clears it). */
    public Style withFlag(final ChatFormatting format, final Boolean value) {
        return switch (format) {
            case BOLD -> new Style(color, value, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, value, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, value, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, value, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, value);
            default -> this;
        };
    }

    /** A colour replaces the colour, a format sets its flag, RESET gives the empty style. */
    public Style applyFormat(final ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        return format.isColor() ? withColor(format) : withFlag(format, true);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Style s && color == s.color && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : color.getName()) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
