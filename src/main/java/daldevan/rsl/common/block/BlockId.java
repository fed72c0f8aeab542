/*
 * Validates and canonicalizes block ids into lowercase namespace:path form, returning null for
 * anything that fails, and offers helpers to split an id back into its parts.
 */
package daldevan.rsl.common.block;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Strict namespaced block ids: {@code namespace:path} lowercase.
 * Missing namespace is normalized to {@code minecraft:}.
 */
public final class BlockId {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");
    private static final int MAX_LENGTH = 128;

    private BlockId() {
    }

    /**
     * Returns normalized id, or null if invalid.
     */
    public static String normalize(String raw) {
        if (raw == null) {
            return null;
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return null;
        }
        // With no colon the whole value becomes the path under the minecraft namespace, so " Stone
        // " normalizes to minecraft:stone.
        String namespace = "minecraft";
        String path = value;
        int colon = value.indexOf(':');
        if (colon >= 0) {
            // A second colon is rejected, so a:b:c returns null; a leading or trailing colon
            // leaves an empty half and fails the check below.
            if (value.indexOf(':', colon + 1) >= 0) {
                return null;
            }
            namespace = value.substring(0, colon);
            path = value.substring(colon + 1);
        }
        if (namespace.isEmpty() || path.isEmpty()) {
            return null;
        }
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            return null;
        }
        String full = namespace + ':' + path;
        // The limit counts the full joined id, including an added minecraft: prefix.
        if (full.length() > MAX_LENGTH) {
            return null;
        }
        return full;
    }

    public static boolean isValidSyntax(String raw) {
        return normalize(raw) != null;
    }

    /**
     * For an id without a colon, path returns the whole string and namespace returns minecraft,
     * matching the default that normalize applies.
     */
    public static String path(String normalizedId) {
        if (normalizedId == null) {
            return "";
        }
        int colon = normalizedId.indexOf(':');
        return colon < 0 ? normalizedId : normalizedId.substring(colon + 1);
    }

    public static String namespace(String normalizedId) {
        if (normalizedId == null) {
            return "";
        }
        int colon = normalizedId.indexOf(':');
        return colon < 0 ? "minecraft" : normalizedId.substring(0, colon);
    }
}
