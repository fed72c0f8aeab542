package daldevan.rsl.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

/**
 * On-disk persistence for the per-context hidden-block whitelist with
 * corruption recovery.
 *
 * <p>{@link #load(Path, String)} keeps a pool per {@code contextKey}. Pools
 * live under {@link #DIRECTORY_NAME}/&lt;sha256(contextKey)&gt;.json; the
 * legacy {@link #FILE_NAME} single-file store is migrated into the context it
 * is first loaded for. {@link #listAll(Path)} enumerates every pool for the
 * management view.
 */
public final class HiddenBlocksFile {

    public static final String FILE_NAME = "rsl-hidden-blocks.json";
    public static final String DIRECTORY_NAME = "rsl-hidden-blocks";
    /** Prefix for corrupt-file backups; excluded from {@link #listAll}. */
    private static final String CORRUPT_PREFIX = "rsl-hidden-blocks.corrupt-";
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /** Max chars of a display name. */
    private static final int MAX_NAME_LENGTH = 32;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path path;
    /**
     * Null only for the global store from load(Path); it is written as the payload context on
     * save.
     */
    private final String contextKey;
    private HiddenBlocks blocks = new HiddenBlocks();
    private String name = "";
    /**
     * Reset at the start of every reload. Also set when a legacy migration hits a corrupt file.
     */
    private boolean loadError;

    private HiddenBlocksFile(Path path, String contextKey) {
        this.path = path;
        this.contextKey = contextKey;
    }

    /** Loads the single global whitelist (the legacy store). */
    public static HiddenBlocksFile load(Path configDir) {
        HiddenBlocksFile file = new HiddenBlocksFile(configDir.resolve(FILE_NAME), null);
        file.reload();
        return file;
    }

    /**
     * Loads the whitelist for {@code contextKey}. A missing pool starts empty
     * and is seeded from the legacy single-file store, so upgrading keeps the
     * hidden set.
     */
    public static HiddenBlocksFile load(Path configDir, String contextKey) {
        String context = normalizeContext(contextKey);
        HiddenBlocksFile file = new HiddenBlocksFile(contextPath(configDir, context), context);
        file.reload();
        // The legacy file is read but never moved or deleted. Any later context that still has no
        // pool file is seeded from it too.
        if (!Files.exists(file.path)) {
            // Seed from the legacy single-file store: whatever was hidden there
            // stays hidden in the first context loaded without its own pool.
            file.migrateLegacy(configDir.resolve(FILE_NAME));
        }
        return file;
    }

    /** The pool file path for {@code contextKey}, without loading it. */
    public static Path contextPath(Path configDir, String contextKey) {
        String context = normalizeContext(contextKey);
        // Hashing keeps arbitrary key characters out of file names. A null or blank key normalizes
        // to "unknown", which maps to 64 hex chars plus ".json".
        return configDir.resolve(DIRECTORY_NAME).resolve(hash(context) + ".json");
    }

    /**
     * Reloads the whitelist from disk. A missing file keeps the fresh empty
     * whitelist; a corrupt file is moved aside as a backup and an empty
     * whitelist is used. Returns false if a corrupt file was hit.
     */
    public boolean reload() {
        // State is cleared before reading, so a failed read never leaves the previous whitelist or
        // name in place.
        HiddenBlocks loaded = new HiddenBlocks();
        name = "";
        loadError = false;
        if (!Files.exists(path)) {
            blocks = loaded;
            return true;
        }
        try {
            // An empty file parses to null and loads as an empty whitelist without an error. Any
            // parse or I/O failure below counts as corrupt.
            Payload payload = read(path);
            if (payload != null && payload.hidden != null) {
                loaded.hideAll(payload.hidden);
            }
            if (payload != null && payload.name != null) {
                name = payload.name.trim();
            }
            blocks = loaded;
            return true;
        } catch (Exception exception) {
            // Moving the bad file aside keeps its contents from being overwritten by the next
            // save.
            backupCorrupt(path);
            blocks = loaded;
            loadError = true;
            return false;
        }
    }

    /** Writes the current whitelist atomically (temp file then move). */
    public boolean save() {
        try {
            // toAbsolutePath gives even a bare relative file name a parent directory to create.
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // The temp name ends in ".json.tmp", so the ".json" filter in listAll never lists a
            // leftover temp file.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Payload payload = new Payload();
            payload.context = contextKey;
            // An empty name is written as null, which Gson omits from the output by default.
            payload.name = name.isEmpty() ? null : name;
            payload.hidden = blocks.list();
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(payload, writer);
            }
            try {
                // Readers see either the old file or the new one, never a half-written file.
                // Filesystems without atomic rename fall back to a plain replace.
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    public HiddenBlocks blocks() {
        return blocks;
    }

    /**
     * Replaces this pool's whitelist AND display name from another RSL pool
     * file (import). The change is applied only after the import file has parsed
     * and the result has been persisted; if saving fails, the previous in-memory
     * state is restored and false is returned. Importing a file onto itself is
     * refused as a no-op.
     */
    public boolean importFrom(Path source) {
        if (source == null || !Files.exists(source)) {
            return false;
        }
        if (source.toAbsolutePath().equals(path.toAbsolutePath())) {
            return false;
        }
        try {
            Payload payload = read(source);
            // A file without a hidden list is rejected rather than clearing this pool.
            if (payload == null || payload.hidden == null) {
                return false;
            }
            // Rollback snapshot. blocks is swapped by reference and never mutated here, so the old
            // object stays intact.
            HiddenBlocks previousBlocks = blocks;
            String previousName = name;
            HiddenBlocks next = new HiddenBlocks();
            next.hideAll(payload.hidden);
            blocks = next;
            // setName trims and caps the imported name at 32 chars.
            setName(payload.name == null ? "" : payload.name);
            if (save()) {
                return true;
            }
            blocks = previousBlocks;
            name = previousName;
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Enumerates every saved pool (for the management view). Corrupt-file
     * backups and unreadable files are skipped; the result is newest-first by
     * file modification time. A missing or unlistable directory yields an
     * empty list.
     */
    public static List<PoolInfo> listAll(Path configDir) {
        Path directory = configDir.resolve(DIRECTORY_NAME);
        if (!Files.isDirectory(directory)) {
            return List.of();
        }
        List<PoolInfo> pools = new ArrayList<>();
        try (Stream<Path> files = Files.list(directory)) {
            files
                .filter(candidate -> candidate.getFileName().toString().endsWith(".json"))
                .filter(candidate -> !candidate.getFileName().toString().startsWith(CORRUPT_PREFIX))
                .forEach(candidate -> {
                    try {
                        Payload payload = read(candidate);
                        // An empty file is skipped, not listed as a pool with zero blocks.
                        if (payload == null) {
                            return;
                        }
                        int count = payload.hidden == null ? 0 : payload.hidden.size();
                        String context = payload.context == null ? "" : payload.context.trim();
                        String displayName = payload.name == null ? "" : payload.name.trim();
                        pools.add(new PoolInfo(
                            candidate,
                            context,
                            displayName,
                            count,
                            Files.getLastModifiedTime(candidate).toMillis()
                        ));
                    } catch (Exception ignored) {
                        // Unreadable pool — leave it off the management list.
                    }
                });
        } catch (IOException ignored) {
            return List.of();
        }
        // Newest first. Files with equal times keep their Files.list order, which is unspecified.
        pools.sort(Comparator.comparingLong(PoolInfo::modifiedAt).reversed());
        return pools;
    }

    /**
     * Summary of one saved pool for the management view: its context key (shown
     * when {@code name} is empty), optional user display name, hidden-block
     * count, file path and last-modified time.
     */
    public record PoolInfo(Path path, String contextKey, String name, int count, long modifiedAt) {
        public String displayName() {
            if (name != null && !name.isEmpty()) {
                return name;
            }
            // Fallback order is name, then context key, then the hashed file name for pools saved
            // without a context.
            return (contextKey == null || contextKey.isEmpty()) ? path.getFileName().toString() : contextKey;
        }
    }

    public Path path() {
        return path;
    }

    public String contextKey() {
        return contextKey;
    }

    /** Optional display name (may be empty). */
    public String name() {
        return name;
    }

    public boolean setName(String value) {
        // Returns true only on a real change. For example, "  abc " when the name is already "abc"
        // returns false.
        String next = value == null ? "" : value.trim();
        if (next.length() > MAX_NAME_LENGTH) {
            next = next.substring(0, MAX_NAME_LENGTH);
        }
        if (next.equals(name)) {
            return false;
        }
        name = next;
        return true;
    }

    /** True when the last load hit a corrupt file that had to be replaced. */
    public boolean hadLoadError() {
        return loadError;
    }

    /** Seeds a fresh pool from the legacy single-file store. */
    private void migrateLegacy(Path legacy) {
        if (legacy.equals(path) || !Files.exists(legacy)) {
            return;
        }
        try {
            Payload payload = read(legacy);
            if (payload == null || payload.hidden == null) {
                return;
            }
            HiddenBlocks seeded = new HiddenBlocks();
            seeded.hideAll(payload.hidden);
            // An empty legacy list writes no pool file, so the next load of this context tries
            // migration again.
            if (seeded.isEmpty()) {
                return;
            }
            blocks = seeded;
            // The save result is ignored. If it fails, the seeded set lives only in memory.
            save();
        } catch (Exception exception) {
            // Migration is best-effort: a corrupt legacy store is backed up
            // but does not block creating the fresh context pool.
            backupCorrupt(legacy);
            loadError = true;
        }
    }

    private static Payload read(Path source) throws IOException {
        try (Reader reader = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Payload.class);
        }
    }

    private static String normalizeContext(String contextKey) {
        if (contextKey == null) {
            // Null and blank keys share one pool under this name.
            return "unknown";
        }
        String value = contextKey.trim();
        return value.isEmpty() ? "unknown" : value;
    }

    /** Hex SHA-256 — collision-safe, filesystem-safe encoding of a context key. */
    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException exception) {
            // SHA-256 is guaranteed by all conforming JREs.
            throw new IllegalStateException("SHA-256 unavailable", exception);
        }
    }

    private void backupCorrupt(Path source) {
        if (!Files.exists(source)) {
            return;
        }
        Path parent = source.toAbsolutePath().getParent();
        // The backup goes next to the source: the pools directory for a pool, the config directory
        // for the legacy file.
        String backupName = CORRUPT_PREFIX + LocalDateTime.now().format(TIMESTAMP) + ".json";
        try {
            Files.move(source, parent == null ? source.resolveSibling(backupName) : parent.resolve(backupName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // Best-effort; a failed backup is ignored.
        }
    }

    private static final class Payload {
        /** The context key this pool was saved under. */
        private String context;
        /** Optional user display name. */
        private String name;
        private List<String> hidden;
    }
}
