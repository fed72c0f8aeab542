/*
 * Drives the block pool screen from the client. When a SNAPSHOT arrives during a pending open, a
 * BlockPoolScreen is opened before the snapshot goes to the handler. A RESULT that arrives during
 * a pending open is taken as a refusal: it clears the flag and shows rsl.pool.no_permission
 * instead of reaching the result handler. Mutations carry add, remove and removeNbt lists encoded
 * by BlockPoolNetwork.writeMutation.
 */
package daldevan.rsl.network;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;

import daldevan.rsl.client.gui.BlockPoolScreen;
import daldevan.rsl.common.config.BlockPoolSnapshot;
import daldevan.rsl.common.config.PoolMutationResult;

/**
 * 客户端与服务端的网络通信：请求打开屏幕与提交变更。
 */
public final class BlockPoolClientNetwork {

    private static Consumer<BlockPoolSnapshot> snapshotHandler = snapshot -> {
    };
    private static Consumer<PoolMutationResult> resultHandler = result -> {
    };

    // 本地一次性标志：是否正在请求"打开屏幕"这个动作
    private static boolean pendingOpen = false;

    private BlockPoolClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(BlockPoolNetwork.SNAPSHOT, (client, handler, buf, sender) -> {
            BlockPoolSnapshot snapshot = BlockPoolNetwork.readSnapshot(buf);
            client.execute(() -> {
                // The flag is cleared by the first SNAPSHOT or RESULT after a request, whichever
                // arrives first. Later packets are then handled normally.
                if (pendingOpen) {
                    pendingOpen = false;
                    // If another screen is already open, no screen is opened and the snapshot
                    // falls through to the current handler.
                    if (client.field_1755 == null) {
                        // The handler field is read only after method_1507 has run with the new
                        // screen, so a handler installed during that call receives this snapshot.
                        client.method_1507(new BlockPoolScreen());
                        snapshotHandler.accept(snapshot);
                        return;
                    }
                }
                snapshotHandler.accept(snapshot);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(BlockPoolNetwork.RESULT, (client, handler, buf, sender) -> {
            PoolMutationResult result = BlockPoolNetwork.readResult(buf);
            client.execute(() -> {
                // Any RESULT during a pending open is swallowed whatever it contains, and
                // resultHandler is not called.
                if (pendingOpen) {
                    pendingOpen = false;
                    if (client.field_1724 != null) {
                        // The message is shown only when field_1724 is non-null. Otherwise the
                        // refusal is silent.
                        client.field_1724.method_7353(class_2561.method_43471("rsl.pool.no_permission"), true);
                    }
                    return;
                }
                resultHandler.accept(result);
            });
        });
    }

    public static void setHandlers(Consumer<BlockPoolSnapshot> newSnapshotHandler,
                                   Consumer<PoolMutationResult> newResultHandler) {
        snapshotHandler = newSnapshotHandler == null ? snapshot -> {
        } : newSnapshotHandler;
        resultHandler = newResultHandler == null ? result -> {
        } : newResultHandler;
    }

    /**
     * 请求打开屏幕：先发一包快照请求，收到快照后再打开屏幕。
     */
    public static void requestOpenScreen() {
        pendingOpen = true;
        requestSnapshot();
    }

    public static void requestSnapshot() {
        ClientPlayNetworking.send(BlockPoolNetwork.REQUEST, PacketByteBufs.create());
    }

    public static void sendMutation(List<String> add, List<String> remove) {
        // The two-list form sends an empty removeNbt list.
        sendMutation(add, remove, List.of());
    }

    public static void sendMutation(List<String> add, List<String> remove, List<String> removeNbt) {
        class_2540 buf = PacketByteBufs.create();
        BlockPoolNetwork.writeMutation(buf, add, remove, removeNbt);
        ClientPlayNetworking.send(BlockPoolNetwork.MUTATION, buf);
    }
}
