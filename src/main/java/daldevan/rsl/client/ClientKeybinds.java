/*
 * Declares two client key mappings, registers them through the mod-bus key event, and polls them
 * at the end of each client tick to open the block pool or the gameplay screen.
 */
package daldevan.rsl.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.lwjgl.glfw.GLFW;

import daldevan.rsl.client.gui.GameplayScreen;

public final class ClientKeybinds {
    /**
     * Default keys are B for the pool and 0 for the menu, both in category key.categories.rsl, and
     * players can rebind them.
     */
    private static final KeyMapping OPEN_POOL = new KeyMapping(
            "key.rsl.open_pool",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.rsl"
    );
    private static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.rsl.open_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_0,
            "key.categories.rsl"
    );

    private ClientKeybinds() {}

    /**
     * Needs the mod event bus: key registration is a mod-bus event, while the tick listener goes
     * on the Forge bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ClientKeybinds::onRegisterKeys);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onClientTick);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_POOL);
        event.register(OPEN_MENU);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Looping until m_90859_ returns false handles every queued result in one tick. A result
        // is only acted on while f_91074_ is set and f_91080_ is null. The pool key goes through
        // requestOpenScreen, so that screen waits for the server's snapshot, while the menu key
        // below opens GameplayScreen at once.
        while (OPEN_POOL.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                ClientBlockPoolHandler.requestOpenScreen();
            }
        }

        while (OPEN_MENU.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                minecraft.m_91152_(new GameplayScreen());
            }
        }
    }
}
