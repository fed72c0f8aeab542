/*
 * Client half of naming a captured block. An OPEN packet carries a state string and a default name
 * and opens CaptureNameScreen with them. The outcome goes back as CONFIRM with the chosen name, or
 * as CANCEL with an empty packet. openEditor opens the same screen locally without any packet.
 */
package daldevan.rsl.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_310;

import daldevan.rsl.client.gui.CaptureNameScreen;

@Environment(EnvType.CLIENT)
public final class CaptureStickClientNetwork {

    private CaptureStickClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                CaptureStickNetwork.OPEN,
                (client, handler, buf, sender) -> {
                    // The state is read before the name, with the arguments 512 and 256, so the
                    // sender must write them in that order.
                    String state = buf.method_10800(512);
                    String name = buf.method_10800(256);
                    client.execute(() -> client.method_1507(new CaptureNameScreen(state, name)));
                });
    }

    public static void request() {
        // Unlike the other sends here, the REQUEST body comes from
        // CaptureStickNetwork.emptyRequest() rather than a fresh buffer.
        ClientPlayNetworking.send(CaptureStickNetwork.REQUEST, CaptureStickNetwork.emptyRequest());
    }

    public static void confirm(String name) {
        class_2540 buf = PacketByteBufs.create();
        // A null name is sent as an empty string. The 40 here is far smaller than the 256 used
        // when reading the incoming default name.
        buf.method_10788(name == null ? "" : name, 40);
        ClientPlayNetworking.send(CaptureStickNetwork.CONFIRM, buf);
    }

    public static void cancel() {
        ClientPlayNetworking.send(CaptureStickNetwork.CANCEL, PacketByteBufs.create());
    }

    public static void openEditor(String state, String defaultName) {
        class_310.method_1551().method_1507(new CaptureNameScreen(state, defaultName));
    }
}
