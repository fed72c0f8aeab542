/*
 * Client receiver for block pool replies that also drives opening the pool screen.
 * requestOpenScreen sets pendingOpen and asks for a snapshot, and the next snapshot or result
 * reply clears that flag.
 */
package daldevan.rsl.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import daldevan.rsl.client.gui.BlockPoolScreen;
import daldevan.rsl.common.config.BlockPoolSnapshot;
import daldevan.rsl.common.config.PoolMutationResult;
import daldevan.rsl.network.BlockPoolNetwork;

public final class ClientBlockPoolHandler {
    /**
     * Both handlers start as no-ops, and setHandlers turns null back into no-ops, so the reply
     * methods never need null checks.
     */
    private static Consumer<BlockPoolSnapshot> snapshotHandler = s -> {};
    private static Consumer<PoolMutationResult> resultHandler = r -> {};
    private static boolean pendingOpen = false;

    private ClientBlockPoolHandler() {}

    public static void setHandlers(Consumer<BlockPoolSnapshot> snapshot, Consumer<PoolMutationResult> result) {
        snapshotHandler = snapshot == null ? s -> {} : snapshot;
        resultHandler = result == null ? r -> {} : result;
    }

    public static void requestOpenScreen() {
        pendingOpen = true;
        BlockPoolNetwork.CHANNEL.sendToServer(new BlockPoolNetwork.RequestC2S());
    }

    public static void snapshot(BlockPoolSnapshot s) {
        // On a pending open with f_91080_ null, BlockPoolScreen is set before the snapshot is
        // handed on. If f_91080_ is already set, the open request is dropped and the snapshot
        // simply reaches the current handler.
        if (pendingOpen) {
            pendingOpen = false;
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91080_ == null) {
                minecraft.m_91152_(new BlockPoolScreen());
                snapshotHandler.accept(s);
                return;
            }
        }
        snapshotHandler.accept(s);
    }

    public static void result(PoolMutationResult r) {
        // A result arriving while an open is pending counts as a refusal. The player gets
        // rsl.pool.no_permission through m_5661_, and the result is not forwarded to the handler.
        if (pendingOpen) {
            pendingOpen = false;
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237115_("rsl.pool.no_permission"), true);
            }
            return;
        }
        resultHandler.accept(r);
    }

}
