/*
 * Immutable record of one choice made on the wand screen, holding a Type plus up to two names. For
 * rename, saveEdit and reselect, name holds the new name and targetName the old one, while delete
 * puts its name in targetName and leaves name empty.
 */
package daldevan.rsl.common.wand;

public final class WandAction {
    public enum Type {
        ADD,
        RENAME,
        SAVE_EDIT,
        DELETE,
        RESELECT,
        CANCEL
    }

    public final Type type;
    public final String name;
    public final String targetName;

    /**
     * A null type becomes CANCEL and a null name becomes empty, but targetName stays null when
     * absent.
     */
    public WandAction(Type type, String name, String targetName) {
        this.type = type == null ? Type.CANCEL : type;
        this.name = name == null ? "" : name;
        this.targetName = targetName;
    }

    public static WandAction add(String name) {
        return new WandAction(Type.ADD, name, null);
    }

    public static WandAction rename(String oldName, String newName) {
        return new WandAction(Type.RENAME, newName, oldName);
    }

    public static WandAction saveEdit(String oldName, String newName) {
        return new WandAction(Type.SAVE_EDIT, newName, oldName);
    }

    public static WandAction delete(String name) {
        return new WandAction(Type.DELETE, "", name);
    }

    public static WandAction reselect(String oldName, String newName) {
        return new WandAction(Type.RESELECT, newName, oldName);
    }

    public static WandAction cancel() {
        return new WandAction(Type.CANCEL, "", null);
    }
}
