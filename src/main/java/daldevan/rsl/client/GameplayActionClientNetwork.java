/*
 * Client side of the gameplay action exchange. request sends an action string and a delay on the
 * REQUEST channel. The RESULT receiver decodes a list of lines, then inside client.execute stores
 * it as the latest lines and passes it to the listener when one is set.
 */
package daldevan.rsl.client;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;

import daldevan.rsl.network.GameplayActionNetwork;

public final class GameplayActionClientNetwork {

    /**
     * Null until setHandler is called. While it is null, results are still kept in lastLines.
     */
    private static volatile Consumer<List<class_2561>> listener;
    private static volatile List<class_2561> lastLines = List.of();

    private GameplayActionClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(GameplayActionNetwork.RESULT, (client, handler, buf, sender) -> {
            // Copied with List.copyOf before the hand-off, so the stored and delivered list does
            // not depend on the buffer.
            List<class_2561> lines = List.copyOf(GameplayActionNetwork.readLines(buf));
            client.execute(() -> {
                lastLines = lines;
                // Read once into a local so the null check and the call use the same handler.
                Consumer<List<class_2561>> current = listener;
                if (current != null) {
                    current.accept(lines);
                }
            });
        });
    }

    public static void setHandler(Consumer<List<class_2561>> handler) {
        listener = handler;
    }

    public static List<class_2561> getLastLines() {
        return lastLines;
    }

    public static void request(String action, int delaySeconds) {
        class_2540 buf = PacketByteBufs.create();
        // The action string is written first and the delay second, and the reader must take them
        // in that order.
        buf.method_10788(action, 32);
        buf.method_10804(delaySeconds);
        ClientPlayNetworking.send(GameplayActionNetwork.REQUEST, buf);
    }
}
