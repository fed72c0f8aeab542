/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a packet channel on the
 * in-process network. Every message is written with its registered encoder into a fresh
 * FriendlyByteBuf (discriminator as a VarInt, then the body), read back by index with the
 * registered decoder, and handed to the registered handler:
 * The decode and handling wait in NetworkRegistry's queue until the host delivers them.
 * - sendToServer: sender = NetworkRegistry.clientPlayer (IllegalStateException when no client);
 * - send(PLAYER.with(p)): encoded always; decoded and handled (sender null) only when p is
 *   NetworkRegistry.clientPlayer, else dropped (that player has no client here).
 * An unregistered message class throws IllegalArgumentException. Registering an index again
 * replaces the earlier codec (the mod may be constructed more than once in one JVM by tests). */
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new ConcurrentHashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index out of range 0..255: " + index);
        }
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        Codec<?> old = byIndex.put(index, codec);
        if (old != null && old.type() != messageType) {
            byClass.remove(old.type());
        }
        byClass.put(messageType, codec);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        FriendlyByteBuf buf = encode(message);
        if (target.getDistributor() != PacketDistributor.PLAYER) {
            throw new IllegalArgumentException("Unsupported packet target " + target.getDistributor());
        }
        ServerPlayer player = (ServerPlayer) target.getTarget();
        if (player == null || player != NetworkRegistry.clientPlayer) {
            return;
        }
        NetworkRegistry.enqueue(() -> decodeAndHandle(buf, new NetworkEvent.Context(null)));
    }

    public <MSG> void sendToServer(MSG message) {
        FriendlyByteBuf buf = encode(message);
        ServerPlayer sender = NetworkRegistry.clientPlayer;
        if (sender == null) {
            throw new IllegalStateException("No connection to a server: " + name);
        }
        NetworkRegistry.enqueue(() -> decodeAndHandle(buf, new NetworkEvent.Context(sender)));
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Codec<MSG> codec = (Codec<MSG>) byClass.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName()
                    + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int index = buf.m_130242_();
        Codec<MSG> codec = (Codec<MSG>) byIndex.get(index);
        if (codec == null) {
            throw new IllegalStateException("Received unknown message index " + index + " on channel " + name);
        }
        MSG message = codec.decoder().apply(buf);
        codec.handler().accept(message, () -> context);
    }
}
