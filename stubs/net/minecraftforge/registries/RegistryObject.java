/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a handle on an object registered by a DeferredRegister. */
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(final ResourceLocation id) {
        this.id = id;
    }

    void bind(final T registered) {
        this.value = registered;
    }

    /** The registered object; NullPointerException before registration (§2.15). */
    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistryObject{" + id + "}";
    }
}
