package daldevan.rsl.common.config;

import java.util.List;

/**
 * Response to an access-list request: whether the requester may manage
 * access, and the player list to render.
 */
public final class PoolAccessPlayers {

    public final boolean canManage;
    public final List<PoolAccessPlayer> players;

    public PoolAccessPlayers(boolean canManage, List<PoolAccessPlayer> players) {
        this.canManage = canManage;
        // List.copyOf makes an unmodifiable snapshot and throws on a null list or a null element.
        this.players = List.copyOf(players);
    }
}
