/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an interned (registry, id) key. */
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(final ResourceLocation registryName, final ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** create: equal (registry, id) pairs give the same instance. */
    public static <T> ResourceKey<T> m_135785_(final ResourceKey<? extends Registry<T>> registry, final ResourceLocation id) {
        return intern(registry.location, id);
    }

    /** Host: the key of a registry itself (its parent is minecraft:root). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(final ResourceLocation id) {
        return intern(new ResourceLocation("minecraft", "root"), id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(final ResourceLocation registry, final ResourceLocation id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + "/" + id, k -> new ResourceKey<>(registry, id));
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
