package daldevan.rsl.common.world;

import daldevan.rsl.common.config.AreaSpec;

/**
 * Walks the positions of one area, x outermost, then y, z fastest, so a fill can place a budget of
 * blocks per tick. y is clipped to [worldBottom, worldTop), where worldTop is exclusive.
 */
public final class FillCursor {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;
    private int x;
    private int y;
    private int z;
    private boolean done;

    public FillCursor(AreaSpec area, int worldBottom, int worldTop) {
        AreaSpec box = area.normalized();
        this.minX = box.minX;
        this.minY = Math.max(box.minY, worldBottom);
        this.minZ = box.minZ;
        this.maxX = box.maxX;
        this.maxY = Math.min(box.maxY, worldTop - 1);
        this.maxZ = box.maxZ;
        this.x = minX;
        this.y = minY;
        this.z = minZ;
        this.done = isEmpty();
    }

    public boolean isEmpty() {
        return minY > maxY;
    }

    public boolean hasNext() {
        return !done;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    public void advance() {
        if (done) {
            return;
        }
        if (z < maxZ) {
            z++;
        } else if (y < maxY) {
            z = minZ;
            y++;
        } else if (x < maxX) {
            z = minZ;
            y = minY;
            x++;
        } else {
            done = true;
        }
    }

    /**
     * The positions not yet placed, the current one included.
     */
    public long remaining() {
        if (done) {
            return 0L;
        }
        long sizeY = (long) maxY - minY + 1;
        long sizeZ = (long) maxZ - minZ + 1;
        long passedColumns = ((long) x - minX) * sizeY + ((long) y - minY);
        long total = ((long) maxX - minX + 1) * sizeY * sizeZ;
        return total - passedColumns * sizeZ - ((long) z - minZ);
    }
}
