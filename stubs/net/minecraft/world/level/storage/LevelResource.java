/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a place inside a world's save folder. */
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT: the save folder itself, id "." (§2.4). */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
