/*
 * Reads, migrates, repairs and writes the JSON settings and state files in a config directory, and
 * the areas file inside a save directory. load is the full startup path: it parses settings,
 * migrates old versions with a backup, moves corrupt files aside, fills missing pieces with
 * defaults and rewrites whatever changed; reloadSettings only reads. Every save sanitizes a copy
 * and goes through writeJson's temp-file-then-move step.
 */
package daldevan.rsl.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import daldevan.rsl.common.RslConstants;
import daldevan.rsl.common.block.DefaultBlocks;

/**
 * Loads and saves RSL settings, state, and per-save areas.
 */
public final class ConfigCodec {
    /**
     * Second-resolution stamp for backup names, so two backups with one prefix in the same second
     * share a name.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private final Path configDir;
    private final Gson gson;

    public ConfigCodec(Path configDir) {
        this.configDir = configDir;
        // With HTML escaping off, characters such as <, > and = are written literally rather than
        // as unicode escapes.
        this.gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    public Path settingsPath() {
        return configDir.resolve(RslConstants.SETTINGS_FILE);
    }

    public Path statePath() {
        return configDir.resolve(RslConstants.STATE_FILE);
    }

    /**
     * Areas live inside a world save directory, not in the config directory.
     */
    public Path areasPath(Path saveDir) {
        return saveDir.resolve(RslConstants.AREAS_FILE);
    }

    public LoadResult load() throws IOException {
        Files.createDirectories(configDir);
        List<String> warnings = new ArrayList<>();
        RslSettings settings = null;
        RslState state = new RslState();
        List<AreaSpec> legacySaveAreas = new ArrayList<>();
        // migrated, writeSettings and writeState collect the reasons to rewrite files at the end,
        // so each file is written at most once per load.
        boolean migrated = false;
        boolean writeSettings = false;
        boolean writeState = false;

        Path settingsPath = settingsPath();
        JsonObject root = null;
        if (Files.exists(settingsPath)) {
            try {
                root = JsonParser.parseString(Files.readString(settingsPath, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                // A file that is not a JSON object is moved aside, so root stays null and defaults
                // are used; both files get rewritten.
                Path backup = moveToBackup(settingsPath, "randomskyblockisland.corrupt-");
                warnings.add("Settings file was corrupt; backed up to " + backup.getFileName());
                writeSettings = true;
                writeState = true;
            }
        } else {
            writeSettings = true;
            writeState = true;
        }

        if (root == null) {
            settings = defaults();
        } else {
            // A missing or non-numeric configVersion counts as 0 and therefore always triggers
            // migration.
            int version = 0;
            if (root.has("configVersion") && root.get("configVersion").isJsonPrimitive()
                    && root.get("configVersion").getAsJsonPrimitive().isNumber()) {
                version = root.get("configVersion").getAsInt();
            }
            try {
                settings = gson.fromJson(root, RslSettings.class);
                if (settings == null) {
                    settings = defaults();
                }
                // An absent or null allowedBlocks falls back to the bundled defaults, while an
                // explicit array, even an empty one, is left for sanitize.
                if (!root.has("allowedBlocks") || root.get("allowedBlocks").isJsonNull()) {
                    settings.allowedBlocks = new ArrayList<>(DefaultBlocks.load());
                    writeSettings = true;
                }
                // The settings file is copied, not moved, before rewriting, so the backup holds
                // the pre-migration text.
                if (version < RslConstants.CONFIG_VERSION) {
                    migrated = true;
                    writeSettings = true;
                    writeState = true;
                    Path backup = backupV1(settingsPath);
                    warnings.add("Migrated config v" + version + " to v" + RslConstants.CONFIG_VERSION
                            + "; backup: " + backup.getFileName());
                    // Without defaultArea, the areas array is split: the first element becomes
                    // defaultArea and later non-null ones go to legacySaveAreas for the caller, so
                    // three entries give one default and two legacy areas.
                    if (!root.has("defaultArea") && root.has("areas")) {
                        AreaSpec[] oldAreas = gson.fromJson(root.get("areas"), AreaSpec[].class);
                        if (oldAreas != null && oldAreas.length > 0) {
                            settings.defaultArea = oldAreas[0];
                            for (int i = 1; i < oldAreas.length; i++) {
                                if (oldAreas[i] != null) {
                                    legacySaveAreas.add(oldAreas[i]);
                                }
                            }
                        }
                    } else if (root.has("defaultArea") && root.has("areas")) {
                        warnings.add("Legacy 'areas' field ignored because 'defaultArea' is present");
                    }
                    // The running flag and timer from the settings file seed the state, but a
                    // readable state file loaded below replaces them; a non-boolean or non-numeric
                    // value throws into the catch below.
                    if (root.has("isRunning")) {
                        state.isRunning = root.get("isRunning").getAsBoolean();
                    }
                    if (root.has("secondsRemaining")) {
                        state.secondsRemaining = root.get("secondsRemaining").getAsInt();
                    }
                }
            } catch (RuntimeException e) {
                Path backup = moveToBackup(settingsPath, "randomskyblockisland.corrupt-");
                warnings.add("Settings file could not be parsed (" + e.getMessage() + "); backed up to " + backup.getFileName());
                settings = defaults();
                writeSettings = true;
                writeState = true;
            }
        }

        // Sanitizing here means the state seeded from migration is sanitized even when no state
        // file exists to replace it.
        settings.sanitize();
        state.sanitize();

        Path statePath = statePath();
        if (Files.exists(statePath)) {
            try {
                // A null result, as for an empty file, keeps the seeded or default state.
                RslState loaded = gson.fromJson(Files.readString(statePath, StandardCharsets.UTF_8), RslState.class);
                if (loaded != null) {
                    state = loaded;
                    state.sanitize();
                }
            } catch (RuntimeException e) {
                Path backup = moveToBackup(statePath, "randomskyblockisland.state.corrupt-");
                warnings.add("State file was corrupt; backed up to " + backup.getFileName());
                writeState = true;
            }
        } else {
            writeState = true;
        }

        if (migrated || writeSettings) {
            saveSettings(settings);
        }
        if (migrated || writeState) {
            saveState(state);
        }

        LoadResult result = new LoadResult();
        result.settings = settings;
        result.state = state;
        result.legacySaveAreas = legacySaveAreas;
        result.migrated = migrated;
        result.warnings = warnings;
        return result;
    }

    /**
     * Reads the settings file again without migrating, backing up or writing anything; a missing
     * file yields defaults and a bad file becomes an IOException with the file left in place.
     */
    public RslSettings reloadSettings() throws IOException {
        Path path = settingsPath();
        if (!Files.exists(path)) {
            return defaults();
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            RslSettings settings = gson.fromJson(root, RslSettings.class);
            if (settings == null) {
                settings = defaults();
            }
            if (!root.has("allowedBlocks") || root.get("allowedBlocks").isJsonNull()) {
                settings.allowedBlocks = new ArrayList<>(DefaultBlocks.load());
            }
            settings.sanitize();
            return settings;
        } catch (RuntimeException e) {
            throw new IOException("Invalid settings file: " + e.getMessage(), e);
        }
    }

    /**
     * Sanitizes the result of copy() rather than the argument, then writes it through writeJson.
     */
    public void saveSettings(RslSettings settings) throws IOException {
        RslSettings copy = settings.copy();
        copy.sanitize();
        writeJson(settingsPath(), copy);
    }

    public void saveState(RslState state) throws IOException {
        RslState copy = state.copy();
        copy.sanitize();
        writeJson(statePath(), copy);
    }

    /**
     * A missing file gives an empty AreasFile with recovered false; an unreadable one is moved
     * aside within the save directory and replaced by an empty AreasFile with recovered true and a
     * message.
     */
    public AreasLoadResult loadAreas(Path saveDir) throws IOException {
        Path path = areasPath(saveDir);
        if (!Files.exists(path)) {
            return new AreasLoadResult(new AreasFile(), false, null);
        }
        try {
            AreasFile file = gson.fromJson(Files.readString(path, StandardCharsets.UTF_8), AreasFile.class);
            if (file == null) {
                file = new AreasFile();
            }
            file.sanitize();
            return new AreasLoadResult(file, false, null);
        } catch (RuntimeException e) {
            Path backup = moveToBackup(path, "rsl_areas.corrupt-");
            return new AreasLoadResult(new AreasFile(), true,
                    "Areas file was corrupt; backed up to " + backup.getFileName());
        }
    }

    public void saveAreas(Path saveDir, AreasFile areas) throws IOException {
        AreasFile copy = areas.copy();
        copy.sanitize();
        writeJson(areasPath(saveDir), copy);
    }

    /**
     * Fresh settings seeded with the bundled block list; a missing or invalid resource throws from
     * here unchecked.
     */
    private RslSettings defaults() {
        RslSettings settings = new RslSettings();
        settings.allowedBlocks = new ArrayList<>(DefaultBlocks.load());
        settings.sanitize();
        return settings;
    }

    /**
     * Uses the fixed backup name first and a timestamped one after that; without REPLACE_EXISTING,
     * Files.copy fails if the timestamped name also exists.
     */
    private Path backupV1(Path settingsPath) throws IOException {
        Path backup = configDir.resolve(RslConstants.BACKUP_FILE);
        if (Files.exists(backup)) {
            backup = configDir.resolve("randomskyblockisland.v1.bak." + timestamp() + ".json");
        }
        Files.copy(settingsPath, backup, StandardCopyOption.COPY_ATTRIBUTES);
        return backup;
    }

    /**
     * Moves the file next to itself, falling back to the config directory when it has no parent,
     * and overwrites an earlier backup with the same stamp.
     */
    private Path moveToBackup(Path source, String prefix) throws IOException {
        Path parent = source.getParent() != null ? source.getParent() : configDir;
        Path backup = parent.resolve(prefix + timestamp() + ".json");
        Files.move(source, backup, StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    /**
     * Writing to a .tmp sibling and then moving it over the target means readers see either the
     * old or the new content when the move is atomic; otherwise a plain replacing move is used.
     */
    private void writeJson(Path path, Object value) throws IOException {
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName().toString() + ".tmp");
        Files.writeString(tmp, gson.toJson(value) + System.lineSeparator(), StandardCharsets.UTF_8);
        try {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String timestamp() {
        return LocalDateTime.now().format(TIMESTAMP);
    }

    /**
     * Mutable result of load; warnings holds human-readable notes about backups and migration, and
     * stays empty when nothing happened.
     */
    public static final class LoadResult {
        public RslSettings settings;
        public RslState state;
        public List<AreaSpec> legacySaveAreas;
        public boolean migrated;
        public List<String> warnings;
    }

    public static final class AreasLoadResult {
        public final AreasFile areas;
        public final boolean recovered;
        public final String message;

        public AreasLoadResult(AreasFile areas, boolean recovered, String message) {
            this.areas = areas;
            this.recovered = recovered;
            this.message = message;
        }
    }
}
