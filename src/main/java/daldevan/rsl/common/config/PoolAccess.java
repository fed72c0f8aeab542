package daldevan.rsl.common.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Pure authorization/structure helpers for pool access: each entry grants a
 * player either OWNER or EDITOR. Both roles may apply the pool (use it).
 *
 * <p>Stateless and dependency-free (no Minecraft classes).
 */
public final class PoolAccess {

    /** Max chars of an access-entry name snapshot. */
    private static final int MAX_NAME_LENGTH = 32;

    private PoolAccess() {
    }

    /** The entry for {@code uuid}, or {@code null} if absent or either argument is null. */
    public static PoolAccessEntry find(List<PoolAccessEntry> entries, UUID uuid) {
        if (entries == null || uuid == null) {
            return null;
        }
        String wanted = uuid.toString();
        for (PoolAccessEntry entry : entries) {
            // UUID.toString is lowercase. equalsIgnoreCase also matches stored uuids written in
            // upper case. An entry with a null uuid never matches.
            if (entry != null && wanted.equalsIgnoreCase(entry.uuid)) {
                return entry;
            }
        }
        return null;
    }

    public static boolean isOwner(List<PoolAccessEntry> entries, UUID uuid) {
        PoolAccessEntry entry = find(entries, uuid);
        return entry != null && entry.role == PoolAccessEntry.Role.OWNER;
    }

    public static boolean isEditor(List<PoolAccessEntry> entries, UUID uuid) {
        PoolAccessEntry entry = find(entries, uuid);
        return entry != null && entry.role == PoolAccessEntry.Role.EDITOR;
    }

    /** OWNER or EDITOR — i.e. may apply the pool. */
    public static boolean canUse(List<PoolAccessEntry> entries, UUID uuid) {
        return isOwner(entries, uuid) || isEditor(entries, uuid);
    }

    /**
     * Grants (or promotes to) {@code uuid}. An existing entry is never demoted:
     * granting OWNER to an EDITOR promotes; granting EDITOR to an existing
     * entry is a no-op. Returns whether the entry list changed.
     */
    public static boolean grant(List<PoolAccessEntry> entries, UUID uuid, String name, boolean owner) {
        if (entries == null || uuid == null) {
            return false;
        }
        String normalizedName = normalizeName(name);
        PoolAccessEntry existing = find(entries, uuid);
        if (existing == null) {
            // The canonical lowercase form, the same key that sanitize produces.
            PoolAccessEntry entry = new PoolAccessEntry(
                uuid.toString(),
                normalizedName,
                owner ? PoolAccessEntry.Role.OWNER : PoolAccessEntry.Role.EDITOR
            );
            entries.add(entry);
            return true;
        }
        // Only a promotion to OWNER refreshes the stored name. Re-granting EDITOR leaves both role
        // and name untouched.
        if (owner && existing.role != PoolAccessEntry.Role.OWNER) {
            existing.role = PoolAccessEntry.Role.OWNER;
            existing.name = normalizedName;
            return true;
        }
        return false;
    }

    /** Removes {@code uuid} (any role), along with null entries. Returns whether the list changed. */
    public static boolean revoke(List<PoolAccessEntry> entries, UUID uuid) {
        if (entries == null || uuid == null) {
            return false;
        }
        String wanted = uuid.toString();
        // Null entries and entries with a null uuid are removed too, so this can return true even
        // when uuid had no entry.
        return entries.removeIf(entry -> entry == null || entry.uuid == null
            || entry.uuid.equalsIgnoreCase(wanted));
    }

    /**
     * Sanitizes an on-disk entry list in place: drops entries with an invalid
     * UUID or missing role, trims and caps names, and collapses duplicate UUIDs
     * (the strongest role wins, so grants are never weakened).
     */
    public static void sanitize(List<PoolAccessEntry> entries) {
        if (entries == null) {
            return;
        }
        List<PoolAccessEntry> cleaned = new ArrayList<>(entries.size());
        Set<String> seen = new HashSet<>();
        for (PoolAccessEntry entry : entries) {
            if (entry == null || entry.uuid == null) {
                continue;
            }
            UUID uuid;
            try {
                // Parsing and then reformatting canonicalizes case, so uuids differing only in
                // case collapse into one entry.
                uuid = UUID.fromString(entry.uuid.trim());
            } catch (IllegalArgumentException invalid) {
                continue;
            }
            // A missing role is dropped rather than defaulted, so such an entry grants nothing.
            if (entry.role == null) {
                continue;
            }
            String key = uuid.toString();
            String name = normalizeName(entry.name);
            PoolAccessEntry existing = null;
            for (PoolAccessEntry candidate : cleaned) {
                if (key.equals(candidate.uuid)) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                // New objects: input entries are never mutated, and later duplicates update only
                // this copy.
                cleaned.add(new PoolAccessEntry(key, name, entry.role));
                seen.add(key);
                continue;
            }
            // Duplicate UUID: strongest role wins; a later name fills in when
            // the kept entry has none.
            if (entry.role == PoolAccessEntry.Role.OWNER) {
                existing.role = PoolAccessEntry.Role.OWNER;
                if (!name.isEmpty()) {
                    existing.name = name;
                }
            } else if (existing.name == null || existing.name.isEmpty()) {
                existing.name = name;
            }
        }
        // The caller's list is cleared and refilled in place, so anyone holding it sees the
        // cleaned result.
        entries.clear();
        entries.addAll(cleaned);
    }

    private static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        String value = name.trim();
        if (value.length() > MAX_NAME_LENGTH) {
            value = value.substring(0, MAX_NAME_LENGTH);
        }
        return value;
    }
}
