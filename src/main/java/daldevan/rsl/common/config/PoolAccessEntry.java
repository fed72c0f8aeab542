package daldevan.rsl.common.config;

/**
 * One access grant on a pool: a player UUID, a display-name snapshot, and a
 * role. Mutable fields and a no-arg constructor keep this directly compatible
 * with Gson's default deserialization.
 */
public final class PoolAccessEntry {

    /** Capability tier for a grant on one pool. */
    public enum Role {
        /**
         * grant and sanitize treat OWNER as stronger than EDITOR. Neither ever turns an OWNER
         * entry into an EDITOR.
         */
        OWNER,
        EDITOR
    }

    public String uuid;
    public String name;
    public Role role;

    public PoolAccessEntry() {
    }

    public PoolAccessEntry(String uuid, String name, Role role) {
        this.uuid = uuid;
        this.name = name;
        this.role = role;
    }

    public PoolAccessEntry copy() {
        return new PoolAccessEntry(uuid, name, role);
    }
}
