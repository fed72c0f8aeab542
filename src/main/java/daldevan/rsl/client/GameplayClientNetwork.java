/*
 * Keeps the client's copy of a delay in seconds sent by the server. requestSnapshot asks for it
 * with an empty packet, and the receiver stores each value and passes it to the listener inside
 * client.execute.
 */
package daldevan.rsl.client;

import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;

import daldevan.rsl.network.GameplayNetwork;

public final class GameplayClientNetwork {

    /**
     * Stays -1 until the first snapshot arrives, so callers can tell that nothing has been synced
     * yet.
     */
    private static int syncedDelaySeconds = -1;
    private static IntConsumer listener = seconds -> {
    };

    private GameplayClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(GameplayNetwork.SNAPSHOT, (client, handler, buf, sender) -> {
            int seconds = buf.method_10816();
            client.execute(() -> {
                syncedDelaySeconds = seconds;
                listener.accept(seconds);
            });
        });
    }

    public static void setHandler(IntConsumer newListener) {
        // A null listener is replaced with a no-op, so the receiver can call it without a null
        // check.
        listener = newListener == null ? value -> {
        } : newListener;
    }

    public static void requestSnapshot() {
        ClientPlayNetworking.send(GameplayNetwork.REQUEST, PacketByteBufs.create());
    }

    public static int getSyncedDelaySeconds() {
        return syncedDelaySeconds;
    }
}
