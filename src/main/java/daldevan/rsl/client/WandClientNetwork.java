/*
 * Client side of the wand exchange. An OPEN packet builds an AreaWandScreen from the decoded
 * WandScreenData. A RESULT packet is handed to the AreaWandScreen that is currently shown.
 * sendAction encodes a WandAction with WandNetwork.writeAction and sends it on ACTION.
 */
package daldevan.rsl.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_310;

import daldevan.rsl.client.gui.AreaWandScreen;
import daldevan.rsl.common.wand.WandAction;
import daldevan.rsl.common.wand.WandResult;
import daldevan.rsl.common.wand.WandScreenData;
import daldevan.rsl.network.WandNetwork;

public final class WandClientNetwork {

    private WandClientNetwork() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(WandNetwork.OPEN, (client, handler, buf, sender) -> {
            // Decoded before client.execute, so only the finished data is used inside the
            // scheduled task.
            WandScreenData data = WandNetwork.readData(buf);
            client.execute(() -> class_310.method_1551().method_1507(new AreaWandScreen(data)));
        });

        ClientPlayNetworking.registerGlobalReceiver(WandNetwork.RESULT, (client, handler, buf, sender) -> {
            WandResult result = WandNetwork.readResult(buf);
            client.execute(() -> {
                // A result that arrives while no AreaWandScreen is shown is dropped.
                if (class_310.method_1551().field_1755 instanceof AreaWandScreen screen) {
                    screen.handleResult(result);
                }
            });
        });
    }

    public static void sendAction(WandAction action) {
        class_2540 buf = PacketByteBufs.create();
        WandNetwork.writeAction(buf, action);
        ClientPlayNetworking.send(WandNetwork.ACTION, buf);
    }
}
