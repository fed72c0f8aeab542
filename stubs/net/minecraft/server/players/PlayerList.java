/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the online players, in join order. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(final MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getPlayers: an unmodifiable view. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer(UUID), or null */
    public ServerPlayer m_11259_(final UUID id) {
        for (final ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Host getPlayerByName (ignoring case), or null. */
    public ServerPlayer getPlayerByName(final String name) {
        for (final ServerPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Host: a player joins (the console fires PlayerLoggedInEvent itself). */
    public void add(final ServerPlayer player) {
        if (m_11259_(player.m_20148_()) != null) {
            throw new IllegalStateException("Player already online: " + player.getName());
        }
        players.add(player);
    }

    /** Host: a player leaves. */
    public void remove(final ServerPlayer player) {
        players.remove(player);
    }
}
