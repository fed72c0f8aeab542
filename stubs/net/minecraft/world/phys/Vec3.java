/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an exact position. */
package net.minecraft.world.phys;

public class Vec3 {
    /** x */
    public final double f_82479_;
    /** y */
    public final double f_82480_;
    /** z */
    public final double f_82481_;

    public Vec3(final double x, final double y, final double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Vec3 v && Double.compare(f_82479_, v.f_82479_) == 0
                && Double.compare(f_82480_, v.f_82480_) == 0 && Double.compare(f_82481_, v.f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
