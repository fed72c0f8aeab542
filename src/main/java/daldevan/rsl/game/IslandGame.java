/*
 * Runs a timed game that, each time a countdown ends, rolls a random plain block or container
 * entry for every configured area and refills those areas in one locked dimension, spreading block
 * placement across ticks. tick() drives all of it: it advances any snapshot restore, drains the
 * queued area fills within a per-tick block budget, and counts down whole seconds until
 * transformIsland queues the next round. start() locks the dimension and records a pre-start
 * snapshot through SnapshotStorage, stop() clears the queues and persisted state, and
 * beginRestore() queues that snapshot for chunked replay. Running flag, countdown and active
 * dimension are kept both in fields and in ModConfig, so each change is written to both.
 */
package daldevan.rsl.game;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.common.config.RslSettings;
import daldevan.rsl.common.snapshot.RegionSnapshot;
import daldevan.rsl.common.snapshot.SnapshotArea;
import daldevan.rsl.common.world.FillCursor;
import daldevan.rsl.config.ModConfig;

public class IslandGame {
    private final MinecraftServer server;
    private final Random random;
    private final IslandBossbar bossbar;
    /**
     * Area fills waiting to be placed, in roll order; they are drained front to back, so an
     * earlier area finishes before a later one starts.
     */
    private final ArrayDeque<PendingAreaFill> pendingFills = new ArrayDeque<>();
    /**
     * Filled by beginRestore and drained by processRestore, independently of whether the game is
     * running.
     */
    private final ArrayDeque<RestoreArea> pendingRestores = new ArrayDeque<>();
    /**
     * One "area=block" entry per finished area, joined into a single message in summary broadcast
     * mode; cleared at the start of each transform.
     */
    private final List<String> completedSummaries = new ArrayList<>();
    /**
     * Reused for every fill placement so no position object is allocated per block.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

    private boolean isRunning = false;
    private int tickCount = 0;
    private int secondsRemaining = 0;
    /**
     * Counts seconds since the last saveState, so the per-second countdown is only saved every
     * tenth second.
     */
    private int stateFlushTicks = 0;

    public IslandGame(MinecraftServer server) {
        this.server = server;
        this.random = new Random();
        this.bossbar = new IslandBossbar();
        // Points ModConfig at this world's save folder before the save areas are loaded or saved
        // below.
        ModConfig.setSaveDir(server.m_129843_(LevelResource.f_78182_));
        ModConfig.loadSaveAreas();
        // A stopped game should not keep a locked dimension, so a leftover one is cleared and
        // saved.
        if (!ModConfig.isRunning() && ModConfig.hasActiveDimension()) {
            ModConfig.clearActiveDimension();
            ModConfig.saveSaveAreas();
        }
        if (ModConfig.isRunning()) {
            ServerLevel activeWorld = ModConfig.findActiveWorld(server);
            // Resuming needs a non-empty block pool, at least one usable area, the recorded
            // dimension to be loaded and an area inside that dimension's height; if any check
            // fails the persisted state is reset to stopped instead.
            boolean usable = !ModConfig.isBlockPoolEmpty()
                    && !ModConfig.getUsableAreas().isEmpty()
                    && activeWorld != null
                    && hasUsableAreaIn(activeWorld);
            if (!usable) {
                RandomSkyBlockIsland.LOGGER.warn("Configured game state was running, but its dimension, block pool or area list is unusable; resetting state");
                ModConfig.setRunning(false);
                ModConfig.setSecondsRemaining(0);
                ModConfig.clearActiveDimension();
                ModConfig.saveState();
                ModConfig.saveSaveAreas();
                return;
            }

            // Resumes from the persisted countdown. The fill queue is empty at construction, so
            // fills queued before the restart are not recreated.
            isRunning = true;
            secondsRemaining = ModConfig.getSecondsRemaining();
            tickCount = 0;
            bossbar.createBossbar();
            updateBossbar();
            RandomSkyBlockIsland.LOGGER.info("Restored island game in dimension {}", ModConfig.getActiveDimension());
        }
    }

    public void tick() {
        // A pending snapshot restore is processed every tick, even while the game is stopped.
        processRestore();
        if (!isRunning) return;
        // Drain pending area fills first, so an island is fully grown
        // before the next transform cycle can begin.
        processPendingFills();

        // Ticks are 1/20 of a second. Handle one second delays
        tickCount++;
        // Twenty ticks make one second, so the countdown and everything below run once per second.
        if (tickCount >= 20) {
            tickCount = 0;
            // Clamped at zero so the countdown stays at 0 while a previous transform's fills are
            // still being placed.
            secondsRemaining = Math.max(0, secondsRemaining - 1);
            updateBossbar();
            ModConfig.setSecondsRemaining(secondsRemaining);
            stateFlushTicks++;
            // Saves on every tenth second; start, stop, transforms and delay changes save
            // immediately on their own.
            if (stateFlushTicks >= 10) {
                stateFlushTicks = 0;
                ModConfig.saveState();
            }

            // The transform waits at zero until the previous fills have drained, so two transforms
            // never overlap; with fills pending the check repeats each second.
            if (secondsRemaining == 0 && pendingFills.isEmpty()) {
                transformIsland();
            }
        }
    }

    public boolean start(ServerLevel world) {
        // Each refusal returns false before any field or persisted state has changed.
        if (isRunning || world == null) return false;
        if (ModConfig.isBlockPoolEmpty()) return false;
        if (ModConfig.getUsableAreas().isEmpty() || !hasUsableAreaIn(world)) return false;
        // Resolve the concrete dimension first so any failure leaves the current
        // game state untouched, then enter the running state only once it's valid.
        if (!ModConfig.setActiveDimension(world.m_46472_().m_135782_().toString())) return false;
        // If the lock cannot be saved it is cleared again and the game does not start.
        if (!ModConfig.saveSaveAreas()) {
            ModConfig.clearActiveDimension();
            return false;
        }
        // The countdown starts at the full delay and the tick and flush counters start from zero.
        isRunning = true;
        tickCount = 0;
        stateFlushTicks = 0;
        secondsRemaining = ModConfig.getTransformDelaySeconds();
        pendingFills.clear();
        completedSummaries.clear();

        bossbar.createBossbar();
        updateBossbar();

        ModConfig.setRunning(true);
        ModConfig.setSecondsRemaining(secondsRemaining);
        ModConfig.saveState();
        // A snapshot is only written when none exists yet, so repeated starts keep the state from
        // before the first one; the game starts even when nothing is written.
        if (SnapshotStorage.saveIfAbsent(server, world, ModConfig.getUsableAreas())) {
            RandomSkyBlockIsland.LOGGER.info("Recorded the pre-start block snapshot for reset");
        }

        RandomSkyBlockIsland.LOGGER.info("Random SkyBlock Island game started in dimension {}", ModConfig.getActiveDimension());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237110_("rsl.message.started", ModConfig.getTransformDelaySeconds()));
        }
        return true;
    }

    /**
     * Starts in the level the server returns for Level.f_46428_; a null result makes the call
     * return false.
     */
    public boolean start() {
        return start(server.m_129880_(Level.f_46428_));
    }

    public void stop() {
        // Captured before clearing so the bossbar removal and the stop message happen only for a
        // running game, while persisted state is reset either way. Clearing pendingRestores also
        // aborts a restore in progress.
        boolean wasRunning = this.isRunning;
        this.isRunning = false;
        this.secondsRemaining = 0;
        this.tickCount = 0;
        this.stateFlushTicks = 0;
        this.pendingFills.clear();
        this.pendingRestores.clear();
        this.completedSummaries.clear();
        if (wasRunning) {
            bossbar.removeBossbar();
        }
        ModConfig.setRunning(false);
        ModConfig.setSecondsRemaining(0);
        ModConfig.clearActiveDimension();
        ModConfig.saveState();
        if (!ModConfig.saveSaveAreas()) {
            RandomSkyBlockIsland.LOGGER.warn("Failed to persist cleared active dimension");
        }
        if (wasRunning) {
            RandomSkyBlockIsland.LOGGER.info("Random SkyBlock Island game stopped!");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237115_("rsl.message.stopped"));
            }
        }
    }

    /**
     * True at the first area whose FillCursor, clipped to this world's height range, still has
     * blocks; false when no area does.
     */
    private boolean hasUsableAreaIn(ServerLevel world) {
        for (AreaSpec area : ModConfig.getUsableAreas()) {
            if (!new FillCursor(area, world.m_141937_(), world.m_151558_()).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Tells every player the dimension is missing, then stop() resets the game.
     */
    private void failMissingDimension() {
        RandomSkyBlockIsland.LOGGER.error("Active dimension {} is not loaded; stopping the game", ModConfig.getActiveDimension());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237115_("rsl.message.dimension_missing"));
        }
        stop();
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Re-checks dimension, pool and areas, rolls the egg island, rolls one entry per area, queues
     * the fills, restarts the countdown and begins placing in the same tick.
     */
    private void transformIsland() {
        ServerLevel world = ModConfig.findActiveWorld(server);
        if (world == null) {
            failMissingDimension();
            return;
        }

        List<Block> pool = ModConfig.getAllowedBlocks();
        List<PoolEntry> containers = ModConfig.getNbtPoolEntries();
        // Only when both the plain pool and the container entries are empty can no area be filled
        // at all.
        if (pool.isEmpty() && containers.isEmpty()) {
            RandomSkyBlockIsland.LOGGER.error("Block pool is empty; stopping the game");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237115_("rsl.message.block_pool_empty"));
            }
            stop();
            return;
        }

        List<AreaSpec> areas = ModConfig.getUsableAreas();
        if (areas.isEmpty()) {
            RandomSkyBlockIsland.LOGGER.error("No usable areas; stopping the game");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237115_("rsl.message.no_valid_areas"));
            }
            stop();
            return;
        }

        // Roll for an egg island before any blocks of this transform are placed.
        EggIslandSpawner eggSpawner = new EggIslandSpawner(server);
        // Runs on every transform before the roll, whether or not an egg island spawns this time.
        eggSpawner.clearRecordedIsland();
        // For example an egg chance of 0.25 passes when nextDouble returns below 0.25, about one
        // transform in four.
        if (ModConfig.isEggModeEnabled() && !ModConfig.isEggPoolEmpty()
                && random.nextDouble() < ModConfig.getEggChance()) {
            eggSpawner.trySpawn(world);
        }

        // Restarted per transform so a summary lists only this round's areas.
        completedSummaries.clear();
        int worldBottom = world.m_141937_();
        int worldTop = world.m_151558_();

        for (AreaSpec area : areas) {
            // Container entries are only used for areas of at most 27 blocks;
            // larger areas roll only between plain blocks.
            boolean allowContainers = !containers.isEmpty() && area.volumeSaturated() <= RslSettings.MAX_CONTAINER_AREA_VOLUME;
            // One roll per area picks the spawn: the raw pool and each container
            // entry are equally weighted.
            Block block;
            PoolEntry container = null;
            if (allowContainers && !pool.isEmpty()) {
                // Example: 8 plain blocks and 2 containers give total 10; rolls 0 to 7 pick
                // pool.get(roll), 8 picks containers.get(0) and 9 picks containers.get(1), each
                // entry with a 1 in 10 chance.
                int total = pool.size() + containers.size();
                int roll = random.nextInt(total);
                if (roll < pool.size()) {
                    block = pool.get(roll);
                } else {
                    container = containers.get(roll - pool.size());
                    // The block comes from the decoded container state, so messages name the
                    // container's block.
                    block = BlockStateCodec.decode(container.state).m_60734_();
                }
            } else if (allowContainers) {
                // Only container entries exist for this area, so one is picked uniformly.
                container = containers.get(random.nextInt(containers.size()));
                block = BlockStateCodec.decode(container.state).m_60734_();
            } else if (!pool.isEmpty()) {
                block = pool.get(random.nextInt(pool.size()));
            } else {
                // No entry can fill this area; it is skipped and gets no summary.
                RandomSkyBlockIsland.LOGGER.warn("Area {} is too large for container entries and the plain pool is empty; skipping", area.name);
                continue;
            }
            // Fill with the exact entry state for containers and the picked block's
            // default state for plain blocks.
            BlockState state = container != null ? BlockStateCodec.decode(container.state) : block.m_49966_();

            // Built against this world's height range; an empty cursor means no block of the area
            // lies inside it.
            FillCursor cursor = new FillCursor(area, worldBottom, worldTop);
            if (cursor.isEmpty()) {
                RandomSkyBlockIsland.LOGGER.warn("Area {} is entirely outside the world height; skipping", area.name);
                continue;
            }
            pendingFills.addLast(new PendingAreaFill(area, block, state, container, cursor));
        }

        // Restart the countdown for the next transform
        secondsRemaining = ModConfig.getTransformDelaySeconds();
        // saveState runs just below, so the ten-second flush count restarts.
        stateFlushTicks = 0;
        updateBossbar();
        ModConfig.setSecondsRemaining(secondsRemaining);
        ModConfig.saveState();

        // Placement begins in this tick rather than waiting for the next one.
        processPendingFills();
    }

    /**
     * Fills a capped number of blocks from the active area fills this tick so
     * large islands cannot stall the server. Containers get their block entity
     * populated as soon as it exists after setBlock.
     */
    private void processPendingFills() {
        if (pendingFills.isEmpty()) return;

        // Resolved on every call because the locked dimension can be unloaded between ticks.
        ServerLevel world = ModConfig.findActiveWorld(server);
        if (world == null) {
            // The locked dimension vanished mid-fill: abort the whole transform.
            pendingFills.clear();
            completedSummaries.clear();
            failMissingDimension();
            return;
        }

        // At least 1, so a zero or negative setting still makes progress. The budget is shared
        // across areas: with 500 and 300 blocks left in the first area, it finishes and 200 go to
        // the next.
        int budget = Math.max(1, ModConfig.getBlocksPerTick());
        Iterator<PendingAreaFill> iterator = pendingFills.iterator();
        while (iterator.hasNext() && budget > 0) {
            PendingAreaFill fill = iterator.next();
            while (budget > 0 && fill.cursor.hasNext()) {
                mutablePos.m_122178_(fill.cursor.x(), fill.cursor.y(), fill.cursor.z());
                world.m_7731_(mutablePos, fill.state, 3);
                if (fill.container != null) {
                    // Applied right after placement, once the block entity exists;
                    // NbtPayload.apply does nothing when there is no block entity or the payload
                    // is empty or unreadable.
                    NbtPayload.apply(world.m_7702_(mutablePos), fill.container.nbt);
                }
                fill.cursor.advance();
                budget--;
            }
            // A partly filled area stays at the head of the queue and continues on the next tick.
            if (!fill.cursor.hasNext()) {
                iterator.remove();
                onAreaFilled(world, fill);
            }
        }

        // Send the summary message once the queue drains
        if (pendingFills.isEmpty()) {
            sendSummaryIfNeeded();
        }
    }

    private void onAreaFilled(ServerLevel world, PendingAreaFill fill) {
        // Tally new transformed areas for the summary message
        String summary = fill.area.name + "=" + fill.block.m_49954_().getString();
        completedSummaries.add(summary);
        RandomSkyBlockIsland.LOGGER.info("Island area transformed: {}", summary);

        String mode = ModConfig.getBroadcastMode();
        // Summary mode sends exactly one aggregate message after the queue drains.
        if ("summary".equals(mode)) {
            return;
        }
        if ("nearby".equals(mode)) {
            // Only players within the configured radius of the area's center in the
            // filled dimension see the message; distances are compared squared.
            double centerX = ((double) fill.area.minX + fill.area.maxX) / 2.0;
            double centerY = ((double) fill.area.minY + fill.area.maxY) / 2.0;
            double centerZ = ((double) fill.area.minZ + fill.area.maxZ) / 2.0;
            double radius = ModConfig.getBroadcastRadius();
            // A radius of 32 becomes 1024, compared against squared distance so no square root is
            // needed.
            double radiusSq = radius * radius;
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Players in other levels are excluded even when their coordinates are close.
                if (player.m_9236_() == world && player.m_20275_(centerX, centerY, centerZ) <= radiusSq) {
                    player.m_213846_(Component.m_237110_("rsl.message.changed.area", fill.area.name, fill.block.m_49954_()));
                }
            }
        } else {
            // Other modes send one message per area to everyone.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237110_("rsl.message.changed.area", fill.area.name, fill.block.m_49954_()));
            }
        }
    }

    /**
     * Only in summary mode and only with finished areas; clearing after the join means each batch,
     * e.g. "a=X, b=Y", is sent once.
     */
    private void sendSummaryIfNeeded() {
        if (!"summary".equals(ModConfig.getBroadcastMode())) return;
        if (completedSummaries.isEmpty()) return;

        String joined = String.join(", ", completedSummaries);
        completedSummaries.clear();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237110_("rsl.message.changed.summary", joined));
        }
    }

    /**
     * Does nothing when stopped, so callers need not check before calling.
     */
    private void updateBossbar() {
        if (isRunning) {
            bossbar.update(secondsRemaining, ModConfig.getTransformDelaySeconds());
        }
    }

    /**
     * Reacts to a delay change: the countdown is never left above a freshly
     * lowered delay.
     */
    public void updateDelay() {
        if (isRunning) {
            // Lowering the delay from 60 to 30 with 40 seconds left gives 30; raising it to 90
            // keeps 40.
            this.secondsRemaining = Math.min(this.secondsRemaining, ModConfig.getTransformDelaySeconds());
            ModConfig.setSecondsRemaining(this.secondsRemaining);
            ModConfig.saveState();
            updateBossbar();
        }
    }

    public void onPlayerLogout(ServerPlayer player) {
        bossbar.removePlayer(player);
    }

    public int getSecondsRemaining() {
        return secondsRemaining;
    }

    public int getPendingFillCount() {
        return pendingFills.size();
    }

    /**
     * Sums the positions left in every queued area's cursor, including the one being filled.
     */
    public long getPendingBlockCount() {
        long remaining = 0;
        for (PendingAreaFill fill : pendingFills) {
            remaining += fill.cursor.remaining();
        }
        return remaining;
    }

    public boolean hasPendingFills() {
        return !pendingFills.isEmpty();
    }

    /**
     * Runs after a config reload: the transform delay may have changed, so the
     * countdown is clamped and persisted like {@link #updateDelay}. Pending
     * fills queued before the reload keep running.
     */
    public void onConfigReloaded() {
        if (isRunning) {
            this.secondsRemaining = Math.min(this.secondsRemaining, ModConfig.getTransformDelaySeconds());
            ModConfig.setSecondsRemaining(this.secondsRemaining);
            ModConfig.saveState();
            updateBossbar();
        }
    }

    /**
     * Prepares the chunked restore from the pre-start snapshot. Returns false
     * if no snapshot exists or its dimension is not loaded.
     */
    public boolean beginRestore() {
        RegionSnapshot snapshot = SnapshotStorage.load(server);
        if (snapshot == null) return false;

        // Matched against the dimension id string recorded when the snapshot was captured.
        ServerLevel world = findSnapshotWorld(snapshot.dimension());
        if (world == null) {
            RandomSkyBlockIsland.LOGGER.warn("Snapshot dimension {} is not loaded; cannot restore", snapshot.dimension());
            return false;
        }
        // Replaces any earlier restore queue, so calling again starts the restore over.
        pendingRestores.clear();
        for (var area : snapshot.areas()) {
            // Each palette string is decoded once per area, so placement is an array lookup per
            // block.
            var palette = new BlockState[area.palette().size()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = BlockStateCodec.decode(area.palette().get(i));
            }
            pendingRestores.addLast(new RestoreArea(world, area, palette));
        }
        RandomSkyBlockIsland.LOGGER.info("Restoring {} blocks from the pre-start snapshot", snapshot.blockCount());
        // False when the snapshot holds no areas.
        return !pendingRestores.isEmpty();
    }

    /**
     * Uses its own budget of blocks per tick, separate from the fill budget, so a restore and
     * fills can both progress in one tick.
     */
    private void processRestore() {
        if (pendingRestores.isEmpty()) return;

        int budget = Math.max(1, ModConfig.getBlocksPerTick());
        Iterator<RestoreArea> iterator = pendingRestores.iterator();
        while (iterator.hasNext() && budget > 0) {
            RestoreArea restore = iterator.next();
            while (budget > 0 && restore.index < restore.indices.length) {
                int i = restore.index;
                // indices[i] is the palette slot of the i-th recorded block.
                restore.world.m_7731_(restore.pos(i), restore.palette[restore.indices[i]], 3);
                restore.index++;
                budget--;
            }
            if (restore.index >= restore.indices.length) {
                iterator.remove();
            }
        }

        // The early return above skips empty queues, so this message is sent only on the tick the
        // last area finishes.
        if (pendingRestores.isEmpty()) {
            RandomSkyBlockIsland.LOGGER.info("Finished restoring the pre-start block snapshot");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237115_("rsl.message.reset_restored"));
                SoundFx.play(player, SoundEvents.f_12275_, 0.5f, 1.0f);
            }
        }
    }

    /**
     * Searches the loaded levels by id string; null when the dimension is not loaded.
     */
    private ServerLevel findSnapshotWorld(String dimension) {
        for (ServerLevel world : server.m_129785_()) {
            if (world.m_46472_().m_135782_().toString().equals(dimension)) return world;
        }
        return null;
    }

    public IslandBossbar getBossbar() {
        return bossbar;
    }

    // Progress of filling one area; the cursor moves across ticks for chunked filling
    private static final class PendingAreaFill {
        private final AreaSpec area;
        /**
         * Used for the area messages and summaries; placement uses the state field.
         */
        private final Block block;
        // exact state to place; container entries carry their full decoded state
        private final BlockState state;
        // non-null when this area rolled a container entry; its NBT fills the block entity
        private final PoolEntry container;
        /**
         * Carries the fill position and remaining count between ticks.
         */
        private final FillCursor cursor;

        private PendingAreaFill(AreaSpec area, Block block, BlockState state, PoolEntry container, FillCursor cursor) {
            this.area = area;
            this.block = block;
            this.state = state;
            this.container = container;
            this.cursor = cursor;
        }
    }

    // Progress of restoring one snapshot area, decoded once up front.
    private static final class RestoreArea {
        private final ServerLevel world;
        private final SnapshotArea area;
        private final BlockState[] palette;
        private final int[] indices;
        /**
         * Next block to place; it advances across ticks until it reaches indices.length.
         */
        private int index;

        private RestoreArea(ServerLevel world, SnapshotArea area, BlockState[] palette) {
            this.world = world;
            this.area = area;
            this.palette = palette;
            this.indices = area.indices();
        }

        private BlockPos pos(int i) {
            // Reverses the capture order, with x outermost, y middle and z innermost. With sizeY 4
            // and sizeZ 3, i 17 gives z 2, rest 5, y 1 and x 1, which matches capture's
            // (1*4+1)*3+2.
            int z = i % area.sizeZ();
            int rest = i / area.sizeZ();
            int y = rest % area.sizeY();
            int x = rest / area.sizeY();
            return new BlockPos(area.minX() + x, area.minY() + y, area.minZ() + z);
        }
    }
}
