/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: one dimension of the server. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(final MinecraftServer server, final ResourceKey<Level> dimension, final int minY, final int maxY) {
        super(dimension, minY, maxY, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The world spawn, where the console's commands run from. */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    /** The online players standing in this level. */
    public List<ServerPlayer> players() {
        final List<ServerPlayer> result = new ArrayList<>();
        for (final ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_() == this) {
                result.add(player);
            }
        }
        return result;
    }

}
