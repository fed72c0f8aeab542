/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: what the mod's constructor
 * receives: its own mod event bus and the extension points it registers (the config screen). */
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public FMLJavaModLoadingContext() {
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public <T> void registerExtensionPoint(Class<T> type, Supplier<T> supplier) {
        extensionPoints.put(type, supplier);
    }

    public <T> Optional<T> getExtensionPoint(Class<T> type) {
        Supplier<?> supplier = extensionPoints.get(type);
        return supplier == null ? Optional.empty() : Optional.ofNullable(type.cast(supplier.get()));
    }
}
