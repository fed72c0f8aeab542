/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a literal or translatable text with a style and siblings. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /** Host internal: a literal (key null) or a translatable (text null). */
    MutableComponent(final String text, final String key, final Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    /** append */
    public MutableComponent m_7220_(final Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(final String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(final ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** setStyle */
    public MutableComponent m_130948_(final Style newStyle) {
        // A null style becomes the empty style here; the host's setStyle stores the argument as
        // given.
        style = newStyle == null ? Style.EMPTY : newStyle;
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        // The host's getSiblings hands out the component's own mutable list; this stub returns an
        // unmodifiable view, so adding to it throws here.
        return Collections.unmodifiableList(siblings);
    }

    /** The literal text, or null for a translatable. */
    public String getLiteralText() {
        return text;
    }

    /** The translation key, or null for a literal. */
    public String getTranslationKey() {
        return key;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /** This component alone, without siblings: the literal, or the resolved translation. */
    public String getContentsString() {
        if (key == null) {
            return text;
        }
        return format(Language.getInstance().getOrDefault(key), args);
    }

    @Override
    public String getString() {
        final StringBuilder out = new StringBuilder(getContentsString());
        for (final Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills %s and %n$s (and %%) from the args; a malformed template or a missing arg gives the template unchanged. */
    static String format(final String template, final Object[] args) {
        final StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < template.length()) {
            final char c = template.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 >= template.length()) {
                return template;
            }
            final char d = template.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                if (next >= args.length) {
                    return template;
                }
                out.append(argString(args[next++]));
                i += 2;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < template.length() && Character.isDigit(template.charAt(j))) {
                    j++;
                }
                if (j + 1 >= template.length() || template.charAt(j) != '$' || template.charAt(j + 1) != 's') {
                    return template;
                }
                final int index = Integer.parseInt(template.substring(i + 1, j)) - 1;
                if (index < 0 || index >= args.length) {
                    return template;
                }
                out.append(argString(args[index]));
                i = j + 2;
            } else {
                return template;
            }
        }
        return out.toString();
    }

    private static String argString(final Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    /** The flattened text (what a player reads). */
    @Override
    public String toString() {
        return getString();
    }
}
