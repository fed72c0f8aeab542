/*
 * Stand-in of the Minecraft client server-list entry (net.minecraft.client.multiplayer), written
 * from the mod's call sites in BlockPoolScreen: the public fields f_105362_ (name) and f_105363_
 * (address). The console host constructs it for a remote-server context.
 */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105362_;
    public String f_105363_;
    private final boolean lan;

    public ServerData(String name, String ip, boolean lan) {
        this.f_105362_ = name;
        this.f_105363_ = ip;
        this.lan = lan;
    }
}
