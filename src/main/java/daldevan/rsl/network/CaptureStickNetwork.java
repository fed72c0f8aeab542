/*
 * Runs the capture stick's naming handshake and gives out the stick, over its own versioned
 * channel. beginCapture stores a pending capture under the player's UUID and sends OpenS2C with
 * the state and a default name. The client answers with ConfirmC2S carrying a chosen name, or with
 * CancelC2S to drop the pending entry. confirm consumes the entry, rejects it once it has timed
 * out, sets or clears the custom name in the decoded tag and re-encodes it, then tries to add it
 * to ModConfig's NBT pool, reporting the outcome through a message, a sound and a log line.
 * RequestC2S separately asks the server to give the player a capture stick.
 */
package daldevan.rsl.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.client.ClientCaptureStickNetwork;
import daldevan.rsl.common.config.BlockMutationResult;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.NbtPayload;
import daldevan.rsl.game.SoundFx;

public final class CaptureStickNetwork {
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rsl", "capture_stick"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Longest name kept after trimming; OpenS2C sizes its default-name field at eight times this,
     * which is 256.
     */
    public static final int MAX_NAME_LENGTH = 32;
    /**
     * A pending capture confirmed more than 60 000 ms after beginCapture is refused.
     */
    private static final long TIMEOUT_MS = 60_000L;
    private static final String CUSTOM_NAME = "CustomName";

    /**
     * Holds one pending capture per player UUID; a second beginCapture before a reply replaces the
     * first.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * id and state become the pool entry's id and state, payload is the encoded tag text given to
     * NbtPayload.decode, and createdAt is the epoch-millisecond start time used for the timeout.
     */
    private record Pending(String id, String state, String payload, long createdAt) {
    }

    private CaptureStickNetwork() {
    }

    public static void register() {
        // id++ yields 0, 1 and 2, and the last registration takes 3 without incrementing, so the
        // call order fixes each message's discriminator.
        int id = 0;
        CHANNEL.registerMessage(id++, RequestC2S.class, RequestC2S::encode, RequestC2S::decode, RequestC2S::handle);
        CHANNEL.registerMessage(id++, OpenS2C.class, OpenS2C::encode, OpenS2C::decode, OpenS2C::handle);
        CHANNEL.registerMessage(id++, ConfirmC2S.class, ConfirmC2S::encode, ConfirmC2S::decode, ConfirmC2S::handle);
        CHANNEL.registerMessage(id, CancelC2S.class, CancelC2S::encode, CancelC2S::decode, CancelC2S::handle);
    }

    /**
     * Creates one capture stick. If m_36054_ on the inventory returns false, the stack goes to
     * m_36176_ instead, and the player gets the stick_given message either way.
     */
    private static void give(ServerPlayer player) {
        ItemStack stack = new ItemStack(RandomSkyBlockIsland.CAPTURE_STICK.get());
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_240418_(Component.m_237115_("rsl.message.stick_given"), true);
    }

    /**
     * The start time is taken here, so the 60 s window runs from the moment the naming screen is
     * requested; a null default name is sent as "".
     */
    public static void beginCapture(ServerPlayer player, String id, String state, String payload, String defaultName) {
        PENDING.put(player.m_20148_(), new Pending(id, state, payload, System.currentTimeMillis()));
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenS2C(state, defaultName == null ? "" : defaultName)
        );
    }

    private static void confirm(ServerPlayer player, String rawName) {
        // Removing the entry before any check makes it single-use: a late, failed or repeated
        // confirm cannot reuse it, and a new capture must be started.
        Pending pending = PENDING.remove(player.m_20148_());
        // Example: an entry created at 1 000 ms and confirmed at 62 000 ms has an age of 61 000
        // ms, which exceeds the limit, so the confirm fails.
        if (pending == null || System.currentTimeMillis() - pending.createdAt() > TIMEOUT_MS) {
            player.m_213846_(Component.m_237115_("rsl.message.capture_failed"));
            return;
        }

        CompoundTag tag = NbtPayload.decode(pending.payload());
        if (tag == null) {
            player.m_213846_(Component.m_237115_("rsl.message.capture_failed"));
            return;
        }

        // The name is trimmed before truncating: "  Chest  " becomes "Chest", and a 40-character
        // name keeps its first 32. An empty result removes the custom-name key instead of storing
        // an empty name.
        String name = rawName == null ? "" : rawName.trim();
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }
        if (name.isEmpty()) {
            tag.m_128473_(CUSTOM_NAME);
        } else {
            tag.m_128359_(CUSTOM_NAME, Component.Serializer.m_130703_(Component.m_237113_(name)));
        }

        // Size is checked after renaming, because the added name grows the payload; an empty
        // encoding is treated the same as an oversized one.
        String payload = NbtPayload.encode(tag);
        if (payload.isEmpty() || payload.length() > PoolEntry.MAX_NBT_LENGTH) {
            player.m_213846_(Component.m_237115_("rsl.message.capture_too_large"));
            return;
        }

        BlockMutationResult result = ModConfig.addNbtPoolEntry(
                new PoolEntry(pending.id(), pending.state(), payload)
        );
        // OK, DUPLICATE and POOL_FULL get their own messages, and any other result falls back to
        // capture_failed; only OK plays the first sound.
        Component message = switch (result) {
            case OK -> Component.m_237115_("rsl.message.capture_added");
            case DUPLICATE -> Component.m_237115_("rsl.message.capture_exists");
            case POOL_FULL -> Component.m_237115_("rsl.message.capture_pool_full");
            default -> Component.m_237115_("rsl.message.capture_failed");
        };
        if (result == BlockMutationResult.OK) {
            SoundFx.play(player, SoundEvents.f_11770_, 0.6F, 1.0F);
        } else {
            SoundFx.play(player, SoundEvents.f_12507_, 0.6F, 1.0F);
        }
        player.m_213846_(message);
        RandomSkyBlockIsland.LOGGER.info("[RSL] Captured container {} ({})", pending.id(), result);
    }

    /**
     * Reads back the custom name stored by confirm, returning "" when the tag or key is missing or
     * the stored text throws while being parsed.
     */
    public static String displayName(CompoundTag tag) {
        if (tag == null || !tag.m_128441_(CUSTOM_NAME)) {
            return "";
        }
        try {
            return Component.Serializer.m_130701_(tag.m_128461_(CUSTOM_NAME)).getString();
        } catch (Exception ignored) {
            return "";
        }
    }

    public static class RequestC2S {
        /**
         * Instance encode methods are passed to registerMessage as Type::encode, with the message
         * acting as the receiver and the buffer as the argument.
         */
        public void encode(FriendlyByteBuf buf) {
        }

        public static RequestC2S decode(FriendlyByteBuf buf) {
            return new RequestC2S();
        }

        public static void handle(RequestC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    give(player);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class OpenS2C {
        private final String state;
        private final String defaultName;

        public OpenS2C(String state, String defaultName) {
            this.state = state;
            this.defaultName = defaultName;
        }

        public void encode(FriendlyByteBuf buf) {
            // Both limits must match decode: 512 for the state and 256 for the default name.
            buf.m_130072_(state, 512);
            buf.m_130072_(defaultName, MAX_NAME_LENGTH * 8);
        }

        public static OpenS2C decode(FriendlyByteBuf buf) {
            return new OpenS2C(buf.m_130136_(512), buf.m_130136_(MAX_NAME_LENGTH * 8));
        }

        public static void handle(OpenS2C msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> ClientCaptureStickNetwork.open(msg.state, msg.defaultName)
            ));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ConfirmC2S {
        private final String name;

        public ConfirmC2S(String name) {
            this.name = name;
        }

        public void encode(FriendlyByteBuf buf) {
            // The wire limit is 40, wider than MAX_NAME_LENGTH; confirm trims the name and cuts it
            // to 32 after decoding, and decode must use the same 40.
            buf.m_130072_(name, 40);
        }

        public static ConfirmC2S decode(FriendlyByteBuf buf) {
            return new ConfirmC2S(buf.m_130136_(40));
        }

        public static void handle(ConfirmC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    confirm(player, msg.name);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class CancelC2S {
        public void encode(FriendlyByteBuf buf) {
        }

        public static CancelC2S decode(FriendlyByteBuf buf) {
            return new CancelC2S();
        }

        /**
         * Cancel only discards the pending capture, so a later ConfirmC2S finds nothing and
         * reports capture_failed.
         */
        public static void handle(CancelC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    PENDING.remove(player.m_20148_());
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
