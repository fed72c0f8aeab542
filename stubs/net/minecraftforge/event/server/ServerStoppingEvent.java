/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: fired while the server still runs, before its levels are saved. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
