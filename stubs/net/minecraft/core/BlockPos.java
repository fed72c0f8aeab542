/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a block position (immutable unless mutable). */
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(final int x, final int y, final int z) {
        super(x, y, z);
    }

    /** Host: the block containing a point (coordinates rounded down). */
    public static BlockPos containing(final double x, final double y, final double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** A position that changes in place; whoever keeps it must copy it. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(final int x, final int y, final int z) {
            super(x, y, z);
        }

        /** set */
        public MutableBlockPos m_122178_(final int newX, final int newY, final int newZ) {
            this.x = newX;
            this.y = newY;
            this.z = newZ;
            return this;
        }
    }
}
