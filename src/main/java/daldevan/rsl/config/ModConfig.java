package daldevan.rsl.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.common.block.BlockId;
import daldevan.rsl.common.block.DefaultBlocks;
import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.config.AreasFile;
import daldevan.rsl.common.config.BlockMutationResult;
import daldevan.rsl.common.config.ConfigCodec;
import daldevan.rsl.common.config.DimensionId;
import daldevan.rsl.common.config.PoolAccess;
import daldevan.rsl.common.config.PoolAccessEntry;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.common.config.PoolMutationResult;
import daldevan.rsl.common.config.RslSettings;
import daldevan.rsl.common.config.RslState;
import daldevan.rsl.game.BlockStateCodec;

/**
 * Facade over managed settings, runtime state and per-save areas.
 *
 * <p>Persisting mutations return whether the write succeeded and roll the
 * in-memory values back when it did not. Mutations that would leave a running
 * island without any usable pool entry are rejected.
 *
 * <h3>Save-scoped areas</h3>
 * The runtime default area ({@code worldDefaultArea}) is seeded from
 * {@link RslSettings#defaultArea} when a save directory is bound and may be
 * replaced by a valid default stored in the save's areas file. Extra areas
 * defined by the operator live in {@link #saveAreas} and are loaded from the
 * save directory by {@link #loadSaveAreas}.
 */
public final class ModConfig {
    private static final int GAME_PERMISSION_LEVEL = 4;

    /** Cap on pool entries. */
    private static final int MAX_POOL_SIZE = 4096;

    private static ConfigCodec codec;

    private static RslSettings settings = new RslSettings();
    private static RslState state = new RslState();

    /** Runtime default area for the current save. */
    private static AreaSpec worldDefaultArea = AreaSpec.defaultArea();

    /** True once the current save's areas have been loaded. */
    private static boolean worldLoaded;

    /**
     * Normalized dimension whose players/blocks the running event loop owns, or
     * {@code null} when none is set.
     */
    private static String activeDimension;

    /** Per-save areas. */
    private static final List<AreaSpec> saveAreas = new ArrayList<>();

    private static final List<String> allowedBlockIds = new ArrayList<>();
    private static final List<Block> allowedBlocks = new ArrayList<>();

    /**
     * Validated entries from {@link RslSettings#nbtPool}, with block state and NBT
     * re-encoded and duplicates by key dropped.
     */
    private static final List<PoolEntry> nbtEntries = new ArrayList<>();
    private static final List<String> invalidBlockIds = new ArrayList<>();

    /** Legacy per-save areas awaiting merge in {@link #loadSaveAreas}. */
    private static List<AreaSpec> pendingLegacyAreas = new ArrayList<>();

    private static Path saveDir;
    private static boolean loaded;

    private ModConfig() {}

    // ------------------------------------------------------------------
    // Load / persistence
    // ------------------------------------------------------------------

    public static void loadConfig() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        // The codec is assigned before loading, so it stays set even when the load throws. Later
        // mutations still persist through it.
        codec = new ConfigCodec(configDir);
        try {
            ConfigCodec.LoadResult result = codec.load();
            settings = result.settings;
            state = result.state;

            // Runtime default starts from the configured initial default.
            worldDefaultArea = settings.defaultArea == null ? AreaSpec.defaultArea()
                    : settings.defaultArea.copy();
            worldLoaded = false;
            activeDimension = null;

            // Legacy per-save areas wait here until loadSaveAreas merges them.
            pendingLegacyAreas = new ArrayList<>(result.legacySaveAreas);

            for (String msg : result.warnings) RandomSkyBlockIsland.LOGGER.warn("[RSL] {}", msg);
            refreshBlockPool();
            refreshEggPool();
            refreshNbtEntries();
            loaded = true;
            RandomSkyBlockIsland.LOGGER.info(
                    "[RSL] Loaded config: delay={}s, blocks={} (invalid={}), poolEditors={}",
                    settings.transformDelaySeconds, allowedBlocks.size(), invalidBlockIds.size(),
                    settings.poolAccess == null ? 0 : settings.poolAccess.size());
        } catch (IOException e) {
            // On a failed load the in-memory defaults come from DefaultBlocks, and the runtime
            // state starts fresh.
            RandomSkyBlockIsland.LOGGER.error("[RSL] Failed to load config, using in-memory defaults", e);
            settings = new RslSettings();
            settings.allowedBlocks = new ArrayList<>(DefaultBlocks.load());
            settings.sanitize();
            state = new RslState();
            worldDefaultArea = settings.defaultArea.copy();
            worldLoaded = false;
            activeDimension = null;
            refreshBlockPool();
            refreshEggPool();
            refreshNbtEntries();
            loaded = true;
        }
    }

    public static boolean isLoaded() { return loaded; }

    // ------------------------------------------------------------------
    // Settings (user-managed, with install-time defaults)
    // ------------------------------------------------------------------

    public static RslSettings getSettings() { return settings; }
    public static RslState getState() { return state; }

    public static int getTransformDelaySeconds() { return settings.transformDelaySeconds; }

    public static void setTransformDelaySeconds(int value) {
        // Clamped to 1..86400 seconds, so 0 becomes 1 and 100000 becomes 86400. The result of the
        // save is not checked.
        settings.transformDelaySeconds = Math.max(1, Math.min(86400, value));
        saveSettings();
    }

    public static int getMaxAreaVolume() { return settings.maxAreaVolume; }
    public static int getBlocksPerTick() { return settings.blocksPerTick; }
    public static String getBroadcastMode() { return settings.broadcastMode; }
    public static int getBroadcastRadius() { return settings.broadcastRadius; }

    public static boolean isSoundEnabled() { return settings.soundEnabled; }

    public static void setSoundEnabled(boolean enabled) {
        settings.soundEnabled = enabled;
        saveSettings();
    }

    public static double getSoundVolume() { return settings.soundVolume; }

    /** Sets volume from a 0–100 percentage; clamps and persists it. */
    public static void setSoundVolume(int percent) {
        // For example, 35 becomes 0.35, 150 becomes 1.0 and -5 becomes 0.0.
        settings.soundVolume = Math.max(0, Math.min(100, percent)) / 100.0;
        saveSettings();
    }

    /** Permission level required for game commands. */
    public static int getGamePermissionLevel() { return GAME_PERMISSION_LEVEL; }

    /** Maximum number of pool entries. */
    public static int getMaxPoolSize() { return MAX_POOL_SIZE; }

    // ------------------------------------------------------------------
    // Runtime state
    // ------------------------------------------------------------------

    public static boolean isRunning() { return state.isRunning; }

    // ---- Active dimension (dimension-lock) ----------------------------------

    /**
     * The normalized dimension whose players/blocks the running loop owns, or
     * {@code null} when none is set.
     */
    public static String getActiveDimension() { return activeDimension; }

    public static boolean hasActiveDimension() { return activeDimension != null; }

    /** True while an island is running under a set active dimension. */
    public static boolean isDimensionLocked() {
        return state.isRunning && activeDimension != null;
    }

    /**
     * Lock to {@code raw} (normalized internally). Returns {@code false} (lock
     * unchanged) when {@code raw} is not a valid dimension id.
     */
    public static boolean setActiveDimension(String raw) {
        String id = DimensionId.normalize(raw);
        // An invalid id leaves any existing lock unchanged.
        if (id == null) return false;
        activeDimension = id;
        return true;
    }

    /** Unlock the active dimension. */
    public static void clearActiveDimension() { activeDimension = null; }

    /** True when {@code world} is the locked active dimension. */
    public static boolean isActiveDimension(ServerLevel world) {
        if (world == null || activeDimension == null) return false;
        // The comparison is a string comparison, so activeDimension must stay in the normalized
        // form that setActiveDimension and loadSaveAreas store.
        return world.m_46472_().m_135782_().toString().equals(activeDimension);
    }

    /**
     * Resolve the locked active world from the server's levels, or
     * {@code null} when no dimension is set or it cannot be resolved.
     */
    public static ServerLevel findActiveWorld(MinecraftServer server) {
        if (server == null || activeDimension == null) return null;
        ResourceLocation id = ResourceLocation.m_135820_(activeDimension);
        // A stored id that does not parse yields no world instead of an exception.
        if (id == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
        return server.m_129880_(key);
    }

    /**
     * True when no dimension is locked, {@code player} is null, or the player is in
     * the locked active dimension.
     */
    public static boolean isPlayerInActiveDimension(ServerPlayer player) {
        // Everyone counts as inside when no dimension is locked.
        if (activeDimension == null || player == null) return true;
        return player.m_284548_().m_46472_().m_135782_().toString().equals(activeDimension);
    }

    public static void setRunning(boolean running) { state.isRunning = running; }

    public static int getSecondsRemaining() { return state.secondsRemaining; }

    /**
     * Negative values are stored as 0.
     */
    public static void setSecondsRemaining(int value) { state.secondsRemaining = Math.max(0, value); }

    /**
     * Persist user settings.
     *
     * @return {@code true} when settings were written successfully.
     */
    public static boolean saveSettings() {
        // Before loadConfig there is no codec, so this returns false. Every persisting mutation
        // then rolls itself back.
        if (codec == null) return false;
        try {
            codec.saveSettings(settings);
            return true;
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.error("[RSL] Failed to save settings", e);
            return false;
        }
    }

    /** Persist the runtime state. */
    public static void saveState() {
        // Before loadConfig this does nothing, and a write failure is only logged.
        if (codec == null) return;
        try {
            codec.saveState(state);
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.error("[RSL] Failed to save state", e);
        }
    }

    // ------------------------------------------------------------------
    // Pool editors (settings file poolAccess)
    // ------------------------------------------------------------------

    /** Defensive copy of the current pool editor roster. */
    public static List<PoolAccessEntry> getPoolAccess() {
        List<PoolAccessEntry> copy = new ArrayList<>();
        if (settings.poolAccess != null) {
            for (PoolAccessEntry e : settings.poolAccess) {
                if (e != null) copy.add(e.copy());
            }
        }
        return copy;
    }

    /** Grant a player pool editor access and persist; rolls back on save failure. */
    public static boolean grantPoolAccess(ServerPlayer target, boolean markOwner) {
        if (target == null) return false;
        // Two separate copies are taken. previous is kept for rollback, and roster is handed to
        // PoolAccess.grant to mutate. Null entries are dropped from both, so a successful save
        // also drops them from the file.
        List<PoolAccessEntry> previous = getPoolAccess();
        List<PoolAccessEntry> roster = getPoolAccess();
        // When grant reports no change, nothing is written.
        if (!PoolAccess.grant(roster, target.m_20148_(), target.m_36316_().getName(), markOwner)) {
            return false;
        }
        settings.poolAccess = roster;
        if (!saveSettings()) {
            settings.poolAccess = previous;
            return false;
        }
        return true;
    }

    /** Revoke an editor's access; returns {@code true} when revoked and persisted. */
    public static boolean revokePoolAccess(UUID playerId) {
        if (playerId == null) return false;
        List<PoolAccessEntry> previous = getPoolAccess();
        List<PoolAccessEntry> roster = getPoolAccess();
        // When revoke finds nothing to remove, nothing is written.
        if (!PoolAccess.revoke(roster, playerId)) return false;
        settings.poolAccess = roster;
        if (!saveSettings()) {
            settings.poolAccess = previous;
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Block pool
    // ------------------------------------------------------------------

    public static List<String> getAllowedBlockIds() { return List.copyOf(allowedBlockIds); }

    public static List<Block> getAllowedBlocks() { return List.copyOf(allowedBlocks); }

    public static List<String> getInvalidBlockIds() { return List.copyOf(invalidBlockIds); }

    /** True when neither the block-id pool nor the NBT pool has a usable entry. */
    public static boolean isBlockPoolEmpty() { return allowedBlocks.isEmpty() && nbtEntries.isEmpty(); }

    /** Add a namespaced block id to the pool and persist it. */
    public static BlockMutationResult addBlockId(String raw) {
        String normalized = BlockId.normalize(raw);
        if (normalized == null) return BlockMutationResult.INVALID_ID;
        if (allowedBlockIds.contains(normalized)) return BlockMutationResult.DUPLICATE;
        ResourceLocation id = ResourceLocation.m_135820_(normalized);
        if (id == null) return BlockMutationResult.INVALID_ID;
        if (!ForgeRegistries.BLOCKS.containsKey(id)) return BlockMutationResult.UNKNOWN_BLOCK;
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null || block == Blocks.f_50016_) return BlockMutationResult.AIR_BLOCK;
        // This counts configured ids, including ones that resolve to no usable block.
        if (settings.allowedBlocks.size() >= MAX_POOL_SIZE) return BlockMutationResult.POOL_FULL;
        settings.allowedBlocks.add(normalized);
        refreshBlockPool();
        if (!saveSettings()) {
            // The duplicate check above guarantees no earlier copy exists, so this removes exactly
            // the id just added.
            settings.allowedBlocks.remove(normalized);
            refreshBlockPool();
            return BlockMutationResult.IO_ERROR;
        }
        return BlockMutationResult.OK;
    }

    /**
     * Remove a block id. Refuses to remove the last usable entry while an island
     * is running.
     */
    public static BlockMutationResult removeBlockId(String raw) {
        String normalized = BlockId.normalize(raw);
        // Ids that do not normalize are matched by their trimmed text. This is the same form
        // refreshBlockPool lists them under, so unusable entries stay removable.
        int index = normalized != null
                ? settings.allowedBlocks.indexOf(normalized)
                : settings.allowedBlocks.indexOf(raw.trim());
        if (index < 0) return BlockMutationResult.NOT_FOUND;
        String removedId = settings.allowedBlocks.remove(index);
        refreshBlockPool();
        // Check the resolved pools, not the configured ids: ids that resolve to no
        // usable block must not count as keeping a running pool non-empty.
        if (state.isRunning && allowedBlocks.isEmpty() && nbtEntries.isEmpty()) {
            // The id goes back at its old index, so configured order is kept. After the removal
            // the list holds at least index entries, so the min always yields index itself.
            settings.allowedBlocks.add(Math.min(index, settings.allowedBlocks.size()), removedId);
            refreshBlockPool();
            return BlockMutationResult.WOULD_EMPTY_RUNNING;
        }
        if (!saveSettings()) {
            settings.allowedBlocks.add(Math.min(index, settings.allowedBlocks.size()), removedId);
            refreshBlockPool();
            return BlockMutationResult.IO_ERROR;
        }
        return BlockMutationResult.OK;
    }

    /** Clear the pool (refused while an island is running). */
    public static BlockMutationResult clearBlockIds() {
        // Clearing is refused whenever an island runs, even if the NBT pool alone would keep it
        // supplied.
        if (state.isRunning) return BlockMutationResult.WOULD_EMPTY_RUNNING;
        List<String> previous = new ArrayList<>(settings.allowedBlocks);
        settings.allowedBlocks.clear();
        refreshBlockPool();
        if (!saveSettings()) {
            settings.allowedBlocks = previous;
            refreshBlockPool();
            return BlockMutationResult.IO_ERROR;
        }
        return BlockMutationResult.OK;
    }

    /** Reset the pool to the default block set. */
    public static BlockMutationResult resetBlockIds() {
        List<String> previous = new ArrayList<>(settings.allowedBlocks);
        settings.allowedBlocks = new ArrayList<>(DefaultBlocks.load());
        refreshBlockPool();
        if (!saveSettings()) {
            settings.allowedBlocks = previous;
            refreshBlockPool();
            return BlockMutationResult.IO_ERROR;
        }
        return BlockMutationResult.OK;
    }

    /**
     * Transactionally add {@code add} then remove {@code remove}, persisting once
     * only if every mutation validates.
     */
    public static PoolMutationResult applyBlockMutations(List<String> add, List<String> remove) {
        return applyBlockMutations(add, remove, List.of());
    }

    /**
     * Transactional pool mutation with block-id adds/removes plus NBT pool entry
     * removals by key. All-or-nothing: either every mutation validates and
     * persists once, or the runtime view and settings are left as before.
     */
    public static PoolMutationResult applyBlockMutations(
            List<String> add, List<String> remove, List<String> removeNbtKeys) {
        List<String> previous = new ArrayList<>(settings.allowedBlocks);
        List<PoolEntry> previousNbt = copyNbtEntries(settings.nbtPool);
        List<String> working = new ArrayList<>(settings.allowedBlocks);
        List<PoolEntry> workingNbt = copyNbtEntries(settings.nbtPool);
        List<String> failed = new ArrayList<>();
        BlockMutationResult firstError = null;

        // NBT entry removals are applied first, then block-id adds, then block-id removals.
        if (removeNbtKeys != null) {
            for (String key : removeNbtKeys) {
                if (key == null) continue;
                workingNbt.removeIf(e -> e != null && e.key().equals(key));
            }
        }
        if (add != null) {
            // Adds are checked against the working list, so the same id twice in one batch fails
            // as DUPLICATE. Adds are applied before removals, so a batch may remove an id it just
            // added.
            for (String raw : add) {
                String normalized = BlockId.normalize(raw);
                if (normalized == null) {
                    failed.add(raw == null ? "" : raw);
                    if (firstError == null) firstError = BlockMutationResult.INVALID_ID;
                    continue;
                }
                if (working.contains(normalized)) {
                    failed.add(raw);
                    if (firstError == null) firstError = BlockMutationResult.DUPLICATE;
                    continue;
                }
                ResourceLocation id = ResourceLocation.m_135820_(normalized);
                if (id == null) {
                    failed.add(raw);
                    if (firstError == null) firstError = BlockMutationResult.INVALID_ID;
                    continue;
                }
                if (!ForgeRegistries.BLOCKS.containsKey(id)) {
                    failed.add(raw);
                    if (firstError == null) firstError = BlockMutationResult.UNKNOWN_BLOCK;
                    continue;
                }
                Block block = ForgeRegistries.BLOCKS.getValue(id);
                if (block == null || block == Blocks.f_50016_) {
                    failed.add(raw);
                    if (firstError == null) firstError = BlockMutationResult.AIR_BLOCK;
                    continue;
                }
                // The cap is checked against the working list as it grows, so a large batch fails
                // once it reaches MAX_POOL_SIZE.
                if (working.size() >= MAX_POOL_SIZE) {
                    failed.add(raw);
                    if (firstError == null) firstError = BlockMutationResult.POOL_FULL;
                    continue;
                }
                working.add(normalized);
            }
        }
        if (remove != null) {
            for (String raw : remove) {
                String normalized = BlockId.normalize(raw);
                String target = normalized != null ? normalized : (raw == null ? null : raw.trim());
                int index = target == null ? -1 : working.indexOf(target);
                if (index < 0) {
                    failed.add(raw == null ? "" : raw);
                    if (firstError == null) firstError = BlockMutationResult.NOT_FOUND;
                    continue;
                }
                // Only the first matching occurrence is removed.
                working.remove(index);
            }
        }
        // Every failing input is reported, but the message key comes from the first failure.
        // Settings have not been touched yet at this point.
        if (!failed.isEmpty()) {
            BlockMutationResult error = firstError == null ? BlockMutationResult.INVALID_ID : firstError;
            String key = switch (error) {
                case UNKNOWN_BLOCK -> "rsl.message.blocks_unknown";
                case AIR_BLOCK -> "rsl.message.blocks_air";
                case DUPLICATE -> "rsl.message.blocks_duplicate";
                case POOL_FULL -> "rsl.message.blocks_pool_full";
                case NOT_FOUND -> "rsl.message.blocks_not_found";
                default -> "rsl.message.blocks_invalid_id";
            };
            return PoolMutationResult.fail(error, key, failed);
        }
        // The working lists are adopted only after every item validated. The empty-while-running
        // check and the save can still roll both pools back together.
        settings.allowedBlocks = working;
        settings.nbtPool = workingNbt;
        refreshBlockPool();
        refreshNbtEntries();
        if (state.isRunning && allowedBlocks.isEmpty() && nbtEntries.isEmpty()) {
            settings.allowedBlocks = previous;
            settings.nbtPool = previousNbt;
            refreshBlockPool();
            refreshNbtEntries();
            return PoolMutationResult.fail(BlockMutationResult.WOULD_EMPTY_RUNNING,
                    "rsl.message.blocks_would_empty", failed);
        }
        if (!saveSettings()) {
            settings.allowedBlocks = previous;
            settings.nbtPool = previousNbt;
            refreshBlockPool();
            refreshNbtEntries();
            return PoolMutationResult.fail(BlockMutationResult.IO_ERROR,
                    "rsl.message.blocks_save_failed", failed);
        }
        return PoolMutationResult.ok();
    }

    private static void refreshBlockPool() {
        allowedBlockIds.clear();
        allowedBlocks.clear();
        invalidBlockIds.clear();
        Set<String> seenIds = new HashSet<>();
        Set<Block> seenBlocks = new HashSet<>();
        for (String raw : settings.allowedBlocks) {
            // Blank entries are skipped outright and show up in neither the id list nor the
            // invalid list.
            if (raw == null || raw.trim().isEmpty()) continue;
            String normalized = BlockId.normalize(raw);
            // An id that does not normalize is still listed, trimmed, in both allowedBlockIds and
            // invalidBlockIds. It stays visible and removable, but it never contributes a Block.
            if (normalized == null) {
                String fallback = raw.trim();
                if (seenIds.add(fallback)) {
                    allowedBlockIds.add(fallback);
                    invalidBlockIds.add(fallback);
                }
                continue;
            }
            if (!seenIds.add(normalized)) continue;
            allowedBlockIds.add(normalized);
            ResourceLocation id = ResourceLocation.m_135820_(normalized);
            if (id == null) {
                invalidBlockIds.add(normalized);
            } else if (!ForgeRegistries.BLOCKS.containsKey(id)) {
                invalidBlockIds.add(normalized);
            } else {
                Block block = ForgeRegistries.BLOCKS.getValue(id);
                if (block == null || block == Blocks.f_50016_) {
                    invalidBlockIds.add(normalized);
                } else if (seenBlocks.add(block)) {
                    allowedBlocks.add(block);
                }
            }
        }
        if (!invalidBlockIds.isEmpty()) {
            RandomSkyBlockIsland.LOGGER.warn("[RSL] {} configured block id(s) are unavailable: {}",
                    invalidBlockIds.size(), invalidBlockIds);
        }
    }

    // ------------------------------------------------------------------
    // NBT pool
    // ------------------------------------------------------------------

    /** Snapshot of validated NBT pool entries (defensive, immutable). */
    public static List<PoolEntry> getNbtPoolEntries() { return List.copyOf(nbtEntries); }

    public static int getNbtPoolSize() { return nbtEntries.size(); }

    /**
     * Add an NBT pool entry after validating and re-encoding it, then persist with
     * rollback on I/O failure.
     */
    public static BlockMutationResult addNbtPoolEntry(PoolEntry raw) {
        if (raw == null) return BlockMutationResult.INVALID_ID;
        String id = BlockId.normalize(raw.id);
        if (id == null) return BlockMutationResult.INVALID_ID;
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) return BlockMutationResult.INVALID_ID;
        if (!ForgeRegistries.BLOCKS.containsKey(location)) return BlockMutationResult.UNKNOWN_BLOCK;
        Block block = ForgeRegistries.BLOCKS.getValue(location);
        if (block == null || block == Blocks.f_50016_) return BlockMutationResult.AIR_BLOCK;

        BlockState state = block.m_49966_();
        if (raw.state != null && !raw.state.isEmpty()) {
            BlockState decoded = BlockStateCodec.decode(raw.state);
            // A stored state is used only if it decodes to a state of this very block. Anything
            // else falls back to the block's default state rather than failing the add.
            if (decoded != null && decoded.m_60734_() == block) state = decoded;
        }
        // NBT that is not valid base64 is dropped to an empty string instead of rejecting the
        // entry.
        String nbtBase64 = raw.nbt != null && PoolEntry.isValidBase64(raw.nbt)
                ? raw.nbt.trim() : "";
        PoolEntry entry = new PoolEntry(id, BlockStateCodec.encode(state), nbtBase64);
        // This cap counts configured block ids and NBT entries together, and it includes
        // configured ids that resolve to nothing.
        if (settings.allowedBlocks.size() + settings.nbtPool.size() >= MAX_POOL_SIZE) {
            return BlockMutationResult.POOL_FULL;
        }
        for (PoolEntry existing : settings.nbtPool) {
            // Duplicates are found by the key of the re-encoded entry. Two raw entries that differ
            // only in how their state was written therefore collide.
            if (existing != null && existing.key().equals(entry.key())) return BlockMutationResult.DUPLICATE;
        }
        settings.nbtPool.add(entry.copy());
        refreshNbtEntries();
        if (!saveSettings()) {
            // The entry was appended just above, so rolling back removes the last element.
            settings.nbtPool.remove(settings.nbtPool.size() - 1);
            refreshNbtEntries();
            return BlockMutationResult.IO_ERROR;
        }
        return BlockMutationResult.OK;
    }

    /**
     * Remove NBT pool entries with {@code key}; returns success after save. Refuses to remove the
     * last usable entry while an island is running.
     */
    public static boolean removeNbtPoolKey(String key) {
        if (key == null) return false;
        List<PoolEntry> previous = copyNbtEntries(settings.nbtPool);
        if (!settings.nbtPool.removeIf(e -> e != null && e.key().equals(key))) return false;
        refreshNbtEntries();
        if ((state.isRunning && isBlockPoolEmpty()) || !saveSettings()) {
            settings.nbtPool = previous;
            refreshNbtEntries();
            return false;
        }
        return true;
    }

    /**
     * Entries that fail validation are skipped here but stay in settings.nbtPool, so they persist
     * and are only filtered out of the runtime view. The first entry with a given key wins.
     */
    private static void refreshNbtEntries() {
        nbtEntries.clear();
        Set<String> seen = new HashSet<>();
        for (PoolEntry raw : settings.nbtPool) {
            if (raw == null) continue;
            String id = BlockId.normalize(raw.id);
            if (id == null) continue;
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location == null || !ForgeRegistries.BLOCKS.containsKey(location)) continue;
            Block block = ForgeRegistries.BLOCKS.getValue(location);
            if (block == null || block == Blocks.f_50016_) continue;
            BlockState state = block.m_49966_();
            if (raw.state != null && !raw.state.isEmpty()) {
                BlockState decoded = BlockStateCodec.decode(raw.state);
                if (decoded != null && decoded.m_60734_() == block) state = decoded;
            }
            String nbt = raw.nbt != null && PoolEntry.isValidBase64(raw.nbt)
                    ? raw.nbt.trim() : "";
            PoolEntry normalized = new PoolEntry(id, BlockStateCodec.encode(state), nbt);
            if (seen.add(normalized.key())) nbtEntries.add(normalized);
        }
    }

    private static List<PoolEntry> copyNbtEntries(List<PoolEntry> source) {
        List<PoolEntry> copy = new ArrayList<>();
        if (source != null) {
            for (PoolEntry e : source) if (e != null) copy.add(e.copy());
        }
        return copy;
    }

    // ------------------------------------------------------------------
    // Egg mode
    // ------------------------------------------------------------------

    private static final List<String> eggPoolIds = new ArrayList<>();
    private static final List<Block> eggPoolBlocks = new ArrayList<>();

    public static boolean isEggModeEnabled() { return settings.eggModeEnabled; }

    /** Set egg mode and persist it; restores the previous value on I/O failure. */
    public static boolean setEggModeEnabled(boolean enabled) {
        boolean previous = settings.eggModeEnabled;
        settings.eggModeEnabled = enabled;
        if (!saveSettings()) {
            settings.eggModeEnabled = previous;
            return false;
        }
        return true;
    }

    /** Toggle egg mode; returns success, not the new state. */
    public static boolean toggleEggMode() { return setEggModeEnabled(!settings.eggModeEnabled); }

    public static double getEggChance() { return settings.eggChance; }

    public static boolean setEggChance(double value) {
        double previous = settings.eggChance;
        // Clamped to 0.01..1.0, so 0 becomes 0.01, and the chance never reaches zero.
        settings.eggChance = Math.max(0.01, Math.min(1.0, value));
        if (!saveSettings()) {
            settings.eggChance = previous;
            return false;
        }
        return true;
    }

    public static int getEggMinRadius() { return settings.eggMinRadius; }
    public static int getEggMaxRadius() { return settings.eggMaxRadius; }

    public static boolean setEggRadius(int min, int max) {
        int previousMin = settings.eggMinRadius;
        int previousMax = settings.eggMaxRadius;
        // The max is raised to at least the min. For example, (300, 100) becomes 256/256, (10, 5)
        // becomes 10/10, and (0, 600) becomes 1/512.
        int clampedMin = Math.max(1, Math.min(256, min));
        int clampedMax = Math.max(clampedMin, Math.min(512, max));
        settings.eggMinRadius = clampedMin;
        settings.eggMaxRadius = clampedMax;
        if (!saveSettings()) {
            settings.eggMinRadius = previousMin;
            settings.eggMaxRadius = previousMax;
            return false;
        }
        return true;
    }

    public static int getEggVolume() { return settings.eggVolume; }

    public static boolean setEggVolume(int value) {
        int previous = settings.eggVolume;
        // Clamped to 1..4096.
        settings.eggVolume = Math.max(1, Math.min(4096, value));
        if (!saveSettings()) {
            settings.eggVolume = previous;
            return false;
        }
        return true;
    }

    public static int getEggMinDistance() { return settings.eggMinDistance; }

    public static boolean setEggMinDistance(int value) {
        int previous = settings.eggMinDistance;
        // Clamped to 1..256.
        settings.eggMinDistance = Math.max(1, Math.min(256, value));
        if (!saveSettings()) {
            settings.eggMinDistance = previous;
            return false;
        }
        return true;
    }

    public static List<String> getEggPoolIds() { return List.copyOf(eggPoolIds); }

    public static List<Block> getEggPoolBlocks() { return List.copyOf(eggPoolBlocks); }

    /** True when no usable egg pool block remains after filtering. */
    public static boolean isEggPoolEmpty() { return eggPoolBlocks.isEmpty(); }

    /** Replace the egg pool with the valid, non-air, de-duplicated ids and persist it. */
    public static boolean setEggPool(List<String> ids) {
        List<String> previous = new ArrayList<>(settings.eggPool);
        // Invalid, air and repeated ids are dropped silently rather than failing the call, so an
        // empty or all-invalid list leaves an empty egg pool.
        List<String> normalized = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (ids != null) {
            for (String raw : ids) {
                String id = BlockId.normalize(raw);
                if (id == null || !seen.add(id)) continue;
                ResourceLocation location = ResourceLocation.m_135820_(id);
                if (location == null) continue;
                // There is no containsKey check here. An id stays only if getValue yields a
                // non-null, non-air block.
                Block block = ForgeRegistries.BLOCKS.getValue(location);
                if (block == null || block == Blocks.f_50016_) continue;
                normalized.add(id);
            }
        }
        settings.eggPool = normalized;
        refreshEggPool();
        if (!saveSettings()) {
            settings.eggPool = previous;
            refreshEggPool();
            return false;
        }
        return true;
    }

    private static void refreshEggPool() {
        eggPoolIds.clear();
        eggPoolBlocks.clear();
        Set<String> seenIds = new HashSet<>();
        Set<Block> seenBlocks = new HashSet<>();
        for (String raw : settings.eggPool) {
            String normalized = BlockId.normalize(raw);
            if (normalized == null || !seenIds.add(normalized)) continue;
            ResourceLocation location = ResourceLocation.m_135820_(normalized);
            if (location == null) continue;
            Block block = ForgeRegistries.BLOCKS.getValue(location);
            if (block == null || block == Blocks.f_50016_) continue;
            eggPoolIds.add(normalized);
            // Ids that resolve to the same block are all listed, but the block enters the usable
            // pool once.
            if (seenBlocks.add(block)) eggPoolBlocks.add(block);
        }
    }

    // ------------------------------------------------------------------
    // Per-save areas
    // ------------------------------------------------------------------

    /** Runtime default area of the current save. */
    public static AreaSpec getDefaultArea() { return worldDefaultArea; }

    /** Initial default area from the settings. */
    public static AreaSpec getInitialDefaultArea() { return settings.defaultArea; }

    /** True once a save directory is bound and its areas have loaded. */
    public static boolean isWorldLoaded() { return saveDir != null && worldLoaded; }

    /** Per-save (non-default) areas. */
    public static List<AreaSpec> getSaveAreas() { return List.copyOf(saveAreas); }

    /** All areas: the default first, then per-save areas. */
    public static List<AreaSpec> getAllAreas() {
        List<AreaSpec> all = new ArrayList<>();
        all.add(worldDefaultArea);
        all.addAll(saveAreas);
        return all;
    }

    /** All areas that currently pass {@link #isValidArea}. */
    public static List<AreaSpec> getUsableAreas() {
        List<AreaSpec> usable = new ArrayList<>();
        for (AreaSpec area : getAllAreas()) {
            if (isValidArea(area)) usable.add(area);
        }
        return usable;
    }

    public static AreaSpec getAreaByName(String name) {
        // The default is checked first, so its name always shadows a save area with the same name.
        if (worldDefaultArea.name.equals(name)) return worldDefaultArea;
        return saveAreas.stream().filter(a -> a.name.equals(name)).findFirst().orElse(null);
    }

    /**
     * Add a per-save area. Returns {@code false} if the name is already in use or
     * the area is invalid.
     */
    public static boolean addArea(String name, int minX, int minY, int minZ,
                                  int maxX, int maxY, int maxZ) {
        // Only memory changes here. The area reaches disk on the next saveSaveAreas.
        if (getAreaByName(name) != null) return false;
        AreaSpec area = new AreaSpec(name, minX, minY, minZ, maxX, maxY, maxZ).normalized();
        if (!isValidArea(area)) return false;
        saveAreas.add(area);
        return true;
    }

    /** Remove a per-save area by name. The default area can never be removed. */
    public static boolean removeArea(String name) {
        if (worldDefaultArea.name.equals(name)) return false;
        // Only memory changes here. The default area is never removed.
        return saveAreas.removeIf(a -> a.name.equals(name));
    }

    public static boolean renameArea(String oldName, String newName) {
        if (newName == null || getAreaByName(newName) != null) return false;
        // The probe exists only to reuse the name check, and its zero coordinates are never used.
        AreaSpec probe = new AreaSpec(newName, 0, 0, 0, 0, 0, 0);
        if (!probe.hasValidName()) return false;

        // The default is renamed in place and not persisted here. settings.defaultArea is not
        // affected.
        if (worldDefaultArea.name.equals(oldName)) {
            worldDefaultArea.name = newName;
            return true;
        }
        AreaSpec area = saveAreas.stream()
                .filter(a -> a.name.equals(oldName))
                .findFirst()
                .orElse(null);
        if (area == null) return false;
        area.name = newName;
        return true;
    }

    public static boolean replaceArea(String originalName, String newName,
                                      int minX, int minY, int minZ,
                                      int maxX, int maxY, int maxZ) {
        if (originalName == null || newName == null || worldDefaultArea.name.equals(originalName)) {
            return false;
        }
        AreaSpec target = saveAreas.stream()
                .filter(a -> a.name.equals(originalName))
                .findFirst()
                .orElse(null);
        if (target == null) return false;
        AreaSpec replacement = new AreaSpec(newName, minX, minY, minZ, maxX, maxY, maxZ).normalized();
        if (!isValidArea(replacement)) return false;
        // Keeping the same name is allowed. Any other existing name, including the default's, is
        // rejected.
        if (!replacement.name.equals(target.name) && getAreaByName(replacement.name) != null) {
            return false;
        }

        int index = saveAreas.indexOf(target);
        if (index < 0) return false;
        // Replaced at the same index, so ordering is kept, and the old object is restored if the
        // write fails.
        saveAreas.set(index, replacement);
        if (!saveSaveAreas()) {
            saveAreas.set(index, target);
            return false;
        }
        return true;
    }

    /**
     * True when {@code a} has a valid name and coordinates and a volume within
     * the configured maximum.
     */
    public static boolean isValidArea(AreaSpec a) {
        // The volume must be positive and no larger than the configured maxAreaVolume.
        return a.hasValidName()
                && a.hasValidCoordinates()
                && a.volumeSaturated() > 0
                && a.volumeSaturated() <= settings.maxAreaVolume;
    }

    /**
     * Bind the per-save directory and seed the runtime default from the settings.
     * Areas are loaded later by {@link #loadSaveAreas}.
     */
    public static void setSaveDir(Path dir) {
        saveDir = dir;
        // An invalid configured default falls back to the built-in area, so the runtime default is
        // always valid after binding.
        AreaSpec initial = settings.defaultArea == null
                ? AreaSpec.defaultArea()
                : settings.defaultArea.copy().normalized();
        worldDefaultArea = isValidArea(initial) ? initial : AreaSpec.defaultArea();
        worldLoaded = false;
        // The lock is cleared until loadSaveAreas reads this save's stored dimension.
        activeDimension = null;
    }

    /**
     * Load per-save areas from the bound save directory. A missing or invalid
     * stored default keeps the already-bound default and rewrites the file.
     */
    public static void loadSaveAreas() {
        if (saveDir == null || codec == null) return;

        // This stays false if loading throws. In that case areas, default and dimension keep their
        // previous values.
        worldLoaded = false;
        try {
            ConfigCodec.AreasLoadResult result = codec.loadAreas(saveDir);

            String storedActive = DimensionId.normalize(result.areas.activeDimension);
            if (result.areas.activeDimension != null && storedActive == null) {
                RandomSkyBlockIsland.LOGGER.warn("[RSL] Ignoring invalid active dimension: {}",
                        result.areas.activeDimension);
            }
            // A stored dimension that does not normalize clears the lock rather than keeping the
            // previous one.
            activeDimension = storedActive;

            boolean needsSeed = result.areas.defaultArea == null;
            if (!needsSeed) {
                AreaSpec fileDefault = result.areas.defaultArea.normalized();
                if (isValidArea(fileDefault)) {
                    worldDefaultArea = fileDefault;
                } else {
                    RandomSkyBlockIsland.LOGGER.warn("[RSL] Ignoring invalid per-save default area: {}",
                            fileDefault.display());
                    needsSeed = true;
                }
            }
            List<AreaSpec> loadedAreas = new ArrayList<>();
            Set<String> names = new HashSet<>();
            // The default's name is reserved first, so no save area or legacy area can share it.
            names.add(worldDefaultArea.name);
            for (AreaSpec area : result.areas.areas) {
                // Loaded areas are normalized in place before validation, so later reads see the
                // normalized coordinates.
                area.normalizeInPlace();
                if (!isValidArea(area)) {
                    RandomSkyBlockIsland.LOGGER.warn(
                            "[RSL] Ignoring invalid save area: {}", area.display());
                    continue;
                }
                // When names repeat, the first area in file order wins.
                if (!names.add(area.name)) {
                    RandomSkyBlockIsland.LOGGER.warn(
                            "[RSL] Ignoring duplicate save area name: {}", area.name);
                    continue;
                }
                loadedAreas.add(area);
            }
            saveAreas.clear();
            saveAreas.addAll(loadedAreas);
            if (result.recovered) RandomSkyBlockIsland.LOGGER.warn("[RSL] {}", result.message);
            // The file is rewritten when the default had to be seeded or replaced, or when the
            // codec recovered it.
            boolean needsWrite = needsSeed || result.recovered;

            // Merge pending legacy areas whose names are not taken yet and persist
            // the merged set when any were added.
            if (!pendingLegacyAreas.isEmpty()) {
                int added = 0;
                for (AreaSpec area : pendingLegacyAreas) {
                    area.normalizeInPlace();
                    if (isValidArea(area) && names.add(area.name)) {
                        saveAreas.add(area);
                        added++;
                    }
                }
                // Legacy areas are merged into the first save loaded after loadConfig only, and
                // are then discarded.
                pendingLegacyAreas.clear();
                needsWrite |= added > 0;
            }
            if (needsWrite) {
                // The result is not checked, and the save is marked loaded even if this write
                // fails.
                saveSaveAreas();
            }

            worldLoaded = true;
            RandomSkyBlockIsland.LOGGER.info("[RSL] Loaded {} save area(s); per-save default={}",
                    saveAreas.size(), worldDefaultArea.display());
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.warn("[RSL] Failed to load save areas", e);
        }
    }

    /**
     * Reload global settings from disk and reload save areas only after success;
     * restores the previous state on failure. A running session's dimension is
     * preserved.
     */
    public static boolean reload() {
        if (codec == null) return false;
        RslSettings oldSettings = settings;
        // These snapshots are taken before anything changes. settings is replaced rather than
        // edited by the reload, so keeping the old reference is enough. The areas list and the
        // default need copies because loadSaveAreas rewrites them.
        List<AreaSpec> oldSaveAreas = new ArrayList<>(saveAreas);
        AreaSpec oldWorldDefault = worldDefaultArea == null ? null : worldDefaultArea.copy();
        String oldActiveDimension = activeDimension;
        boolean oldWorldLoaded = worldLoaded;
        try {
            settings = codec.reloadSettings();
            refreshBlockPool();
            refreshEggPool();
            refreshNbtEntries();
            // This check runs before loadSaveAreas, so a reload rejected here never touches the
            // save's areas or the active dimension.
            if (state.isRunning && isBlockPoolEmpty()) {
                restoreAfterFailedReload(oldSettings, oldSaveAreas, oldWorldDefault, oldActiveDimension);
                return false;
            }
            loadSaveAreas();
            // A bound save whose areas file could not be read fails the reload.
            if (saveDir != null && !worldLoaded) {
                restoreAfterFailedReload(oldSettings, oldSaveAreas, oldWorldDefault, oldActiveDimension);
                worldLoaded = oldWorldLoaded;
                return false;
            }
            // loadSaveAreas replaces activeDimension with whatever the save file stores, so a
            // running session puts its own lock back here. Without this, a reload could move or
            // drop the dimension the event loop owns.
            if (state.isRunning) activeDimension = oldActiveDimension;
            if (state.isRunning && getUsableAreas().isEmpty()) {
                restoreAfterFailedReload(oldSettings, oldSaveAreas, oldWorldDefault, oldActiveDimension);
                return false;
            }
            // A successful reload writes the freshly read settings straight back. If that write
            // fails, the whole reload is undone and the in-memory state does not drift from the
            // file.
            if (saveSettings()) return true;
            restoreAfterFailedReload(oldSettings, oldSaveAreas, oldWorldDefault, oldActiveDimension);
            return false;
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.error("[RSL] Failed to reload config", e);
            restoreAfterFailedReload(oldSettings, oldSaveAreas, oldWorldDefault, oldActiveDimension);
            return false;
        }
    }

    private static void restoreAfterFailedReload(RslSettings oldSettings,
                                                 List<AreaSpec> oldSaveAreas,
                                                 AreaSpec oldWorldDefault,
                                                 String oldActiveDimension) {
        // pendingLegacyAreas is not restored here, so legacy areas already merged by a failed
        // reload are not offered again.
        settings = oldSettings;
        worldDefaultArea = oldWorldDefault == null ? AreaSpec.defaultArea() : oldWorldDefault;
        activeDimension = oldActiveDimension;
        saveAreas.clear();
        saveAreas.addAll(oldSaveAreas);
        refreshBlockPool();
        refreshEggPool();
        refreshNbtEntries();
    }

    /** Persist the active dimension, default area and {@link #saveAreas} for this save. */
    public static boolean saveSaveAreas() {
        if (saveDir == null || codec == null) return false;
        AreasFile file = new AreasFile();
        file.activeDimension = activeDimension;
        file.defaultArea = worldDefaultArea == null ? null : worldDefaultArea.copy();
        // The list is copied, but its AreaSpec objects are shared with saveAreas. Only the default
        // is deep-copied.
        file.areas = new ArrayList<>(saveAreas);
        try {
            codec.saveAreas(saveDir, file);
            return true;
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.error("[RSL] Failed to save areas", e);
            return false;
        }
    }

    /**
     * Restore the current save default from the initial default in the settings,
     * rolling back on I/O failure.
     *
     * @return {@code true} when persisted.
     */
    public static boolean resetWorldDefaultToInitial() {
        // This refuses without a bound save or codec, or when the configured default is missing or
        // invalid.
        if (saveDir == null || codec == null || settings.defaultArea == null) return false;
        AreaSpec initial = settings.defaultArea.normalized();
        if (!isValidArea(initial)) return false;
        AreaSpec previous = worldDefaultArea;
        worldDefaultArea = initial;
        if (!saveSaveAreas()) {
            worldDefaultArea = previous;
            return false;
        }
        return true;
    }
}
