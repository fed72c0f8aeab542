/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the data kept with a placed block. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;
    private Level level;
    private boolean removed;
    private int changeCount;

    protected BlockEntity(final BlockPos pos, final BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    /** saveWithoutMetadata: the data without id/x/y/z. */
    public CompoundTag m_187482_() {
        final CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    /** load: replaces the data from the tag. */
    public void m_142466_(final CompoundTag tag) {
    }

    protected void saveAdditional(final CompoundTag tag) {
    }

    /** setChanged: counted (the console or tests may read it). */
    public void m_6596_() {
        changeCount++;
    }

    public void setBlockState(final BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(final Level newLevel) {
        this.level = newLevel;
    }

    public void setRemoved() {
        this.removed = true;
    }
}
