/*
 * Client end of the capture stick exchange. open shows CaptureNameScreen with the server's state
 * and default name, while request, confirm and cancel each send one packet on
 * CaptureStickNetwork.CHANNEL.
 */
package daldevan.rsl.client;

import net.minecraft.client.Minecraft;

import daldevan.rsl.client.gui.CaptureNameScreen;
import daldevan.rsl.network.CaptureStickNetwork;

public final class ClientCaptureStickNetwork {
    private ClientCaptureStickNetwork() {}

    public static void open(String state, String defaultName) {
        Minecraft.m_91087_().m_91152_(new CaptureNameScreen(state, defaultName));
    }

    public static void request() {
        CaptureStickNetwork.CHANNEL.sendToServer(new CaptureStickNetwork.RequestC2S());
    }

    public static void confirm(String name) {
        // A null name is sent as an empty string, so the confirm packet never carries null.
        CaptureStickNetwork.CHANNEL.sendToServer(new CaptureStickNetwork.ConfirmC2S(name == null ? "" : name));
    }

    public static void cancel() {
        CaptureStickNetwork.CHANNEL.sendToServer(new CaptureStickNetwork.CancelC2S());
    }
}
