/*
 * Validates dimension ids with the same character rules as block ids but returns the prefixed
 * string itself, and derives a translation key from a valid id.
 */
package daldevan.rsl.common.config;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Normalizes Minecraft dimension ids for areas config.
 */
public final class DimensionId {
    private static final int MAX_LENGTH = 128;
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private DimensionId() {
    }

    public static String normalize(String raw) {
        if (raw == null) {
            return null;
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return null;
        }
        int colon = value.indexOf(':');
        if (colon < 0) {
            // A bare path gets the minecraft namespace before the length check, so end becomes
            // minecraft:end.
            value = "minecraft:" + value;
        } else if (value.indexOf(':', colon + 1) >= 0) {
            return null;
        }
        if (value.length() > MAX_LENGTH) {
            return null;
        }
        int split = value.indexOf(':');
        String namespace = value.substring(0, split);
        String path = value.substring(split + 1);
        // A leading or trailing colon, as in :end or foo:, leaves one side empty and is rejected.
        if (namespace.isEmpty() || path.isEmpty()) {
            return null;
        }
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            return null;
        }
        return value;
    }

    public static boolean isValid(String raw) {
        return normalize(raw) != null;
    }

    /**
     * Splits the normalized id at its colon, so minecraft:the_nether gives
     * dimension.minecraft.the_nether; any invalid input maps to dimension.unknown.
     */
    public static String translationKey(String raw) {
        String id = normalize(raw);
        if (id == null) {
            return "dimension.unknown";
        }
        int split = id.indexOf(':');
        return "dimension." + id.substring(0, split) + "." + id.substring(split + 1);
    }
}
