/*
 * Client-side entry points for the block pool channel. Handler setup is delegated to
 * ClientBlockPoolHandler, snapshot requests go out as RequestC2S, and mutations go through
 * BlockPoolNetwork.sendMutationToServer.
 */
package daldevan.rsl.client;

import java.util.List;
import java.util.function.Consumer;

import daldevan.rsl.common.config.BlockPoolSnapshot;
import daldevan.rsl.common.config.PoolMutationResult;
import daldevan.rsl.network.BlockPoolNetwork;

public final class BlockPoolClientNetwork {
    private BlockPoolClientNetwork() {}

    public static void registerClient() {}

    public static void setHandlers(Consumer<BlockPoolSnapshot> snapshot, Consumer<PoolMutationResult> result) {
        ClientBlockPoolHandler.setHandlers(snapshot, result);
    }

    public static void requestSnapshot() {
        BlockPoolNetwork.CHANNEL.sendToServer(new BlockPoolNetwork.RequestC2S());
    }

    /**
     * The two-list form sends an empty removeNbt list, so only plain add and remove entries go
     * out.
     */
    public static void sendMutation(List<String> add, List<String> remove) {
        sendMutation(add, remove, List.of());
    }

    public static void sendMutation(List<String> add, List<String> remove, List<String> removeNbt) {
        BlockPoolNetwork.sendMutationToServer(add, remove, removeNbt);
    }
}
