/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an integer position, equal by value. */
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(final Vec3i o) {
        if (y != o.y) {
            return Integer.compare(y, o.y);
        }
        return z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
