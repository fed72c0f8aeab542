/*
 * Client side of pool access management. requestPlayers asks for the player list with an empty
 * packet. sendAction sends an action name together with player UUID strings. The PLAYERS and
 * RESULT receivers decode their packets and pass them to whichever handlers setHandlers installed.
 */
package daldevan.rsl.network;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

import daldevan.rsl.common.config.PoolAccessPlayers;
import daldevan.rsl.common.config.PoolAccessResult;

public final class AccessClientNetwork {

    /**
     * Both handlers start as no-ops, so packets that arrive before any handler is set are decoded
     * and dropped.
     */
    private static Consumer<PoolAccessPlayers> playersHandler = payload -> {
    };
    private static Consumer<PoolAccessResult> resultHandler = result -> {
    };

    private AccessClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(AccessNetwork.PLAYERS, (client, handler, buf, sender) -> {
            PoolAccessPlayers payload = AccessNetwork.readPlayers(buf);
            // The handler field is read when the task runs, so the handler installed at that
            // moment gets the payload.
            client.execute(() -> playersHandler.accept(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(AccessNetwork.RESULT, (client, handler, buf, sender) -> {
            PoolAccessResult result = AccessNetwork.readResult(buf);
            client.execute(() -> resultHandler.accept(result));
        });
    }

    public static void setHandlers(Consumer<PoolAccessPlayers> newPlayersHandler,
                                   Consumer<PoolAccessResult> newResultHandler) {
        // Null becomes a no-op, so the receivers never call a null consumer.
        playersHandler = newPlayersHandler == null ? payload -> {
        } : newPlayersHandler;
        resultHandler = newResultHandler == null ? result -> {
        } : newResultHandler;
    }

    public static void requestPlayers() {
        ClientPlayNetworking.send(AccessNetwork.REQUEST, PacketByteBufs.create());
    }

    public static void sendAction(String action, List<String> playerUuids) {
        class_2540 buf = PacketByteBufs.create();
        // The wire layout of the action and UUID list is defined by AccessNetwork.writeAction, not
        // here.
        AccessNetwork.writeAction(buf, action, playerUuids);
        ClientPlayNetworking.send(AccessNetwork.ACTION, buf);
    }
}
