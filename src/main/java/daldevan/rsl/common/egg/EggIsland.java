/*
 * Static helpers for sizing the cubic egg island and checking where it may go. edgeLength and
 * cubeVolume convert between block count and edge length, both capped at MAX_EDGE. tooClose and
 * anyAreaTooClose test an inclusive box against AreaSpec boxes with a spacing margin, and
 * insideWorldHeight checks the vertical bounds.
 */
package daldevan.rsl.common.egg;

import java.util.List;

import daldevan.rsl.common.config.AreaSpec;

public final class EggIsland {
    public static final int MAX_EDGE = 64;

    private EggIsland() {
    }

    public static int edgeLength(int volume) {
        if (volume <= 1) return 1;
        // The loop finds the smallest edge whose cube reaches the volume, stopping at MAX_EDGE.
        // For example, volume 30 gives 4 because 27 < 30. The long cast keeps edge cubes from
        // overflowing.
        int edge = 1;
        while ((long) edge * edge * edge < volume && edge < MAX_EDGE) edge++;
        return edge;
    }

    public static long cubeVolume(int edge) {
        // The edge is clamped to 1..64, so cubeVolume(0) is 1 and cubeVolume(100) is 262144.
        long clamped = Math.max(1, Math.min(MAX_EDGE, edge));
        return clamped * clamped * clamped;
    }

    public static boolean tooClose(int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                   AreaSpec area, int minDistance) {
        if (area == null) return false;
        // A negative distance is treated as 0. A distance of 0 is an inclusive overlap test in
        // which shared blocks count.
        int distance = Math.max(0, minDistance);
        if (distance == 0) {
            return maxX >= area.minX && area.maxX >= minX
                    && maxY >= area.minY && area.maxY >= minY
                    && maxZ >= area.minZ && area.maxZ >= minZ;
        }
        // Each side is widened by distance+1. With area.minX 10 and distance 2, maxX 7 gives 10 >=
        // 10, which is too close because the gap is only blocks 8 and 9. maxX 6 gives 9, which
        // passes.
        return maxX + distance + 1 >= area.minX && area.maxX + distance + 1 >= minX
                && maxY + distance + 1 >= area.minY && area.maxY + distance + 1 >= minY
                && maxZ + distance + 1 >= area.minZ && area.maxZ + distance + 1 >= minZ;
    }

    public static boolean anyAreaTooClose(int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                          List<AreaSpec> areas, int minDistance) {
        if (areas == null) return false;
        for (AreaSpec area : areas) {
            // The loop returns at the first conflicting area. Null entries reach tooClose and
            // count as no conflict.
            if (tooClose(minX, minY, minZ, maxX, maxY, maxZ, area, minDistance)) return true;
        }
        return false;
    }

    public static boolean insideWorldHeight(int minY, int edge, int worldBottom, int worldTop) {
        // Both bounds are strict. With bottom -64, top 320 and edge 4, minY may range from -63 to
        // 316.
        return minY > worldBottom && minY + edge - 1 < worldTop;
    }
}
