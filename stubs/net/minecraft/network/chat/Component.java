/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: chat text and its JSON form. */
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import net.minecraft.ChatFormatting;

public interface Component extends Message {
    /** getStyle */
    Style m_7383_();

    List<Component> getSiblings();

    /** The flattened text: literals, resolved translations (§2.11) and siblings. */
    @Override
    String getString();

    /** translatable(key) */
    static MutableComponent m_237115_(final String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable(key, args) */
    static MutableComponent m_237110_(final String key, final Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** literal */
    static MutableComponent m_237113_(final String text) {
        return new MutableComponent(text, null, null);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** Host: a Message as a component (brigadier errors). */
    static Component fromMessage(final Message message) {
        return message instanceof Component component ? component : m_237113_(message.getString());
    }

    /** The vanilla JSON text format: text / translate+with, color and format flags, extra. */
    final class Serializer {
        private static final ChatFormatting[] FLAGS = {ChatFormatting.BOLD, ChatFormatting.ITALIC,
            ChatFormatting.UNDERLINE, ChatFormatting.STRIKETHROUGH, ChatFormatting.OBFUSCATED};

        private Serializer() {
        }

        /** toJson */
        public static String m_130703_(final Component component) {
            return toJsonTree(component).toString();
        }

        /** fromJson(String): null for JSON null; malformed input throws. */
        public static MutableComponent m_130701_(final String json) {
            // JsonParser.parseString reads leniently and accepts unquoted names and single-quoted
            // strings; the host's fromJson reads strictly and rejects them.
            return m_130691_(JsonParser.parseString(json));
        }

        /** fromJson(JsonElement) */
        public static MutableComponent m_130691_(final JsonElement json) {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive()) {
                return Component.m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent first = null;
                for (final JsonElement element : json.getAsJsonArray()) {
                    final MutableComponent part = m_130691_(element);
                    if (first == null) {
                        first = part;
                    } else if (part != null) {
                        first.m_7220_(part);
                    }
                }
                if (first == null) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                return first;
            }
            final JsonObject obj = json.getAsJsonObject();
            final MutableComponent result;
            if (obj.has("text")) {
                result = Component.m_237113_(obj.get("text").getAsString());
            } else if (obj.has("translate")) {
                final String key = obj.get("translate").getAsString();
                if (obj.has("with")) {
                    final JsonArray with = obj.getAsJsonArray("with");
                    final Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        final JsonElement arg = with.get(i);
                        args[i] = arg.isJsonPrimitive() ? arg.getAsString() : m_130691_(arg);
                    }
                    result = Component.m_237110_(key, args);
                } else {
                    result = Component.m_237115_(key);
                }
            } else {
                // Objects with score, selector, keybind or nbt keys throw here, though the host
                // turns them into components.
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            // Only color and the five format flags are read; insertion, font, clickEvent and
            // hoverEvent, which the host reads, are dropped.
            Style style = Style.EMPTY;
            if (obj.has("color")) {
                final ChatFormatting color = colorFromJson(obj.get("color").getAsString());
                if (color != null) {
                    style = style.withColor(color);
                }
            }
            for (final ChatFormatting flag : FLAGS) {
                final String name = flagName(flag);
                if (obj.has(name)) {
                    style = style.withFlag(flag, obj.get(name).getAsBoolean());
                }
            }
            result.m_130948_(style);
            if (obj.has("extra")) {
                final JsonArray extra = obj.getAsJsonArray("extra");
                if (extra.isEmpty()) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                for (final JsonElement element : extra) {
                    final MutableComponent sibling = m_130691_(element);
                    if (sibling != null) {
                        result.m_7220_(sibling);
                    }
                }
            }
            return result;
        }

        /** Host: the JSON tree of a component. */
        public static JsonElement toJsonTree(final Component component) {
            final JsonObject obj = new JsonObject();
            if (component instanceof MutableComponent mutable && mutable.getTranslationKey() != null) {
                obj.addProperty("translate", mutable.getTranslationKey());
                final Object[] args = mutable.getArgs();
                if (args.length > 0) {
                    final JsonArray with = new JsonArray();
                    for (final Object arg : args) {
                        with.add(arg instanceof Component c ? toJsonTree(c) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    obj.add("with", with);
                }
            } else if (component instanceof MutableComponent mutable) {
                obj.addProperty("text", mutable.getLiteralText());
            } else {
                // A component of another class keeps only its flattened text, without style or
                // extra; the host writes out its contents, style and siblings.
                obj.addProperty("text", component.getString());
                return obj;
            }
            final Style style = component.m_7383_();
            if (style.getColor() != null) {
                obj.addProperty("color", style.getColor().getName());
            }
            for (final ChatFormatting flag : FLAGS) {
                final Boolean value = style.flag(flag);
                if (value != null) {
                    obj.addProperty(flagName(flag), value);
                }
            }
            if (!component.getSiblings().isEmpty()) {
                final JsonArray extra = new JsonArray();
                for (final Component sibling : component.getSiblings()) {
                    extra.add(toJsonTree(sibling));
                }
                obj.add("extra", extra);
            }
            return obj;
        }

        private static String flagName(final ChatFormatting flag) {
            return flag == ChatFormatting.UNDERLINE ? "underlined" : flag.getName();
        }

        /** A colour name, or "#RRGGBB" when it equals one of the named colours (other RGB colours are not modelled). */
        private static ChatFormatting colorFromJson(final String value) {
            if (value.startsWith("#")) {
                try {
                    final int rgb = Integer.parseInt(value.substring(1), 16);
                    for (final ChatFormatting f : ChatFormatting.values()) {
                        if (f.isColor() && f.getColor() == rgb) {
                            return f;
                        }
                    }
                } catch (final NumberFormatException e) {
                    throw new JsonParseException("Invalid color " + value);
                }
                return null;
            }
            final ChatFormatting named = ChatFormatting.getByName(value);
            return named != null && named.isColor() ? named : null;
        }
    }
}
