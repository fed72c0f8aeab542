/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the mod's list of objects to register under its namespace. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registration timing (§2.15), a deliberate choice: register(IEventBus) registers EAGERLY. It creates
 * each object from its supplier at once and puts it into the registry, so every RegistryObject works
 * right after the mod's constructor; there is no RegisterEvent. Before that call get() throws the
 * host's NullPointerException. A second register(IEventBus) on the same DeferredRegister adds nothing
 * (the objects stay registered) instead of failing, so a host that builds the mod again keeps working.
 */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(final IForgeRegistry<T> registry, final String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(final IForgeRegistry<B> registry, final String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    /** Records the entry modId:name; the object is made when register(IEventBus) runs. */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(final String name, final Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was registered to the event bus");
        }
        final RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    /** Creates and registers every entry now (eager; see the class comment). */
    public void register(final IEventBus modBus) {
        if (registered) {
            return;
        }
        registered = true;
        for (final Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet()) {
            final T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            entry.getKey().bind(value);
        }
    }
}
