package daldevan.rsl.common.snapshot;

import java.util.List;

/**
 * One captured area. The palette holds BlockStateCodec strings, and indices point into it with z
 * fastest, then y, then x.
 */
public record SnapshotArea(String name, int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ,
                           List<String> palette, int[] indices) {
    public long blockCount() {
        return indices.length;
    }
}
