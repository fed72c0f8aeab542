/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the current physical side,
 * settable by the host (default CLIENT: the console host is a client with an integrated server). */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
