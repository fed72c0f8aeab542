/*
 * Holds the run state, which is a running flag with a countdown in seconds, and an optional egg
 * island cube given by its dimension, minimum corner and edge size. setEggIsland and
 * clearEggIsland keep the island fields consistent with each other. sanitize repairs values that
 * may be inconsistent, and copy duplicates every field into a new instance.
 */
package daldevan.rsl.common.config;

import daldevan.rsl.common.egg.EggIsland;

public final class RslState {
    public boolean isRunning;
    public int secondsRemaining;
    public boolean eggIslandPresent;
    public String eggIslandDimension;
    public int eggIslandMinX;
    public int eggIslandMinY;
    public int eggIslandMinZ;
    public int eggIslandSize;

    public RslState() {
        this.eggIslandDimension = "";
    }

    public RslState(boolean isRunning, int secondsRemaining) {
        this.eggIslandDimension = "";
        this.isRunning = isRunning;
        // A negative countdown is stored as 0, so -5 becomes 0.
        this.secondsRemaining = Math.max(0, secondsRemaining);
    }

    public RslState copy() {
        // Going through this constructor applies the non-negative clamp to the copy again. Sharing
        // the dimension String is fine because strings are immutable.
        RslState copy = new RslState(this.isRunning, this.secondsRemaining);
        copy.eggIslandPresent = this.eggIslandPresent;
        copy.eggIslandDimension = this.eggIslandDimension;
        copy.eggIslandMinX = this.eggIslandMinX;
        copy.eggIslandMinY = this.eggIslandMinY;
        copy.eggIslandMinZ = this.eggIslandMinZ;
        copy.eggIslandSize = this.eggIslandSize;
        return copy;
    }

    public void sanitize() {
        this.secondsRemaining = Math.max(0, this.secondsRemaining);
        // A stopped state always ends up with zero seconds remaining.
        if (!this.isRunning) {
            this.secondsRemaining = 0;
        }
        this.eggIslandDimension = this.eggIslandDimension == null ? "" : this.eggIslandDimension.trim();
        // The size is clamped into 0..MAX_EDGE, so 100 becomes 64 and -3 becomes 0.
        this.eggIslandSize = Math.max(0, Math.min(EggIsland.MAX_EDGE, this.eggIslandSize));
        // After this step a present island always has size 1 or more and a non-empty trimmed
        // dimension. Otherwise every island field is reset.
        if (!this.eggIslandPresent || this.eggIslandSize <= 0 || this.eggIslandDimension.isEmpty()) {
            this.clearEggIsland();
        }
    }

    public void clearEggIsland() {
        this.eggIslandPresent = false;
        this.eggIslandDimension = "";
        this.eggIslandMinX = 0;
        this.eggIslandMinY = 0;
        this.eggIslandMinZ = 0;
        this.eggIslandSize = 0;
    }

    public void setEggIsland(String dimension, int minX, int minY, int minZ, int size) {
        this.eggIslandPresent = true;
        // The dimension is neither trimmed nor checked for emptiness here, so a later sanitize
        // clears an island that was set with an empty dimension.
        this.eggIslandDimension = dimension == null ? "" : dimension;
        this.eggIslandMinX = minX;
        this.eggIslandMinY = minY;
        this.eggIslandMinZ = minZ;
        // The size is forced into 1..MAX_EDGE, so a size of 0 is stored as 1.
        this.eggIslandSize = Math.max(1, Math.min(EggIsland.MAX_EDGE, size));
    }
}
