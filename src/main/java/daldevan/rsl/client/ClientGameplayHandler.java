/*
 * Caches the delay in seconds last synced from the server and forwards each update to a listener;
 * requestSnapshot asks the server for a fresh value.
 */
package daldevan.rsl.client;

import java.util.function.IntConsumer;

import daldevan.rsl.network.GameplayNetwork;

public final class ClientGameplayHandler {
    /**
     * Until the first snapshot arrives, getSyncedDelaySeconds returns -1.
     */
    private static int syncedDelaySeconds = -1;
    private static IntConsumer listener = s -> {};

    private ClientGameplayHandler() {}

    public static void setHandler(IntConsumer newListener) {
        listener = newListener == null ? s -> {} : newListener;
    }

    public static void snapshot(int seconds) {
        // The value is stored before the listener runs, so a listener that reads
        // getSyncedDelaySeconds sees the new number.
        syncedDelaySeconds = seconds;
        listener.accept(seconds);
    }

    public static int getSyncedDelaySeconds() {
        return syncedDelaySeconds;
    }

    public static void requestSnapshot() {
        GameplayNetwork.sendRequest();
    }
}
