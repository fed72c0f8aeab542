/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the client's own player; messages and sounds are shown at once. */
package net.minecraft.client.player;


import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(final Level level, final GameProfile profile) {
        super(level, profile);
    }

    /** displayClientMessage: "[actionbar NAME] text" for the overlay, else "[chat NAME] text". */
    @Override
    public void m_5661_(final Component message, final boolean actionBar) {
        host.HostOutput.line("[" + (actionBar ? "actionbar " : "chat ") + getName() + "] " + message.getString());
    }

    @Override
    public void m_213846_(final Component message) {
        m_5661_(message, false);
    }


    /** The client side has no server. */
    @Override
    public MinecraftServer m_20194_() {
        return null;
    }

    @Override
    public String toString() {
        return "LocalPlayer[" + getName() + "]";
    }
}
