/*
 * Carries the egg-mode settings between client and server over one channel. A client asks for the
 * current state with RequestC2S, flips the mode with ToggleC2S, or sends a full edit with
 * ApplyC2S. The toggle and apply handlers run on the main thread, check PoolPermissions and write
 * through ModConfig. They then reply with a ResultS2C followed by a fresh SnapshotS2C. Snapshots
 * carry the current values, every registered block id and the selected pool, and the client passes
 * them to ClientEggHandler. register must run on both sides before anything is sent, because the
 * message indices tie each class to its codec.
 */
package daldevan.rsl.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.client.ClientEggHandler;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.permission.PoolPermissions;

public final class EggNetwork {
    /**
     * Both sides advertise protocol "1" and accept only "1", so a peer that reports any other
     * value is refused on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("rsl", "egg_settings"),
        () -> "1",
        version -> "1".equals(version),
        version -> "1".equals(version)
    );

    /**
     * Caps the list readIds first allocates and how large a pool handleApply accepts.
     */
    private static final int MAX_IDS = 4096;

    private EggNetwork() {
    }

    /**
     * Indices 0 to 4 identify each message on the wire. Client and server must register them in
     * the same order with the same numbers, or a packet is decoded as the wrong class.
     */
    public static void register() {
        CHANNEL.registerMessage(0, RequestC2S.class, RequestC2S::encode, RequestC2S::decode, RequestC2S::handle);
        CHANNEL.registerMessage(1, SnapshotS2C.class, SnapshotS2C::encode, SnapshotS2C::decode, SnapshotS2C::handle);
        CHANNEL.registerMessage(2, ToggleC2S.class, ToggleC2S::encode, ToggleC2S::decode, ToggleC2S::handle);
        CHANNEL.registerMessage(3, ApplyC2S.class, ApplyC2S::encode, ApplyC2S::decode, ApplyC2S::handle);
        CHANNEL.registerMessage(4, ResultS2C.class, ResultS2C::encode, ResultS2C::decode, ResultS2C::handle);
    }

    /**
     * Builds the list sent as allIds by walking every key in the block registry. Keys that resolve
     * to null or to Blocks.f_50016_ are dropped, and the rest are sorted by plain string order, so
     * "minecraft:dirt" comes before "minecraft:stone" and ids from the same namespace sit
     * together. A new list is built on each call.
     */
    public static List<String> allBlockIds() {
        List<String> all = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block != null && block != Blocks.f_50016_) {
                all.add(id.toString());
            }
        }
        all.sort(String::compareTo);
        return all;
    }

    /**
     * Reads every egg setting from ModConfig at send time and pushes it to this one player only. A
     * null player sends nothing.
     */
    public static void sendSnapshot(ServerPlayer player) {
        if (player == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotS2C(
            ModConfig.isEggModeEnabled(),
            ModConfig.getEggChance(),
            ModConfig.getEggVolume(),
            ModConfig.getEggMinRadius(),
            ModConfig.getEggMaxRadius(),
            ModConfig.getEggMinDistance(),
            allBlockIds(),
            ModConfig.getEggPoolIds()
        ));
    }

    public static void sendRequest() {
        CHANNEL.sendToServer(new RequestC2S());
    }

    public static void sendToggle() {
        CHANNEL.sendToServer(new ToggleC2S());
    }

    public static void sendApply(boolean enabled, double chance, int volume, List<String> ids) {
        CHANNEL.sendToServer(new ApplyC2S(enabled, chance, volume, ids));
    }

    /**
     * A null key is sent as an empty string because the result codec writes the key as a string.
     */
    private static void sendResult(ServerPlayer player, boolean success, String key) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResultS2C(success, key == null ? "" : key));
    }

    /**
     * Runs on the server thread. It rejects without saving when the player may not manage the pool
     * or when the list is longer than MAX_IDS; for example, 4097 ids gives rsl.egg.invalid and
     * leaves the config untouched. Otherwise all four setters are called, and their combined flag
     * picks between applied and save_failed.
     */
    private static void handleApply(ServerPlayer player, boolean enabled, double chance, int volume, List<String> ids) {
        if (!PoolPermissions.canManage(player)) {
            sendResult(player, false, "rsl.egg.no_permission");
            return;
        }
        if (ids.size() > MAX_IDS) {
            sendResult(player, false, "rsl.egg.invalid");
            return;
        }
        boolean ok = ModConfig.setEggModeEnabled(enabled);
        // The setter call sits to the left of && ok so it always runs. Writing ok && set… would
        // skip every remaining save after the first failure.
        ok = ModConfig.setEggChance(chance) && ok;
        ok = ModConfig.setEggVolume(volume) && ok;
        ok = ModConfig.setEggPool(ids) && ok;
        sendResult(player, ok, ok ? "rsl.egg.applied" : "rsl.egg.save_failed");
        // In every accepted case the snapshot follows the result, so the client's view matches
        // what ModConfig now holds, even after a failed save.
        sendSnapshot(player);
    }

    /**
     * Uses the same permission gate as handleApply. The toggle reports whether it saved, and a
     * fresh snapshot follows the result.
     */
    private static void handleToggle(ServerPlayer player) {
        if (!PoolPermissions.canManage(player)) {
            sendResult(player, false, "rsl.egg.no_permission");
            return;
        }
        boolean ok = ModConfig.toggleEggMode();
        sendResult(player, ok, ok ? "rsl.egg.applied" : "rsl.egg.save_failed");
        sendSnapshot(player);
    }

    public static class RequestC2S {
        public static void encode(RequestC2S msg, FriendlyByteBuf buf) {}

        public static RequestC2S decode(FriendlyByteBuf buf) {
            return new RequestC2S();
        }

        /**
         * enqueueWork defers the reply to the main thread. When there is no sending player,
         * nothing is sent.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    sendSnapshot(player);
                }
            });
            // The packet is marked handled at once; the queued work still runs later.
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ToggleC2S {
        public static void encode(ToggleC2S msg, FriendlyByteBuf buf) {}

        public static ToggleC2S decode(FriendlyByteBuf buf) {
            return new ToggleC2S();
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    handleToggle(player);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ApplyC2S {
        private final boolean enabled;
        private final double chance;
        private final int volume;
        private final List<String> ids;

        public ApplyC2S(boolean enabled, double chance, int volume, List<String> ids) {
            this.enabled = enabled;
            this.chance = chance;
            this.volume = volume;
            this.ids = ids;
        }

        /**
         * The buffer carries no field names, so this order must match decode exactly: flag,
         * chance, volume, then the id list.
         */
        public static void encode(ApplyC2S msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.enabled);
            buf.writeDouble(msg.chance);
            buf.m_130130_(msg.volume);
            writeIds(buf, msg.ids);
        }

        public static ApplyC2S decode(FriendlyByteBuf buf) {
            boolean enabled = buf.readBoolean();
            double chance = buf.readDouble();
            int volume = buf.m_130242_();
            return new ApplyC2S(enabled, chance, volume, readIds(buf));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    handleApply(player, enabled, chance, volume, ids);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class SnapshotS2C {
        private final boolean enabled;
        private final double chance;
        private final int volume;
        private final int minRadius;
        private final int maxRadius;
        private final int minDistance;
        private final List<String> allIds;
        private final List<String> selectedIds;

        public SnapshotS2C(boolean enabled, double chance, int volume, int minRadius, int maxRadius,
                           int minDistance, List<String> allIds, List<String> selectedIds) {
            this.enabled = enabled;
            this.chance = chance;
            this.volume = volume;
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.minDistance = minDistance;
            this.allIds = allIds;
            this.selectedIds = selectedIds;
        }

        /**
         * Writes the flag, the chance, four ints, all ids, then the selected ids, and decode reads
         * them in the same sequence.
         */
        public static void encode(SnapshotS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.enabled);
            buf.writeDouble(msg.chance);
            buf.m_130130_(msg.volume);
            buf.m_130130_(msg.minRadius);
            buf.m_130130_(msg.maxRadius);
            buf.m_130130_(msg.minDistance);
            writeIds(buf, msg.allIds);
            writeIds(buf, msg.selectedIds);
        }

        public static SnapshotS2C decode(FriendlyByteBuf buf) {
            boolean enabled = buf.readBoolean();
            double chance = buf.readDouble();
            int volume = buf.m_130242_();
            int minRadius = buf.m_130242_();
            int maxRadius = buf.m_130242_();
            int minDistance = buf.m_130242_();
            // Java evaluates arguments left to right, so the first readIds call gets allIds and
            // the second gets selectedIds, matching the write order.
            return new SnapshotS2C(enabled, chance, volume, minRadius, maxRadius, minDistance,
                readIds(buf), readIds(buf));
        }

        /**
         * DistExecutor runs the inner supplier only on the client, so ClientEggHandler is not
         * touched when this runs on a dedicated server.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientEggHandler.snapshot(enabled, chance, volume, minRadius, maxRadius,
                    minDistance, allIds, selectedIds)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ResultS2C {
        private final boolean success;
        private final String messageKey;

        public ResultS2C(boolean success, String messageKey) {
            this.success = success;
            this.messageKey = messageKey;
        }

        public static void encode(ResultS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.success);
            buf.m_130070_(msg.messageKey);
        }

        public static ResultS2C decode(FriendlyByteBuf buf) {
            return new ResultS2C(buf.readBoolean(), buf.m_130277_());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientEggHandler.result(success, messageKey)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Writes the count first, then each id. A null entry becomes an empty string, so the count and
     * the strings stay in step.
     */
    private static void writeIds(FriendlyByteBuf buf, List<String> ids) {
        buf.m_130130_(ids.size());
        for (String id : ids) {
            buf.m_130070_(id == null ? "" : id);
        }
    }

    private static List<String> readIds(FriendlyByteBuf buf) {
        // Every announced string is read, so the next list starts where it should and handleApply
        // sees the real size. Only the first allocation is clamped against a bad packet.
        int size = buf.m_130242_();
        // For example, a size of -1 allocates 0 and reads nothing, while a size of 100000
        // allocates 4096 and the list then grows as the strings arrive.
        List<String> ids = new ArrayList<>(Math.max(0, Math.min(size, MAX_IDS)));
        for (int i = 0; i < size; i++) {
            ids.add(buf.m_130277_());
        }
        return ids;
    }
}
