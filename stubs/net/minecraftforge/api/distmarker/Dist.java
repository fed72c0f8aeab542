/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the physical side. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
