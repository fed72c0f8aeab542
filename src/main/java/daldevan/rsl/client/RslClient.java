/*
 * Client entry point. It first registers the client receivers for the wand, block pool, gameplay,
 * gameplay action, access, egg and capture stick channels. It then registers two key bindings and
 * adds one end-of-tick callback that polls both. The pool binding only sends a request, because
 * BlockPoolClientNetwork opens the screen once the server's snapshot comes back. The menu binding
 * builds a GameplayScreen directly with method_1507.
 */
package daldevan.rsl.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

import daldevan.rsl.client.gui.GameplayScreen;
import daldevan.rsl.network.AccessClientNetwork;
import daldevan.rsl.network.BlockPoolClientNetwork;
import daldevan.rsl.network.CaptureStickClientNetwork;
import daldevan.rsl.network.EggClientNetwork;

/**
 * 客户端初始化：注册键位，以及每个 tick 轮询。
 */
public class RslClient implements ClientModInitializer {

    /**
     * Kept in static fields so the tick callback registered below can poll them.
     */
    private static class_304 openPoolKey;
    private static class_304 openMenuKey;

    @Override
    public void onInitializeClient() {
        // 注册 C2S/S2C 网络通道
        WandClientNetwork.register();
        BlockPoolClientNetwork.registerClient();
        GameplayClientNetwork.registerClient();
        GameplayActionClientNetwork.registerClient();
        AccessClientNetwork.registerClient();
        EggClientNetwork.registerClient();
        CaptureStickClientNetwork.registerClient();

        openPoolKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.rsl.open_pool",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "key.categories.rsl"));

        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.rsl.open_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_0,
                "key.categories.rsl"));

        // 每 tick 检测按键事件：方块池向服务器请求开屏，菜单直接在本地打开
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 returns true. A true result that fails the check below is
            // dropped, not kept for a later tick.
            while (openPoolKey.method_1436()) {
                // The same field_1755 == null test is repeated when the snapshot arrives, because
                // another screen may have opened in between.
                if (client.field_1724 != null && client.field_1755 == null) {
                    BlockPoolClientNetwork.requestOpenScreen();
                }
            }
            while (openMenuKey.method_1436()) {
                if (client.field_1724 != null && client.field_1755 == null) {
                    client.method_1507(new GameplayScreen());
                }
            }
        });
    }
}
