/*
 * Immutable payload for the wand screen, carrying its Mode, the area names, the selection volume
 * and both corner coordinates. The three factories differ only in mode and in how they pair the
 * names, and canDelete and isEditMode decide what the screen offers.
 */
package daldevan.rsl.common.wand;

public final class WandScreenData {
    public enum Mode {
        CREATE,
        EDIT,
        CONFIRM_EDIT
    }

    public final Mode mode;
    public final String originalName;
    public final String proposedName;
    public final long volume;
    public final int x1;
    public final int y1;
    public final int z1;
    public final int x2;
    public final int y2;
    public final int z2;

    /**
     * A null mode falls back to CREATE and a null proposedName to empty, while originalName is
     * kept as given and may be null.
     */
    public WandScreenData(Mode mode, String originalName, String proposedName, long volume,
                          int x1, int y1, int z1, int x2, int y2, int z2) {
        this.mode = mode == null ? Mode.CREATE : mode;
        this.originalName = originalName;
        this.proposedName = proposedName == null ? "" : proposedName;
        this.volume = volume;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    public static WandScreenData create(String proposedName, long volume,
                                        int x1, int y1, int z1, int x2, int y2, int z2) {
        return new WandScreenData(Mode.CREATE, null, proposedName, volume, x1, y1, z1, x2, y2, z2);
    }

    public static WandScreenData edit(String name, long volume,
                                      int x1, int y1, int z1, int x2, int y2, int z2) {
        // Both names start out equal because nothing has been renamed yet. A null name leaves
        // originalName null, which makes canDelete false.
        return new WandScreenData(Mode.EDIT, name, name, volume, x1, y1, z1, x2, y2, z2);
    }

    public static WandScreenData confirmEdit(String originalName, String proposedName, long volume,
                                             int x1, int y1, int z1, int x2, int y2, int z2) {
        return new WandScreenData(Mode.CONFIRM_EDIT, originalName, proposedName, volume, x1, y1, z1, x2, y2, z2);
    }

    /**
     * Deletion is offered only in EDIT mode with a known original name, never in CREATE or
     * CONFIRM_EDIT.
     */
    public boolean canDelete() {
        return mode == Mode.EDIT && originalName != null;
    }

    public boolean isEditMode() {
        return mode == Mode.EDIT;
    }
}
