/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the game event bus
 * (ticks, commands, logins, clicks, server stop), posted by the console host. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
