/*
 * Lets a client fetch the server's transform delay. RequestC2S carries no data, and its server
 * handler replies to the sender with a SnapshotS2C holding ModConfig.getTransformDelaySeconds().
 * The client hands that value to ClientGameplayHandler. register must run on both sides so that
 * indices 0 and 1 map to the same classes.
 */
package daldevan.rsl.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import daldevan.rsl.client.ClientGameplayHandler;
import daldevan.rsl.config.ModConfig;

public final class GameplayNetwork {
    /**
     * Only peers that advertise "1" are accepted on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("rsl", "gameplay_settings"),
        () -> "1",
        version -> "1".equals(version),
        version -> "1".equals(version)
    );

    private GameplayNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(0, RequestC2S.class, RequestC2S::encode, RequestC2S::decode, RequestC2S::handle);
        CHANNEL.registerMessage(1, SnapshotS2C.class, SnapshotS2C::encode, SnapshotS2C::decode, SnapshotS2C::handle);
    }

    /**
     * Reads the delay at send time, so each request gets the value current at that moment. A null
     * player sends nothing.
     */
    public static void sendSnapshot(ServerPlayer player) {
        if (player == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new SnapshotS2C(ModConfig.getTransformDelaySeconds()));
    }

    public static void sendRequest() {
        CHANNEL.sendToServer(new RequestC2S());
    }

    public static class RequestC2S {
        public static void encode(RequestC2S msg, FriendlyByteBuf buf) {}

        public static RequestC2S decode(FriendlyByteBuf buf) {
            return new RequestC2S();
        }

        /**
         * The reply is queued onto the main thread and skipped when there is no sending player.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    sendSnapshot(player);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class SnapshotS2C {
        private final int seconds;

        public SnapshotS2C(int seconds) {
            this.seconds = seconds;
        }

        /**
         * This is the only field on the wire, and decode reads it back the same way.
         */
        public static void encode(SnapshotS2C msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.seconds);
        }

        public static SnapshotS2C decode(FriendlyByteBuf buf) {
            return new SnapshotS2C(buf.m_130242_());
        }

        /**
         * DistExecutor confines the ClientGameplayHandler call to the client, so a dedicated
         * server never reaches it.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientGameplayHandler.snapshot(seconds)));
            ctx.get().setPacketHandled(true);
        }
    }
}
