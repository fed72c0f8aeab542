package daldevan.rsl.common.config;

/**
 * One access-list row: {@code role} is the role name when the player holds an
 * access grant, or an empty string for players with no grant (a null role is
 * stored as empty).
 */
public final class PoolAccessPlayer {

    public final String uuid;
    public final String name;
    public final String role;

    public PoolAccessPlayer(String uuid, String name, String role) {
        this.uuid = uuid;
        this.name = name;
        // Null becomes "", so callers can test isEmpty() for "no grant" without a null check.
        this.role = role == null ? "" : role;
    }
}
