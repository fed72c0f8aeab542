/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a server with three levels, its players and commands. */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public abstract class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);

    /** worldDir is the save folder (getWorldPath(ROOT) is worldDir/.). */
    protected MinecraftServer(final Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, -64, 320));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 256));
        levels.put(Level.END, new ServerLevel(this, Level.END, 0, 256));
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** getLevel, or null when not loaded */
    public ServerLevel m_129880_(final ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getWorldPath: the save folder resolved with the resource id, not normalised (ROOT gives ".../."; §2.4). */
    public Path m_129843_(final LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    /** The console: permission 4, no entity, at the overworld spawn; output printed as the "Server". */
    public CommandSourceStack createCommandSourceStack() {
        final ServerLevel overworld = overworld();
        final var spawn = overworld.getSharedSpawnPos();
        return new CommandSourceStack(this, new Vec3(spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_()),
                overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    /** Console output: "[error Server] text" for a red (failure) message, else "[chat Server] text". */
    @Override
    public void m_213846_(final Component message) {
        final String kind = message.m_7383_().getColor() == ChatFormatting.RED ? "error" : "chat";
        host.HostOutput.line("[" + kind + " Server] " + message.getString());
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }
}
