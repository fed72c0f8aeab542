/*
 * Client-side holder for pool access data. Incoming player rows are wrapped, cached and pushed to
 * the players listener, results are pushed without caching, and requests and actions go out
 * through AccessNetwork.
 */
package daldevan.rsl.client;

import java.util.List;
import java.util.function.Consumer;

import daldevan.rsl.common.config.PoolAccessPlayer;
import daldevan.rsl.common.config.PoolAccessPlayers;
import daldevan.rsl.common.config.PoolAccessResult;
import daldevan.rsl.network.AccessNetwork;

public final class ClientAccessHandler {
    /**
     * The fields are volatile so a write on one thread is seen by readers on another. Each method
     * copies a listener into a local before its null check, so the value cannot change between the
     * check and the call.
     */
    private static volatile Consumer<PoolAccessPlayers> playersListener;
    private static volatile Consumer<PoolAccessResult> resultListener;
    private static volatile PoolAccessPlayers lastPlayers;

    private ClientAccessHandler() {}

    public static void setHandlers(Consumer<PoolAccessPlayers> players, Consumer<PoolAccessResult> result) {
        playersListener = players;
        resultListener = result;
    }

    /**
     * Returns null until the first players payload arrives.
     */
    public static PoolAccessPlayers getLastPlayers() {
        return lastPlayers;
    }

    public static void players(boolean canManage, List<PoolAccessPlayer> rows) {
        PoolAccessPlayers payload = new PoolAccessPlayers(canManage, rows);
        // The payload is cached before the listener runs, so a screen that had no listener set can
        // still read it later through getLastPlayers.
        lastPlayers = payload;
        Consumer<PoolAccessPlayers> current = playersListener;
        if (current != null) {
            current.accept(payload);
        }
    }

    public static void result(PoolAccessResult result) {
        Consumer<PoolAccessResult> current = resultListener;
        if (current != null) {
            current.accept(result);
        }
    }

    public static void requestPlayers() {
        AccessNetwork.sendRequest();
    }

    public static void sendAction(String action, List<String> uuids) {
        AccessNetwork.sendAction(action, uuids);
    }
}
