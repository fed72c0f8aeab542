/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: fired after the server has stopped. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
