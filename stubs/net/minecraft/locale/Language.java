/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the translation table (en_us). */
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The mod's /assets/rsl/lang/en_us.json (read once from the class path; absent means keys stay raw), plus a
 * stand-in of the vanilla language file: the few vanilla keys the stand-in host itself uses, and any
 * block.minecraft.PATH / item.minecraft.PATH key named by title-casing PATH (oak_log gives "Oak Log").
 */
public final class Language {
    private static final String MOD_FILE = "/assets/rsl/lang/en_us.json";
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language() {
        table.put("command.failed", "An unexpected error occurred trying to execute that command");
        table.put("command.unknown.command", "Unknown or incomplete command, see below for error");
        table.put("permissions.requires.player", "A player is required to run this command here");
        table.put("argument.entity.notfound.player", "No player was found");
        table.put("argument.entity.invalid", "Invalid name or UUID");
        table.put("argument.entity.selector.unknown", "Unknown selector type '%s'");
        table.put("chat.type.admin", "[%s: %s]");
        table.put("block.minecraft.air", "Air");
        try (InputStream in = Language.class.getResourceAsStream(MOD_FILE)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    final JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                    for (final Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (final Exception e) {
            throw new IllegalStateException("Cannot read " + MOD_FILE, e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public boolean has(final String key) {
        return table.containsKey(key) || vanillaName(key) != null;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(final String key) {
        final String value = table.get(key);
        if (value != null) {
            return value;
        }
        final String vanilla = vanillaName(key);
        return vanilla != null ? vanilla : key;
    }

    private static String vanillaName(final String key) {
        final String path;
        if (key.startsWith("block.minecraft.")) {
            path = key.substring("block.minecraft.".length());
        } else if (key.startsWith("item.minecraft.")) {
            path = key.substring("item.minecraft.".length());
        } else {
            return null;
        }
        if (path.isEmpty() || path.contains(".")) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        for (final String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }
}
