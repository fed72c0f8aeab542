/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: creates the mod's channels
 * and names the one client of the in-process network (clientPlayer, set by the console host when
 * the player whose client this is logs in; null means no client is connected). Packets wait in
 * one queue until deliver() runs them, as the receiving side handles them on its next tick. */
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The server-side player joined to the one client; sendToServer sends as this player. */
    public static volatile ServerPlayer clientPlayer;

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();
    private static final Queue<Runnable> IN_FLIGHT = new ArrayDeque<>();

    private NetworkRegistry() {
    }

    /** Both sides run this same code, so the channel is usable only when each side accepts the
     *  version the other reports. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String v = version.get();
        if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own version " + v);
        }
        SimpleChannel channel = new SimpleChannel(name);
        if (CHANNELS.putIfAbsent(name, channel) != null) {
            throw new IllegalArgumentException("Network channel " + name + " is already registered");
        }
        return channel;
    }

    public static void enqueue(Runnable delivery) {
        IN_FLIGHT.add(delivery);
    }

    /** Host: hands every packet in flight to its receiver, including the replies they cause. */
    public static void deliver() {
        for (Runnable next = IN_FLIGHT.poll(); next != null; next = IN_FLIGHT.poll()) {
            next.run();
        }
    }
}
