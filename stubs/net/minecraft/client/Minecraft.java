/*
 * Stand-in of the Minecraft client (net.minecraft.client), written from the mod's call sites: the
 * singleton m_91087_, the player f_91074_, the open screen f_91080_, m_91152_ (setScreen), the
 * integrated server m_91092_, the remote server entry m_91089_, m_91269_ and m_91289_ for the block
 * preview. Screens open at a fixed GUI size of 427x240; opening and closing print a [screen] line.
 * Host: init() creates the singleton, setSingleplayerServer / setCurrentServer, font().
 */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;

import host.HostOutput;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    /** The local player; null while not in a world. */
    public LocalPlayer f_91074_;
    /** The open screen; null when none is open. */
    public Screen f_91080_;

    private final Font font = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;

    private Minecraft() {
    }

    /** Host: creates a fresh client and makes it the singleton. */
    public static Minecraft init() {
        instance = new Minecraft();
        return instance;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * setScreen: the old screen is told it is removed, then the new one becomes current and is
     * initialised at the GUI size (its m_7856_ runs). null closes the screen. The [screen] line is
     * printed before the new screen initialises, so what its init prints follows it.
     */
    public void m_91152_(Screen screen) {
        final Screen old = f_91080_;
        if (old != null) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen == null) {
            if (old != null) {
                HostOutput.line("[screen] closed");
            }
            return;
        }
        HostOutput.line("[screen] open " + screen.getClass().getSimpleName()
                + " \"" + screen.getTitle().getString() + "\"");
        screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public ServerData m_91089_() {
        return currentServer;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public Font font() {
        return font;
    }
}
