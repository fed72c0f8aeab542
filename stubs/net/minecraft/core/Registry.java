/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: only a type argument of registry keys. */
package net.minecraft.core;

public interface Registry<T> {
}
