/*
 * Runs a Forge network channel for viewing and changing pool access roles. The client asks for the
 * list with sendRequest. The server answers with every online player and their current role, but
 * only when the sender may manage access. The client then sends a grant or revoke action with a
 * batch of UUID strings. The server applies it through ModConfig, plays a success or failure
 * sound, and replies with counts of changed and skipped entries and the names that failed. All
 * server work runs in enqueued tasks, and every decoder clamps list counts before reading entries.
 */
package daldevan.rsl.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import daldevan.rsl.client.ClientAccessHandler;
import daldevan.rsl.common.config.PoolAccess;
import daldevan.rsl.common.config.PoolAccessEntry;
import daldevan.rsl.common.config.PoolAccessPlayer;
import daldevan.rsl.common.config.PoolAccessResult;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.SoundFx;
import daldevan.rsl.permission.PoolPermissions;

public final class AccessNetwork {
    /**
     * Client and server each accept the channel only when the other side reports exactly this
     * version string, so changing a message layout requires bumping it.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("rsl", "access_settings"),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * These strings are the wire values for actions; handleAction maps anything else to a failed
     * result.
     */
    public static final String GRANT_EDITOR = "grant";
    public static final String GRANT_OWNER = "grant_owner";
    public static final String REVOKE = "revoke";

    /**
     * Both limits are applied to counts read while decoding, so a count prefix never drives a loop
     * or allocation past 256 entries; MAX_BATCH also rejects oversized batches in handleAction.
     */
    private static final int MAX_PLAYERS = 256;
    private static final int MAX_BATCH = 256;

    private AccessNetwork() {}

    public static void register() {
        // Discriminators 0 to 3 are fixed per message type and must match on both sides. Each
        // handler enqueues its work instead of running it directly and marks the packet handled.
        CHANNEL.registerMessage(0, RequestC2S.class, RequestC2S::encode, RequestC2S::decode, (msg, ctx) -> {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> sendPlayers(c.getSender()));
            c.setPacketHandled(true);
        });
        CHANNEL.registerMessage(1, PlayersS2C.class, PlayersS2C::encode, PlayersS2C::decode, (msg, ctx) -> {
            NetworkEvent.Context c = ctx.get();
            // The client-only handler is reached through DistExecutor, so the ClientAccessHandler
            // call runs only on the client dist.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientAccessHandler.players(msg.canManage, msg.players)));
            c.setPacketHandled(true);
        });
        CHANNEL.registerMessage(2, ActionC2S.class, ActionC2S::encode, ActionC2S::decode, (msg, ctx) -> {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> handleAction(c.getSender(), msg.action, msg.uuids));
            c.setPacketHandled(true);
        });
        CHANNEL.registerMessage(3, ResultS2C.class, ResultS2C::encode, ResultS2C::decode, (msg, ctx) -> {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientAccessHandler.result(msg.result)));
            c.setPacketHandled(true);
        });
    }

    public static void sendRequest() {
        CHANNEL.sendToServer(new RequestC2S());
    }

    public static void sendAction(String action, List<String> uuids) {
        CHANNEL.sendToServer(new ActionC2S(action, uuids));
    }

    /**
     * A sender who cannot manage access still gets a reply, with canManage false and an empty
     * list. Managers get one row per online player, with an empty role string when the player has
     * no access entry, sorted by name ignoring case.
     */
    private static void sendPlayers(ServerPlayer player) {
        if (player == null) return;
        boolean canManage = PoolPermissions.canManage(player);
        List<PoolAccessPlayer> rows = new ArrayList<>();
        MinecraftServer server = player.m_20194_();
        if (canManage && server != null) {
            List<PoolAccessEntry> entries = ModConfig.getPoolAccess();
            for (ServerPlayer online : server.m_6846_().m_11314_()) {
                PoolAccessEntry entry = PoolAccess.find(entries, online.m_20148_());
                rows.add(new PoolAccessPlayer(
                    online.m_20148_().toString(),
                    online.m_36316_().getName(),
                    entry == null ? "" : entry.role.name()
                ));
            }
            rows.sort(Comparator.comparing(row -> row.name, String.CASE_INSENSITIVE_ORDER));
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PlayersS2C(canManage, rows));
    }

    /**
     * Plays a different sound and volume for success and failure before sending the result packet.
     */
    private static void sendResult(ServerPlayer player, PoolAccessResult result) {
        if (player == null) return;
        if (result.success) {
            SoundFx.play(player, SoundEvents.f_12275_, 0.4f, 1.4f);
        } else {
            SoundFx.play(player, SoundEvents.f_12507_, 0.6f, 1f);
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResultS2C(result));
    }

    /**
     * Checks run in a fixed order: manage permission, a live server, a known action, and a batch
     * size within MAX_BATCH. Any failed check sends a failed result with zero counts before any
     * entry is touched.
     */
    private static void handleAction(ServerPlayer player, String action, List<String> uuids) {
        if (player == null) return;
        if (!PoolPermissions.canManage(player)) {
            sendResult(player, new PoolAccessResult(false, "rsl.access.no_manage", 0, 0, List.of()));
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            sendResult(player, new PoolAccessResult(false, "rsl.access.failed", 0, 0, List.of()));
            return;
        }
        String normalized = switch (action) {
            case GRANT_EDITOR, GRANT_OWNER, REVOKE -> action;
            default -> null;
        };
        if (normalized == null || uuids.size() > MAX_BATCH) {
            sendResult(player, new PoolAccessResult(false, "rsl.access.failed", 0, 0, List.of()));
            return;
        }

        int changed = 0;
        int skipped = 0;
        List<String> failed = new ArrayList<>();
        // Each UUID string adds exactly one outcome: changed, skipped, or one entry in failed.
        // Unparseable or offline UUIDs are recorded as the raw string, and config failures as the
        // player's name.
        for (String rawUuid : uuids) {
            UUID uuid = parseUuid(rawUuid);
            if (uuid == null) {
                failed.add(rawUuid);
                continue;
            }
            ServerPlayer target = server.m_6846_().m_11259_(uuid);
            if (target == null) {
                failed.add(rawUuid);
                continue;
            }
            String name = target.m_36316_().getName();
            // The access list is read again for each UUID, so the lookup sees any grants or
            // revokes made earlier in the same batch.
            PoolAccessEntry existing = PoolAccess.find(ModConfig.getPoolAccess(), uuid);
            switch (normalized) {
                case GRANT_EDITOR, GRANT_OWNER -> {
                    boolean owner = GRANT_OWNER.equals(normalized);
                    // A grant is skipped when any entry exists, except when an owner grant meets a
                    // non-owner entry. An existing editor given grant_owner is upgraded, an
                    // existing owner is skipped, and a plain grant never lowers an owner.
                    if (existing != null && (!owner || existing.role == PoolAccessEntry.Role.OWNER)) {
                        skipped++;
                    } else if (ModConfig.grantPoolAccess(target, owner)) {
                        changed++;
                    } else {
                        failed.add(name);
                    }
                }
                case REVOKE -> {
                    if (existing == null) {
                        skipped++;
                    } else if (ModConfig.revokePoolAccess(uuid)) {
                        changed++;
                    } else {
                        failed.add(name);
                    }
                }
                // Cannot be reached, because normalized is always one of the three constants
                // matched above.
                default -> failed.add(name);
            }
        }
        // Skipped entries do not count as failures; the result fails only when failed has at least
        // one entry.
        boolean success = failed.isEmpty();
        sendResult(player, new PoolAccessResult(
            success,
            success ? "rsl.access.done" : "rsl.access.failed",
            changed,
            skipped,
            failed
        ));
    }

    /**
     * Returns null for null, blank or malformed input; surrounding whitespace is trimmed before
     * parsing.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            return UUID.fromString(value.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Carries no payload; its arrival alone triggers sendPlayers for the sender.
     */
    public static final class RequestC2S {
        private RequestC2S() {}
        public static void encode(RequestC2S msg, FriendlyByteBuf buf) {}
        public static RequestC2S decode(FriendlyByteBuf buf) { return new RequestC2S(); }
    }

    public static final class PlayersS2C {
        private final boolean canManage;
        private final List<PoolAccessPlayer> players;

        public PlayersS2C(boolean canManage, List<PoolAccessPlayer> players) {
            this.canManage = canManage;
            this.players = List.copyOf(players);
        }

        /**
         * Null fields are written as empty strings, with length caps of 64, 64 and 16 that decode
         * reads with, so the two stay in step.
         */
        public static void encode(PlayersS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.canManage);
            buf.m_130130_(msg.players.size());
            for (PoolAccessPlayer row : msg.players) {
                buf.m_130072_(row.uuid == null ? "" : row.uuid, 64);
                buf.m_130072_(row.name == null ? "" : row.name, 64);
                buf.m_130072_(row.role == null ? "" : row.role, 16);
            }
        }

        public static PlayersS2C decode(FriendlyByteBuf buf) {
            boolean canManage = buf.readBoolean();
            // A count outside the range is clamped: negative values become 0 and values above
            // MAX_PLAYERS become 256.
            int count = Math.max(0, Math.min(buf.m_130242_(), MAX_PLAYERS));
            List<PoolAccessPlayer> rows = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                rows.add(new PoolAccessPlayer(
                    buf.m_130136_(64),
                    buf.m_130136_(64),
                    buf.m_130136_(16)
                ));
            }
            return new PlayersS2C(canManage, rows);
        }
    }

    public static final class ActionC2S {
        private final String action;
        private final List<String> uuids;

        public ActionC2S(String action, List<String> uuids) {
            // A null action becomes an empty string, so the server's switch never sees null and
            // treats it as an unknown action.
            this.action = action == null ? "" : action;
            this.uuids = List.copyOf(uuids);
        }

        public static void encode(ActionC2S msg, FriendlyByteBuf buf) {
            buf.m_130072_(msg.action, 32);
            buf.m_130130_(msg.uuids.size());
            for (String uuid : msg.uuids) buf.m_130072_(uuid == null ? "" : uuid, 64);
        }

        public static ActionC2S decode(FriendlyByteBuf buf) {
            String action = buf.m_130136_(32);
            // The count is clamped to 0..256 in the same way as the player list.
            int count = Math.max(0, Math.min(buf.m_130242_(), MAX_BATCH));
            List<String> uuids = new ArrayList<>(count);
            for (int i = 0; i < count; i++) uuids.add(buf.m_130136_(64));
            return new ActionC2S(action, uuids);
        }
    }

    public static final class ResultS2C {
        private final PoolAccessResult result;

        public ResultS2C(PoolAccessResult result) {
            this.result = result;
        }

        public static void encode(ResultS2C msg, FriendlyByteBuf buf) {
            // changed and skipped are written as variable-length ints, followed by a count and one
            // capped string for each failed name.
            buf.writeBoolean(msg.result.success);
            buf.m_130072_(msg.result.messageKey == null ? "" : msg.result.messageKey, 64);
            buf.m_130130_(msg.result.changed);
            buf.m_130130_(msg.result.skipped);
            buf.m_130130_(msg.result.failedNames.size());
            for (String name : msg.result.failedNames) buf.m_130072_(name == null ? "" : name, 64);
        }

        public static ResultS2C decode(FriendlyByteBuf buf) {
            boolean success = buf.readBoolean();
            String key = buf.m_130136_(64);
            int changed = buf.m_130242_();
            int skipped = buf.m_130242_();
            // A batch holds at most MAX_BATCH UUIDs and each adds at most one failed name, so this
            // cap never shortens a result the server built.
            int count = Math.max(0, Math.min(buf.m_130242_(), MAX_BATCH));
            List<String> failed = new ArrayList<>(count);
            for (int i = 0; i < count; i++) failed.add(buf.m_130136_(64));
            return new ResultS2C(new PoolAccessResult(success, key, changed, skipped, failed));
        }
    }
}
