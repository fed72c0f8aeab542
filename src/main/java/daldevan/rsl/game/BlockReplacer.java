/*
 * Fills an axis-aligned box of blocks with one state, on the server side only.
 */
package daldevan.rsl.game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockReplacer {

    /**
     * The corners may come in any order and are both inclusive, so (0,0,0) and (2,1,0) cover 3 x 2
     * x 1 = 6 blocks. A level that is not a ServerLevel is ignored.
     */
    public static void fillArea(final Level world, final int x1, final int y1, final int z1, final int x2, final int y2, final int z2, final BlockState state) {
        if (!(world instanceof ServerLevel serverLevel)) return;
        final int minX = Math.min(x1, x2), minY = Math.min(y1, y2), minZ = Math.min(z1, z2);
        final int maxX = Math.max(x1, x2), maxY = Math.max(y1, y2), maxZ = Math.max(z1, z2);
        // A single mutable position is reused for every cell.
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    pos.m_122178_(x, y, z);
                    serverLevel.m_7731_(pos, state, 3);
                }
            }
        }
    }
}
