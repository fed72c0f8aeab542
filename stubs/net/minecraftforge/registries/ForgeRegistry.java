/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a defaulted registry (unknown ids give the default value). */
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Like the host's block and item registries this one is DEFAULTED (§2.3): getValue of an unknown id
 * returns the value registered under the default key (air), and getKey of an unregistered value
 * returns the default key, never null.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(final ResourceLocation name, final ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized ResourceLocation getKey(final V value) {
        final ResourceLocation key = byValue.get(value);
        return key != null ? key : defaultKey;
    }

    @Override
    public synchronized V getValue(final ResourceLocation key) {
        final V value = key == null ? null : byKey.get(key);
        return value != null ? value : byKey.get(defaultKey);
    }

    @Override
    public synchronized boolean containsKey(final ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byKey.keySet()));
    }

    @Override
    public synchronized void register(final ResourceLocation key, final V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + byValue.get(value) + " in " + name);
        }
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized Iterator<V> iterator() {
        return java.util.List.copyOf(byKey.values()).iterator();
    }
}
