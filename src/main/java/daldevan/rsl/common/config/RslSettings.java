package daldevan.rsl.common.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import daldevan.rsl.common.RslConstants;
import daldevan.rsl.common.block.BlockId;

/**
 * Persisted configuration for RSL (schema v3).
 *
 * <p>Mutable fields + a no-arg constructor keep this directly compatible with
 * Gson (de)serialization. Field initializers hold the baseline defaults so a
 * fresh {@code new RslSettings()} — and any config file that omits a field —
 * starts from those values.
 */
public final class RslSettings {

    public static final int DEFAULT_TRANSFORM_DELAY_SECONDS = 180;
    public static final int DEFAULT_MAX_AREA_VOLUME = 65536;
    public static final int DEFAULT_BLOCKS_PER_TICK = 8192;
    /**
     * Broadcast mode: "all" (default), "nearby" or "summary". Any other value
     * falls back to "all" in sanitize().
     */
    public static final String DEFAULT_BROADCAST_MODE = "all";
    public static final int DEFAULT_BROADCAST_RADIUS = 64;

    // Egg mode defaults.
    public static final double DEFAULT_EGG_CHANCE = 0.2;
    public static final int DEFAULT_EGG_MIN_RADIUS = 24;
    public static final int DEFAULT_EGG_MAX_RADIUS = 50;
    public static final int DEFAULT_EGG_VOLUME = 27;
    public static final int DEFAULT_EGG_MIN_DISTANCE = 16;

    public static final double DEFAULT_SOUND_VOLUME = 0.7;

    /**
     * sanitize resets this to CONFIG_VERSION whatever the file held.
     */
    public int configVersion = RslConstants.CONFIG_VERSION;
    public int transformDelaySeconds = DEFAULT_TRANSFORM_DELAY_SECONDS;
    public int maxAreaVolume = DEFAULT_MAX_AREA_VOLUME;
    /** Background-transform blocks per server tick. */
    public int blocksPerTick = DEFAULT_BLOCKS_PER_TICK;
    public String broadcastMode = DEFAULT_BROADCAST_MODE;
    public int broadcastRadius = DEFAULT_BROADCAST_RADIUS;
    public AreaSpec defaultArea = AreaSpec.defaultArea();
    /** Canonical {@code namespace:path} block ids. */
    public List<String> allowedBlocks = new ArrayList<>();
    /** The NBT pool of block templates. */
    public List<PoolEntry> nbtPool = new ArrayList<>();
    /** Cap on the volume of a container-transforming operation. */
    public static final int MAX_CONTAINER_AREA_VOLUME = 27;
    /** Pool access list (player grants). */
    public List<PoolAccessEntry> poolAccess = new ArrayList<>();

    /* ---------------- Egg mode ---------------- */

    /** Master switch for egg mode. */
    public boolean eggModeEnabled = false;
    /** Roll probability in (0, 1]. */
    public double eggChance = DEFAULT_EGG_CHANCE;
    /** Inclusive radius range. */
    public int eggMinRadius = DEFAULT_EGG_MIN_RADIUS;
    public int eggMaxRadius = DEFAULT_EGG_MAX_RADIUS;
    public int eggVolume = DEFAULT_EGG_VOLUME;
    public int eggMinDistance = DEFAULT_EGG_MIN_DISTANCE;
    /** Block ids egg mode rolls from. */
    public List<String> eggPool = new ArrayList<>();

    public boolean soundEnabled = true;
    public double soundVolume = DEFAULT_SOUND_VOLUME;

    /**
     * Deep copy: lists and entries are new objects, so edits to the copy never reach this
     * instance. Null nbtPool and poolAccess entries are dropped; nulls in allowedBlocks and
     * eggPool are kept.
     */
    public RslSettings copy() {
        RslSettings copy = new RslSettings();
        copy.configVersion = configVersion;
        copy.transformDelaySeconds = transformDelaySeconds;
        copy.maxAreaVolume = maxAreaVolume;
        copy.blocksPerTick = blocksPerTick;
        copy.broadcastMode = broadcastMode;
        copy.broadcastRadius = broadcastRadius;
        copy.defaultArea = defaultArea == null ? AreaSpec.defaultArea() : defaultArea.copy();
        copy.allowedBlocks = new ArrayList<>(allowedBlocks == null ? List.of() : allowedBlocks);
        copy.nbtPool = new ArrayList<>();
        if (nbtPool != null) {
            for (PoolEntry entry : nbtPool) {
                if (entry != null) {
                    copy.nbtPool.add(entry.copy());
                }
            }
        }
        copy.poolAccess = new ArrayList<>();
        if (poolAccess != null) {
            for (PoolAccessEntry entry : poolAccess) {
                if (entry != null) {
                    copy.poolAccess.add(entry.copy());
                }
            }
        }
        copy.eggModeEnabled = eggModeEnabled;
        copy.eggChance = eggChance;
        copy.eggMinRadius = eggMinRadius;
        copy.eggMaxRadius = eggMaxRadius;
        copy.eggVolume = eggVolume;
        copy.eggMinDistance = eggMinDistance;
        copy.eggPool = new ArrayList<>(eggPool == null ? List.of() : eggPool);
        copy.soundEnabled = soundEnabled;
        copy.soundVolume = soundVolume;
        return copy;
    }

    /**
     * Clamps numeric fields into their valid ranges, normalizes the block-id
     * lists and derived defaults, and pins the schema version. Safe to call
     * repeatedly.
     */
    public void sanitize() {
        configVersion = RslConstants.CONFIG_VERSION;
        // The upper bound of 86400 seconds is 24 hours. Zero and negatives become 1.
        transformDelaySeconds = clamp(transformDelaySeconds, 1, 86400);
        maxAreaVolume = clamp(maxAreaVolume, 1, 4_000_000);
        // Floor of 256: a configured 100 becomes 256.
        blocksPerTick = clamp(blocksPerTick, 256, 1_048_576);
        broadcastRadius = clamp(broadcastRadius, 1, 512);
        // Trimmed and lowercased, so " Nearby " becomes "nearby". Null or unknown values become
        // "all".
        String mode = broadcastMode == null ? "" : broadcastMode.trim().toLowerCase(Locale.ROOT);
        if (!mode.equals("all")
            && !mode.equals("nearby")
            && !mode.equals("summary")) {
            mode = DEFAULT_BROADCAST_MODE;
        }
        broadcastMode = mode;
        if (defaultArea == null) {
            defaultArea = AreaSpec.defaultArea();
        } else {
            defaultArea = defaultArea.normalized();
            if (defaultArea.name == null || defaultArea.name.trim().isEmpty()) {
                defaultArea.name = "default";
            }
        }
        allowedBlocks = normalizeIds(allowedBlocks);
        nbtPool = normalizeEntries(nbtPool);
        // Sanitized in place. A null poolAccess stays null.
        PoolAccess.sanitize(poolAccess);

        // Egg mode: clamped ranges. A non-positive chance, radius, volume or
        // distance means "unset" and takes the default.
        eggChance = clampDouble(eggChance, 0.0, 1.0);
        // Clamping runs first, so zero or a negative chance ends at 0.0 and then takes the default
        // 0.2.
        if (eggChance <= 0.0) eggChance = DEFAULT_EGG_CHANCE;
        eggMinRadius = clampOr(eggMinRadius, 1, 256, DEFAULT_EGG_MIN_RADIUS);
        // Runs after eggMinRadius so the lower bound is the sanitized minimum: min 60 with max 40
        // gives max 60. A non-positive max takes the default 50, raised to the minimum if below it.
        eggMaxRadius = Math.max(eggMinRadius, clampOr(eggMaxRadius, eggMinRadius, 512, DEFAULT_EGG_MAX_RADIUS));
        eggVolume = clampOr(eggVolume, 1, 4096, DEFAULT_EGG_VOLUME);
        eggMinDistance = clampOr(eggMinDistance, 1, 256, DEFAULT_EGG_MIN_DISTANCE);
        eggPool = normalizeIds(eggPool);

        // Zero is a valid volume here and is kept, unlike eggChance.
        soundVolume = clampDouble(soundVolume, 0.0, 1.0);
    }

    /** Normalize+dedup preserving first-seen order; drops blank ids. */
    private static List<String> normalizeIds(List<String> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        List<String> cleaned = new ArrayList<>(source.size());
        Set<String> seen = new HashSet<>();
        for (String raw : source) {
            if (raw == null || raw.trim().isEmpty()) {
                continue;
            }
            // A null result marks an id that could not be resolved.
            String normalized = BlockId.normalize(raw);
            // Keep an unresolvable id as a trimmed token rather than dropping it.
            String key = normalized != null ? normalized : raw.trim().toLowerCase(Locale.ROOT);
            // Unresolved ids dedupe case-insensitively but keep their first-seen spelling: "Foo"
            // then "foo" keeps "Foo".
            if (seen.add(key)) {
                cleaned.add(normalized != null ? normalized : raw.trim());
            }
        }
        return cleaned;
    }

    /**
     * Normalize+dedup the pool by exact template identity (id/state/nbt).
     * Drops entries with no resolvable id.
     */
    private static List<PoolEntry> normalizeEntries(List<PoolEntry> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        List<PoolEntry> cleaned = new ArrayList<>(source.size());
        Set<String> seen = new HashSet<>();
        for (PoolEntry raw : source) {
            if (raw == null) {
                continue;
            }
            String id = BlockId.normalize(raw.id);
            if (id == null) {
                continue;
            }
            String state = raw.state == null ? "" : raw.state.trim();
            // A state that does not begin with the id is replaced by the bare id. For example, id
            // minecraft:stone with state minecraft:dirt becomes minecraft:stone.
            if (state.isEmpty() || !state.startsWith(id)) {
                state = id;
            }
            String nbt = raw.nbt == null ? "" : raw.nbt.trim();
            if (!nbt.isEmpty() && !PoolEntry.isValidBase64(nbt)) {
                // Oversized/invalid NBT: keep the plain state but drop the
                // block-entity payload rather than reject the whole entry.
                nbt = "";
            }
            PoolEntry entry = new PoolEntry(id, state, nbt);
            // Dedup runs on the normalized values, so entries differing only in whitespace or id
            // spelling collapse into one.
            if (seen.add(entry.key())) {
                cleaned.add(entry);
            }
        }
        return cleaned;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Treat a non-positive value as "unset" -> {@code fallback}, else clamp. */
    private static int clampOr(int value, int min, int max, int fallback) {
        // Zero also counts as unset, even where min is 1.
        if (value <= 0) {
            return fallback;
        }
        return clamp(value, min, max);
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
