/*
 * Opens AreaWandScreen with data from the server and routes later WandResult replies to it. A
 * result that arrives while f_91080_ is not an AreaWandScreen is dropped.
 */
package daldevan.rsl.client;

import net.minecraft.client.Minecraft;

import daldevan.rsl.client.gui.AreaWandScreen;
import daldevan.rsl.common.wand.WandResult;
import daldevan.rsl.common.wand.WandScreenData;

public final class ClientWandHandler {
    private ClientWandHandler() {}

    public static void open(WandScreenData data) {
        Minecraft.m_91087_().m_91152_(new AreaWandScreen(data));
    }

    public static void result(WandResult result) {
        if (Minecraft.m_91087_().f_91080_ instanceof AreaWandScreen screen) {
            screen.handleResult(result);
        }
    }
}
