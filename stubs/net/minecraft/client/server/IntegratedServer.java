/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the single-player server. */
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(final Path worldDir) {
        super(worldDir);
    }
}
