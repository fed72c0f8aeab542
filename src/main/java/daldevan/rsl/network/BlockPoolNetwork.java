/*
 * Carries the block-pool editor between client and server over one versioned channel with four
 * message types. A client RequestC2S makes the server build a snapshot of every registered block
 * id and the configured pool, then send it back. A client MutationC2S carries add, remove and
 * NBT-removal id lists, which the server checks for permission and batch size before applying them
 * to ModConfig. The server answers with a ResultS2C, followed by a fresh snapshot when the
 * mutation succeeded, and both S2C handlers pass their data to ClientBlockPoolHandler on the
 * client dist only. Private write/read helper pairs define the wire layout, so each reader must
 * consume fields in exactly the order its writer emits them.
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

import daldevan.rsl.client.ClientBlockPoolHandler;
import daldevan.rsl.common.config.BlockMutationResult;
import daldevan.rsl.common.config.BlockPoolSnapshot;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.common.config.PoolMutationResult;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.permission.PoolPermissions;

public final class BlockPoolNetwork {
    /**
     * Both sides must present the version string "1"; any other string is refused by both accept
     * predicates.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rsl", "block_pool"),
            () -> "1",
            version -> "1".equals(version),
            version -> "1".equals(version)
    );

    /**
     * Upper bound for each list in one mutation, checked per list: 512 adds plus 512 removes pass,
     * while 513 adds alone are refused.
     */
    private static final int MAX_BATCH = 512;

    private BlockPoolNetwork() {
    }

    /**
     * Discriminators 0 to 3 are fixed per message class; both sides must register the same
     * mapping, or packets decode as the wrong type.
     */
    public static void register() {
        CHANNEL.registerMessage(0, RequestC2S.class, RequestC2S::encode, RequestC2S::decode, RequestC2S::handle);
        CHANNEL.registerMessage(1, SnapshotS2C.class, SnapshotS2C::encode, SnapshotS2C::decode, SnapshotS2C::handle);
        CHANNEL.registerMessage(2, MutationC2S.class, MutationC2S::encode, MutationC2S::decode, MutationC2S::handle);
        CHANNEL.registerMessage(3, ResultS2C.class, ResultS2C::encode, ResultS2C::decode, ResultS2C::handle);
    }

    /**
     * Builds the editor's full view: every registry key whose block is non-null and not
     * Blocks.f_50016_, sorted lexicographically so the order is stable between requests. The
     * configured pool, invalid ids, size cap, edit flag and NBT entries are added to it, and
     * permissionLevel is always sent as 0.
     */
    public static BlockPoolSnapshot snapshot(ServerPlayer player) {
        List<String> all = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block != null && block != Blocks.f_50016_) {
                all.add(id.toString());
            }
        }
        all.sort(String::compareTo);
        return new BlockPoolSnapshot(
                all,
                ModConfig.getAllowedBlockIds(),
                ModConfig.getInvalidBlockIds(),
                ModConfig.getMaxPoolSize(),
                0,
                PoolPermissions.canUse(player),
                ModConfig.getNbtPoolEntries()
        );
    }

    /**
     * Permission is checked again here, so a player without it gets a failed no_permission result
     * instead of a snapshot; this also covers the follow-up snapshot after a mutation.
     */
    private static void sendSnapshot(ServerPlayer player) {
        if (!PoolPermissions.canUse(player)) {
            sendResult(player, PoolMutationResult.fail(
                    BlockMutationResult.INVALID_ID,
                    "rsl.pool.no_permission",
                    List.of()
            ));
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotS2C(snapshot(player)));
    }

    /**
     * Runs on the server thread from MutationC2S.handle and checks permission first, then batch
     * size, before calling ModConfig.applyBlockMutations; a refusal at either check sends one
     * failed result and applies nothing.
     */
    private static void handleMutation(
            ServerPlayer player, List<String> add, List<String> remove, List<String> removeNbt) {
        if (!PoolPermissions.canUse(player)) {
            sendResult(player, PoolMutationResult.fail(
                    BlockMutationResult.INVALID_ID,
                    "rsl.pool.no_permission",
                    List.of()
            ));
            return;
        }

        // An oversized list fails the whole batch with the invalid-id key and an empty failed
        // list, so no part of it is applied.
        if (add.size() > MAX_BATCH || remove.size() > MAX_BATCH || removeNbt.size() > MAX_BATCH) {
            sendResult(player, PoolMutationResult.fail(
                    BlockMutationResult.INVALID_ID,
                    "rsl.message.blocks_invalid_id",
                    List.of()
            ));
            return;
        }
        // The result is always sent first and the snapshot only follows on success, so the client
        // sees the outcome before its refreshed lists.
        PoolMutationResult result = ModConfig.applyBlockMutations(add, remove, removeNbt);
        sendResult(player, result);
        if (result.success) {
            sendSnapshot(player);
        }
    }

    private static void sendResult(ServerPlayer player, PoolMutationResult result) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResultS2C(result));
    }

    /**
     * Two-list form for callers that only add or remove plain ids; the NBT removal list goes out
     * empty.
     */
    public static void sendMutationToServer(List<String> add, List<String> remove) {
        sendMutationToServer(add, remove, List.of());
    }

    public static void sendMutationToServer(List<String> add, List<String> remove, List<String> removeNbt) {
        CHANNEL.sendToServer(new MutationC2S(add, remove, removeNbt));
    }

    /**
     * Layout is an int count followed by that many strings; a null element is written as "" so the
     * count stays accurate and the reader never meets a gap.
     */
    private static void writeIds(FriendlyByteBuf buf, List<String> ids) {
        buf.writeInt(ids.size());
        for (String id : ids) {
            buf.m_130070_(id == null ? "" : id);
        }
    }

    private static List<String> readIds(FriendlyByteBuf buf) {
        // Every declared string is read, so the fields after the list stay in step. Only the first
        // allocation is clamped, so a malformed packet can't force a huge one.
        int size = buf.readInt();
        List<String> ids = new ArrayList<>(Math.max(0, Math.min(size, ModConfig.getMaxPoolSize() * 4)));
        for (int i = 0; i < size; i++) {
            ids.add(buf.m_130277_());
        }
        return ids;
    }

    /**
     * Field order here defines the snapshot layout: three id lists, max pool, permission level,
     * edit flag, then the NBT entries.
     */
    private static void writeSnapshot(FriendlyByteBuf buf, BlockPoolSnapshot snapshot) {
        writeIds(buf, snapshot.allBlockIds);
        writeIds(buf, snapshot.poolIds);
        writeIds(buf, snapshot.invalidIds);
        buf.writeInt(snapshot.maxPool);
        buf.writeInt(snapshot.permissionLevel);
        buf.writeBoolean(snapshot.canEdit);
        writeEntries(buf, snapshot.nbtPool);
    }

    /**
     * Relies on Java evaluating constructor arguments left to right, which lines each read up with
     * the field writeSnapshot put in that position.
     */
    private static BlockPoolSnapshot readSnapshot(FriendlyByteBuf buf) {
        return new BlockPoolSnapshot(
                readIds(buf),
                readIds(buf),
                readIds(buf),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                readEntries(buf)
        );
    }

    /**
     * Each entry is three strings in the order id, state, nbt, with nulls written as "".
     */
    private static void writeEntries(FriendlyByteBuf buf, List<PoolEntry> entries) {
        buf.writeInt(entries.size());
        for (PoolEntry entry : entries) {
            buf.m_130070_(entry.id == null ? "" : entry.id);
            buf.m_130070_(entry.state == null ? "" : entry.state);
            buf.m_130070_(entry.nbt == null ? "" : entry.nbt);
        }
    }

    private static List<PoolEntry> readEntries(FriendlyByteBuf buf) {
        // The count is clamped to the range 0 to ModConfig.getMaxPoolSize(), and only that many
        // entries are read; with a cap of 100 and a declared count of 250, the list holds 100
        // entries.
        int size = Math.max(0, Math.min(buf.readInt(), ModConfig.getMaxPoolSize()));
        List<PoolEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new PoolEntry(buf.m_130277_(), buf.m_130277_(), buf.m_130277_()));
        }
        return entries;
    }

    /**
     * Only the success flag, message key and failed ids are written; the BlockMutationResult kind
     * is not sent.
     */
    private static void writeResult(FriendlyByteBuf buf, PoolMutationResult result) {
        buf.writeBoolean(result.success);
        buf.m_130070_(result.messageKey == null ? "" : result.messageKey);
        writeIds(buf, result.failedIds);
    }

    private static PoolMutationResult readResult(FriendlyByteBuf buf) {
        boolean success = buf.readBoolean();
        String key = buf.m_130277_();
        List<String> failed = readIds(buf);
        // On the client, any failure is rebuilt with INVALID_ID whatever kind the server used. A
        // success drops its key and failed list in favour of PoolMutationResult.ok().
        return success
                ? PoolMutationResult.ok()
                : PoolMutationResult.fail(BlockMutationResult.INVALID_ID, key, failed);
    }

    /**
     * Carries no fields; its arrival alone asks the server for a snapshot.
     */
    public static class RequestC2S {
        public static void encode(RequestC2S msg, FriendlyByteBuf buf) {
        }

        public static RequestC2S decode(FriendlyByteBuf buf) {
            return new RequestC2S();
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // The handler runs on the network thread, so the work is queued for the main thread;
            // when getSender() is null there is no server player, and the packet is ignored.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    sendSnapshot(player);
                }
            });
            // Marked handled at once, before the queued work runs.
            ctx.get().setPacketHandled(true);
        }
    }

    public static class SnapshotS2C {
        private final BlockPoolSnapshot snapshot;

        public SnapshotS2C(BlockPoolSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        public static void encode(SnapshotS2C msg, FriendlyByteBuf buf) {
            writeSnapshot(buf, msg.snapshot);
        }

        public static SnapshotS2C decode(FriendlyByteBuf buf) {
            return new SnapshotS2C(readSnapshot(buf));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor makes sure ClientBlockPoolHandler is only reached on the client dist.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBlockPoolHandler.snapshot(snapshot)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class MutationC2S {
        private final List<String> add;
        private final List<String> remove;
        private final List<String> removeNbt;

        public MutationC2S(List<String> add, List<String> remove) {
            this(add, remove, List.of());
        }

        /**
         * List.copyOf makes fixed copies and throws on a null list or a null element, so callers
         * must pass non-null ids.
         */
        public MutationC2S(List<String> add, List<String> remove, List<String> removeNbt) {
            this.add = List.copyOf(add);
            this.remove = List.copyOf(remove);
            this.removeNbt = List.copyOf(removeNbt);
        }

        public static void encode(MutationC2S msg, FriendlyByteBuf buf) {
            writeIds(buf, msg.add);
            writeIds(buf, msg.remove);
            writeIds(buf, msg.removeNbt);
        }

        /**
         * Reads the three lists in the same order encode writes them, relying on left-to-right
         * argument evaluation.
         */
        public static MutationC2S decode(FriendlyByteBuf buf) {
            return new MutationC2S(readIds(buf), readIds(buf), readIds(buf));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    handleMutation(player, add, remove, removeNbt);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ResultS2C {
        private final PoolMutationResult result;

        public ResultS2C(PoolMutationResult result) {
            this.result = result;
        }

        public static void encode(ResultS2C msg, FriendlyByteBuf buf) {
            writeResult(buf, msg.result);
        }

        public static ResultS2C decode(FriendlyByteBuf buf) {
            return new ResultS2C(readResult(buf));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Hands the decoded result to ClientBlockPoolHandler.result, on the client dist only.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBlockPoolHandler.result(result)));
            ctx.get().setPacketHandled(true);
        }
    }
}
