/*
 * Mutable two-corner selection built up by the wand, plus the optional name of an area being
 * edited. setFirst must come before setSecond, and both corners must share one normalized
 * dimension. Once isReady is true, toArea and volumeSaturated turn the corners into an AreaSpec
 * with ordered corners.
 */
package daldevan.rsl.common.wand;

import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.config.DimensionId;

public final class WandSelection {
    private String dimension;
    private int x1;
    private int y1;
    private int z1;
    private int x2;
    private int y2;
    private int z2;
    private boolean hasFirst;
    private boolean hasSecond;
    private String editTarget;

    /**
     * A new first corner always discards any second corner. If the dimension normalizes to null,
     * hasFirst stays false and setSecond refuses.
     */
    public void setFirst(String dimension, int x, int y, int z) {
        this.dimension = DimensionId.normalize(dimension);
        this.x1 = x;
        this.y1 = y;
        this.z1 = z;
        this.x2 = 0;
        this.y2 = 0;
        this.z2 = 0;
        this.hasFirst = this.dimension != null;
        this.hasSecond = false;
    }

    /**
     * Returns false and changes nothing when there is no first corner or the dimension differs,
     * for example when the first click was in one dimension and this click is in another.
     */
    public boolean setSecond(String dimension, int x, int y, int z) {
        String normalized = DimensionId.normalize(dimension);
        if (!hasFirst || normalized == null || !normalized.equals(this.dimension)) {
            return false;
        }
        this.x2 = x;
        this.y2 = y;
        this.z2 = z;
        this.hasSecond = true;
        return true;
    }

    public boolean hasFirst() {
        return hasFirst;
    }

    public boolean hasSecond() {
        return hasSecond;
    }

    public boolean isReady() {
        return hasFirst && hasSecond;
    }

    public String dimension() {
        return dimension;
    }

    public int x1() {
        return x1;
    }

    public int y1() {
        return y1;
    }

    public int z1() {
        return z1;
    }

    public int x2() {
        return x2;
    }

    public int y2() {
        return y2;
    }

    public int z2() {
        return z2;
    }

    public AreaSpec toArea(String name) {
        if (!isReady()) {
            return null;
        }
        AreaSpec area = new AreaSpec(name, x1, y1, z1, x2, y2, z2);
        area.normalizeInPlace();
        return area;
    }

    /**
     * Returns 0 until both corners exist. The placeholder name is needed only to build the
     * AreaSpec.
     */
    public long volumeSaturated() {
        AreaSpec area = toArea("wand");
        return area == null ? 0L : area.volumeSaturated();
    }

    /**
     * Pending corners are cleared first, so an edit starts from an empty selection. A null or
     * blank target leaves isEditing false.
     */
    public void beginEdit(String target) {
        clear();
        this.editTarget = target == null ? null : target.trim();
        if (this.editTarget != null && this.editTarget.isEmpty()) {
            this.editTarget = null;
        }
    }

    public boolean isEditing() {
        return editTarget != null;
    }

    public String editTarget() {
        return editTarget;
    }

    /**
     * This also drops editTarget, so calling clear ends an edit.
     */
    public void clear() {
        this.dimension = null;
        this.hasFirst = false;
        this.hasSecond = false;
        this.x1 = 0;
        this.y1 = 0;
        this.z1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        this.z2 = 0;
        this.editTarget = null;
    }
}
