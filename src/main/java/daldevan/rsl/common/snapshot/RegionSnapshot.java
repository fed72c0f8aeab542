/*
 * An immutable snapshot of one dimension and its captured areas. The constructor rejects a blank
 * dimension or null list and stores an unmodifiable copy. blockCount sums each area's own count
 * into a long.
 */
package daldevan.rsl.common.snapshot;

import java.util.List;

public record RegionSnapshot(String dimension, List<SnapshotArea> areas) {
    public RegionSnapshot {
        if (dimension == null || dimension.isBlank()) {
            throw new IllegalArgumentException("snapshot dimension is missing");
        }
        if (areas == null) {
            throw new IllegalArgumentException("snapshot areas are missing");
        }
        areas = List.copyOf(areas);
    }

    public long blockCount() {
        long total = 0L;
        for (SnapshotArea area : areas) {
            total += area.blockCount();
        }
        return total;
    }
}
