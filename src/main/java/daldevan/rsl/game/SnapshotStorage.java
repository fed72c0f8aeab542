/*
 * Saves, before the first game start, every block state in the configured areas to one file in the
 * world save folder, and loads it back for restore. saveIfAbsent captures only when no file
 * exists; capture clamps each area's Y range to the world height, builds a palette of encoded
 * states in first-seen order plus one palette index per block, and hands the RegionSnapshot to
 * SnapshotCodec. load returns null for a missing or unreadable file.
 */
package daldevan.rsl.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.snapshot.RegionSnapshot;
import daldevan.rsl.common.snapshot.SnapshotArea;
import daldevan.rsl.common.snapshot.SnapshotCodec;

/**
 * Persists the pre-start block snapshot file rsl_snapshot.bin in the world
 * save folder. Areas are stored as a palette of encoded block-state strings
 * plus one palette index per block.
 */
public final class SnapshotStorage {
    public static final String FILE_NAME = "rsl_snapshot.bin";

    private SnapshotStorage() {}

    public static Path path(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);
    }

    public static boolean exists(MinecraftServer server) {
        return Files.isRegularFile(path(server));
    }

    /** Records the first start's areas; an existing snapshot is preserved. Returns whether one was written. */
    public static boolean saveIfAbsent(MinecraftServer server, ServerLevel world, List<AreaSpec> areas) {
        Path target = path(server);
        // An existing file is kept, so later starts never overwrite the state from before the
        // first start.
        if (Files.exists(target)) return false;

        RegionSnapshot snapshot = capture(world, areas);
        // When no area lies inside the world height no file is written, so a later start can try
        // again.
        if (snapshot.areas().isEmpty()) return false;
        try {
            SnapshotCodec.save(target, snapshot);
            RandomSkyBlockIsland.LOGGER.info("Saved the pre-start block snapshot ({} areas) to {}",
                    snapshot.areas().size(), target);
            return true;
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.warn("Could not save the pre-start block snapshot", e);
            return false;
        }
    }

    /** Loads the snapshot, or null when absent or unreadable (latter is logged). */
    public static RegionSnapshot load(MinecraftServer server) {
        Path source = path(server);
        // A missing file returns null without logging.
        if (!Files.isRegularFile(source)) return null;
        try {
            return SnapshotCodec.load(source);
        } catch (IOException e) {
            RandomSkyBlockIsland.LOGGER.warn("Could not read the block snapshot {}", source, e);
            return null;
        }
    }

    private static RegionSnapshot capture(ServerLevel world, List<AreaSpec> areas) {
        String dimension = world.m_46472_().m_135782_().toString();
        int worldBottom = world.m_141937_();
        int worldMaxY = world.m_151558_();

        List<SnapshotArea> captured = new ArrayList<>();
        for (AreaSpec raw : areas) {
            AreaSpec area = raw.normalized();
            // Clamp to the world height, so restore can set every recorded block.
            int minX = area.minX;
            int minY = Math.max(area.minY, worldBottom);
            int minZ = area.minZ;
            int maxX = area.maxX;
            // The top bound is treated as exclusive, so with a top of 320 an area spanning y 300
            // to 400 is stored as 300 to 319.
            int maxY = Math.min(area.maxY, worldMaxY - 1);
            int maxZ = area.maxZ;
            // An area entirely above or below the world is skipped.
            if (minY > maxY) continue;
            int sizeX = maxX - minX + 1;
            int sizeY = maxY - minY + 1;
            int sizeZ = maxZ - minZ + 1;

            List<String> palette = new ArrayList<>();
            Map<String, Integer> lookup = new HashMap<>();
            // One slot per block, e.g. a 3 by 4 by 3 area gives 36.
            int[] indices = new int[sizeX * sizeY * sizeZ];
            int index = 0;
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockState state = world.m_8055_(new BlockPos(x, y, z));
                        String encoded = BlockStateCodec.encode(state);
                        // Repeated states share one palette entry, so 36 blocks of only two states
                        // give a palette of size 2.
                        Integer paletteIndex = lookup.get(encoded);
                        if (paletteIndex == null) {
                            paletteIndex = palette.size();
                            palette.add(encoded);
                            lookup.put(encoded, paletteIndex);
                        }
                        // Filled in x, then y, then z order; restore must decode positions in the
                        // same order.
                        indices[index++] = paletteIndex;
                    }
                }
            }
            captured.add(new SnapshotArea(area.name, minX, minY, minZ, sizeX, sizeY, sizeZ, palette, indices));
        }
        return new RegionSnapshot(dimension, captured);
    }
}
