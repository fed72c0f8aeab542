/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a dimension's blocks (a map keyed by immutable positions) and block entities. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /** minY inclusive, maxY exclusive (overworld -64, 320). */
    protected Level(final ResourceKey<Level> dimension, final int minY, final int maxY, final boolean clientSide) {
        this.dimension = dimension;
        this.minBuildHeight = minY;
        this.maxBuildHeight = maxY;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(final String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return minBuildHeight;
    }

    /** getMaxBuildHeight (exclusive) */
    public int m_151558_() {
        return maxBuildHeight;
    }

    public boolean isOutsideBuildHeight(final int y) {
        return y < minBuildHeight || y >= maxBuildHeight;
    }

    /**
     * setBlock: false outside the build height or when the state is unchanged. A new block drops the old
     * block entity and creates a fresh empty one if it has one; a property change on the same block keeps
     * it. The position is copied, so a mutable position may be reused by the caller.
     */
    public boolean m_7731_(final BlockPos pos, final BlockState state, final int flags) {
        if (isOutsideBuildHeight(pos.m_123342_())) {
            return false;
        }
        final BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        final BlockState old = m_8055_(key);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        final Block newBlock = state.m_60734_();
        BlockEntity entity = blockEntities.get(key);
        if (entity != null && old.m_60734_() != newBlock) {
            blockEntities.remove(key).setRemoved();
            entity = null;
        }
        if (entity != null) {
            entity.setBlockState(state);
        } else {
            final BlockEntity created = newBlock.newBlockEntity(key, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    /** getBlockState: air where nothing was set. */
    public BlockState m_8055_(final BlockPos pos) {
        final BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** getBlockEntity, or null */
    public BlockEntity m_7702_(final BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** isEmptyBlock */
    public boolean m_46859_(final BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
