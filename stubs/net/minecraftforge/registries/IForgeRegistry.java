/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a registry of ids to values. */
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** The id of the value; for an unregistered value the registry's default key (minecraft:air). */
    ResourceLocation getKey(V value);

    /** The value of the id; for an unknown id the default value (air), never null (§2.3). */
    V getValue(ResourceLocation key);

    /** Exact membership (no default). */
    boolean containsKey(ResourceLocation key);

    /** An unmodifiable set of the ids, in registration order. */
    Set<ResourceLocation> getKeys();

    /** Host: adds an entry; a taken id or an already registered value throws IllegalStateException. */
    void register(ResourceLocation key, V value);
}
