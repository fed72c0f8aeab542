/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a player on the server; its messages are printed. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(final MinecraftServer server, final ServerLevel level, final GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** serverLevel: the same object as m_9236_(). */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /**
     * sendSystemMessage(message, overlay): prints "[actionbar NAME] text" for the overlay, otherwise
     * "[error NAME] text" when the message's own colour is red (a command failure), else "[chat NAME] text".
     */
    public void m_240418_(final Component message, final boolean overlay) {
        final String kind;
        if (overlay) {
            kind = "actionbar";
        } else if (message.m_7383_().getColor() == ChatFormatting.RED) {
            kind = "error";
        } else {
            kind = "chat";
        }
        host.HostOutput.line("[" + kind + " " + getName() + "] " + message.getString());
    }

    @Override
    public void m_213846_(final Component message) {
        m_240418_(message, false);
    }

    @Override
    public void m_5661_(final Component message, final boolean actionBar) {
        m_240418_(message, actionBar);
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + getName() + "]";
    }
}
