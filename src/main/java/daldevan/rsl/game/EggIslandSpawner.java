/*
 * Places and removes one recorded egg island, a solid cube made of one random block from the
 * configured pool and set near a random player. trySpawn samples candidate positions around that
 * player and checks each against height, configured areas and existing blocks. It then fills the
 * cube and saves the cube's dimension, corner and edge in RslState. clearRecordedIsland reads that
 * same record to find and overwrite the cube.
 */
package daldevan.rsl.game;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.config.RslState;
import daldevan.rsl.common.egg.EggIsland;
import daldevan.rsl.config.ModConfig;

public final class EggIslandSpawner {
    private static final int MAX_ATTEMPTS = 32;
    /**
     * Number of air layers required above the cube, also reserved below the world top when the
     * floor range is chosen.
     */
    private static final int CLEARANCE_ABOVE = 8;
    /**
     * Height of the band of candidate floor levels.
     */
    private static final int VERTICAL_SEARCH = 24;

    private final MinecraftServer server;
    private final Random random = new Random();

    public EggIslandSpawner(MinecraftServer server) {
        this.server = server;
    }

    /**
     * 把记录中的蛋岛方块体积写回空气并清除记录。
     * 记录所在的维度未加载时什么也不做，记录保留。
     */
    public void clearRecordedIsland() {
        RslState state = ModConfig.getState();
        if (!state.eggIslandPresent || state.eggIslandSize <= 0) return;
        String dim = state.eggIslandDimension;
        for (ServerLevel world : this.server.m_129785_()) {
            if (world.m_46472_().m_135782_().toString().equals(dim)) {
                clearCube(world, state);
                return;
            }
        }
    }

    private void clearCube(ServerLevel world, RslState state) {
        // Capping at EggIsland.MAX_EDGE bounds the loop even if the stored size is larger.
        int edge = Math.min(state.eggIslandSize, EggIsland.MAX_EDGE);
        int minX = state.eggIslandMinX;
        int minY = state.eggIslandMinY;
        int minZ = state.eggIslandMinZ;
        String dim = state.eggIslandDimension;
        for (int dx = 0; dx < edge; dx++) {
            for (int dy = 0; dy < edge; dy++) {
                for (int dz = 0; dz < edge; dz++) {
                    world.m_7731_(new BlockPos(minX + dx, minY + dy, minZ + dz), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        // The record is dropped and saved after the blocks are written, so a later call finds
        // nothing to clear.
        state.clearEggIsland();
        ModConfig.saveState();
        RandomSkyBlockIsland.LOGGER.info("Cleared the previous egg island in {} at ({},{},{})",
                dim, minX, minY, minZ);
    }

    /**
     * 试图在 {@code world} 中放一座蛋岛。
     * 位置锚定在该世界中随机一名玩家附近，满足所有约束时成功 ({@code true})：
     *  - 位于世界有效垂直范围内；
     *  - 与已配置区域保持最小间距；
     *  - 方块体积内全为空气 + 头顶 {@link #CLEARANCE_ABOVE} 格空气；
     *  - 失败 {@link #MAX_ATTEMPTS} 次后放弃并返回 {@code false}。
     */
    public boolean trySpawn(ServerLevel world) {
        List<Block> palette = ModConfig.getEggPoolBlocks();
        if (palette.isEmpty()) return false;
        // Only players in this same level can serve as the anchor. With no such player, or with an
        // empty pool, nothing is placed.
        List<ServerPlayer> anchors = this.server.m_6846_().m_11314_().stream()
                .filter(pl -> pl.m_284548_() == world)
                .toList();
        if (anchors.isEmpty()) return false;
        ServerPlayer anchor = anchors.get(this.random.nextInt(anchors.size()));
        Block blockType = palette.get(this.random.nextInt(palette.size()));

        int edge = EggIsland.edgeLength(ModConfig.getEggVolume());
        int worldBottom = world.m_141937_();
        int worldTop = world.m_151558_();
        int rMin = ModConfig.getEggMinRadius();
        // A max radius below the min is raised to it, so the radius span is never negative.
        int rMax = Math.max(rMin, ModConfig.getEggMaxRadius());

        // Floors start at the player's Y, clamped to the world bottom and to the highest floor
        // that still fits the cube and its clearance. For example, with bottom -64, top 320, edge
        // 5 and player Y 70, the limit is 307, floorMin is 70 and floorMax is min(307, 94) = 94.
        int floorMin = Math.max(worldBottom, Math.min(worldTop - edge - CLEARANCE_ABOVE, anchor.m_20183_().m_123342_()));
        int floorMax = Math.min(worldTop - edge - CLEARANCE_ABOVE, floorMin + VERTICAL_SEARCH);
        // This happens when the world is too short to hold the cube and its clearance.
        if (floorMax < floorMin) return false;

        List<AreaSpec> obstacles = ModConfig.getAllAreas();
        int minIslandClearance = ModConfig.getEggMinDistance();

        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = rMin + this.random.nextDouble() * (rMax - rMin);
            // The sampled point becomes the cube's minimum corner, so the cube extends toward +X
            // and +Z from it.
            int candidateMinX = anchor.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int candidateMinZ = anchor.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            int candidateMinY = floorMin + this.random.nextInt(floorMax - floorMin + 1);

            int candidateMaxX = candidateMinX + edge - 1;
            int candidateMaxY = candidateMinY + edge - 1;
            int candidateMaxZ = candidateMinZ + edge - 1;

            // Each failed check uses up one attempt. The two numeric checks run before the block
            // scans, so rejecting a candidate on them costs no world lookups.
            if (!EggIsland.insideWorldHeight(candidateMinY, edge, worldBottom, worldTop)) continue;
            if (EggIsland.anyAreaTooClose(candidateMinX, candidateMinY, candidateMinZ,
                    candidateMaxX, candidateMaxY, candidateMaxZ, obstacles, minIslandClearance)) continue;
            if (!isCubeClear(world, candidateMinX, candidateMinY, candidateMinZ, edge)) continue;
            if (!hasHeadroom(world, candidateMinX, candidateMinY + edge, candidateMinZ, edge, CLEARANCE_ABOVE)) continue;

            for (int dx = 0; dx < edge; dx++) {
                for (int dy = 0; dy < edge; dy++) {
                    for (int dz = 0; dz < edge; dz++) {
                        world.m_7731_(new BlockPos(candidateMinX + dx, candidateMinY + dy, candidateMinZ + dz), blockType.m_49966_(), 3);
                    }
                }
            }

            // Saved right away so that clearRecordedIsland can find this cube later.
            ModConfig.getState().setEggIsland(world.m_46472_().m_135782_().toString(),
                    candidateMinX, candidateMinY, candidateMinZ, edge);
            ModConfig.saveState();
            RandomSkyBlockIsland.LOGGER.info("Spawned an egg island ({}) at ({},{},{}) in {}",
                    edge, candidateMinX, candidateMinY, candidateMinZ, world.m_46472_().m_135782_());

            // Gives the centre cell for the message: with edge 5 and min X 10, cx is 12. With an
            // even edge it is the upper of the two middle cells.
            int cx = candidateMinX + edge / 2;
            int cy = candidateMinY + edge / 2;
            int cz = candidateMinZ + edge / 2;
            // Every online player is told, not only those in this level.
            for (ServerPlayer player : this.server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237110_("rsl.message.egg_spawned", cx, cy, cz));
                SoundFx.play(player, SoundEvents.f_12211_.m_203334_(), 0.5F, 1.2F);
            }
            return true;
        }
        return false;
    }

    private boolean isCubeClear(ServerLevel world, int x, int y, int z, int edge) {
        for (int dx = 0; dx < edge; dx++) {
            for (int dy = 0; dy < edge; dy++) {
                for (int dz = 0; dz < edge; dz++) {
                    if (!world.m_46859_(new BlockPos(x + dx, y + dy, z + dz))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Scans clearance layers over the cube's footprint from startY, which trySpawn passes as the
     * layer just above the cube.
     */
    private boolean hasHeadroom(ServerLevel world, int startX, int startY, int startZ, int edge, int clearance) {
        for (int dx = 0; dx < edge; dx++) {
            for (int dz = 0; dz < edge; dz++) {
                for (int dy = 0; dy < clearance; dy++) {
                    if (!world.m_46859_(new BlockPos(startX + dx, startY + dy, startZ + dz))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
