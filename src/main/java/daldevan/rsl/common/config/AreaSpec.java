package daldevan.rsl.common.config;

/**
 * One named box of blocks. Mutable on purpose: callers edit the corners in place, and Gson reads
 * and writes the public fields as the JSON keys of defaultArea and areas.
 */
public final class AreaSpec {
    public String name;
    public int minX;
    public int minY;
    public int minZ;
    public int maxX;
    public int maxY;
    public int maxZ;

    public AreaSpec() {
    }

    /**
     * The first corner is stored as min and the second as max, as given; normalized() puts them in
     * order.
     */
    public AreaSpec(String name, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.name = name;
        this.minX = x1;
        this.minY = y1;
        this.minZ = z1;
        this.maxX = x2;
        this.maxY = y2;
        this.maxZ = z2;
    }

    /**
     * A new instance on every call, because callers change it.
     */
    public static AreaSpec defaultArea() {
        return new AreaSpec("default", -5, 60, -5, 5, 64, 5);
    }

    public AreaSpec copy() {
        return new AreaSpec(name, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Returns a new area with min and max in order on every axis. The receiver is left untouched.
     */
    public AreaSpec normalized() {
        AreaSpec copy = copy();
        copy.normalizeInPlace();
        return copy;
    }

    public void normalizeInPlace() {
        int x1 = minX;
        int y1 = minY;
        int z1 = minZ;
        minX = Math.min(x1, maxX);
        maxX = Math.max(x1, maxX);
        minY = Math.min(y1, maxY);
        maxY = Math.max(y1, maxY);
        minZ = Math.min(z1, maxZ);
        maxZ = Math.max(z1, maxZ);
    }

    /**
     * The inclusive block count, saturating at Long.MAX_VALUE instead of overflowing. An inverted
     * axis gives 0, so an area edited in place without normalizing counts as invalid.
     */
    public long volumeSaturated() {
        if (!hasValidCoordinates()) {
            return 0L;
        }
        long sizeX = (long) maxX - minX + 1;
        long sizeY = (long) maxY - minY + 1;
        long sizeZ = (long) maxZ - minZ + 1;
        long xy = sizeX * sizeY;
        if (xy / sizeY != sizeX || (sizeZ != 0 && xy > Long.MAX_VALUE / sizeZ)) {
            return Long.MAX_VALUE;
        }
        return xy * sizeZ;
    }

    public boolean hasValidName() {
        return name != null && !name.isBlank();
    }

    public boolean hasValidCoordinates() {
        return minX <= maxX && minY <= maxY && minZ <= maxZ;
    }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public String display() {
        return name + " [" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
