/*
 * Carries the area wand's dialog over one Forge SimpleChannel. The server opens the client screen
 * with OpenS2C, the client answers with ActionC2S, and the server replies with ResultS2C holding a
 * success flag, a message key and a detail string. On the server, handleAction first checks
 * permission and dimension, then routes cancel, reselect, delete, add, rename and save-edit to
 * helpers that change ModConfig's area list and the player's WandSelection. Each path through
 * handleAction sends exactly one ResultS2C, including every rejection.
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

import daldevan.rsl.client.ClientWandHandler;
import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.wand.WandAction;
import daldevan.rsl.common.wand.WandResult;
import daldevan.rsl.common.wand.WandScreenData;
import daldevan.rsl.common.wand.WandSelection;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.item.WandSelectionManager;

public final class WandNetwork {
    /**
     * Both acceptance predicates compare against this same string, so a peer on either side that
     * reports any other version is refused.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rsl", "wand"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private WandNetwork() {
    }

    /**
     * The discriminators 0, 1 and 2 identify each message type on the wire, so both sides must
     * register these classes with the same numbers.
     */
    public static void register() {
        CHANNEL.registerMessage(0, OpenS2C.class, OpenS2C::encode, OpenS2C::decode, OpenS2C::handle);
        CHANNEL.registerMessage(1, ActionC2S.class, ActionC2S::encode, ActionC2S::decode, ActionC2S::handle);
        CHANNEL.registerMessage(2, ResultS2C.class, ResultS2C::encode, ResultS2C::decode, ResultS2C::handle);
    }

    public static void sendOpen(ServerPlayer player, WandScreenData data) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenS2C(data));
    }

    public static void sendActionToServer(WandAction action) {
        CHANNEL.sendToServer(new ActionC2S(action));
    }

    private static void sendResult(ServerPlayer player, WandResult result) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResultS2C(result));
    }

    /**
     * The permission and dimension checks run before getOrCreate, so a rejected player never has a
     * WandSelection created for them.
     */
    private static void handleAction(ServerPlayer player, WandAction action) {
        if (!player.m_20310_(ModConfig.getGamePermissionLevel())) {
            sendResult(player, new WandResult(false, "rsl.message.wand_no_permission", String.valueOf(ModConfig.getGamePermissionLevel())));
            return;
        }
        if (ModConfig.isDimensionLocked()
                && !ModConfig.isPlayerInActiveDimension(player)) {
            sendResult(player, new WandResult(false, "rsl.message.dimension_locked",
                    ModConfig.getActiveDimension()));
            return;
        }

        WandSelection selection = WandSelectionManager.getOrCreate(player);
        // Cancel only drops the player's selection state and leaves the stored areas untouched.
        if (action.type == WandAction.Type.CANCEL) {
            selection.clear();
            sendResult(player, new WandResult(true,
                    "rsl.message.wand_cancelled",
                    ""));
            return;
        }
        // Reselect changes no stored area; it only puts the selection into edit mode for the named
        // target so a later SAVE_EDIT can replace its bounds.
        if (action.type == WandAction.Type.RESELECT) {
            AreaSpec target = targetOrNull(player, action.targetName);
            if (target == null) return;
            selection.beginEdit(target.name);
            sendResult(player, new WandResult(true,
                    "rsl.message.wand_reselect",
                    target.name));
            return;
        }
        if (action.type == WandAction.Type.DELETE) {
            AreaSpec target = targetOrNull(player, action.targetName);
            if (target == null) return;
            // The copy is taken before removal so the area's name and bounds can still be re-added
            // if saving fails.
            AreaSpec backup = target.copy();
            // Because of short-circuit evaluation, the save is attempted only after a successful
            // removal.
            if (ModConfig.removeArea(target.name) && ModConfig.saveSaveAreas()) {
                selection.clear();
                sendResult(player, new WandResult(true,
                        "rsl.message.wand_deleted",
                        target.name));
            } else {
                // Restore the area if it was removed but could not be saved
                if (ModConfig.getAreaByName(target.name) == null) {
                    ModConfig.addArea(backup.name, backup.minX, backup.minY, backup.minZ, backup.maxX, backup.maxY, backup.maxZ);
                }
                sendResult(player, new WandResult(false, "rsl.message.wand_save_failed", ""));
            }
            return;
        }

        // A null name becomes "", and surrounding spaces are stripped, so "  Spawn " is handled as
        // "Spawn".
        String name = action.name == null ? "" : action.name.trim();
        switch (action.type) {
            case ADD -> {
                if (!ensureSelectionReady(player, selection)) return;
                addArea(player, selection, name);
            }
            case RENAME -> renameArea(player, selection, action.targetName, name);
            case SAVE_EDIT -> {
                // A ready selection is required only while editing; a save without edit mode keeps
                // the target's stored bounds and changes just its name.
                if (selection.isEditing() && !ensureSelectionReady(player, selection)) return;
                saveEdit(player, selection, action.targetName, name);
            }
            default -> sendResult(player, new WandResult(false,
                    "rsl.message.wand_not_ready",
                    ""));
        }
    }

    /**
     * Sends the wand_not_ready result itself and returns false, so callers only need to return
     * when the check fails.
     */
    private static boolean ensureSelectionReady(ServerPlayer player, WandSelection selection) {
        if (!selection.isReady()) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_not_ready",
                    ""));
            return false;
        }
        // If the player's current dimension id string differs from the one stored with the
        // selection, the selection is also cleared, so the caller must start a new selection
        // rather than retry.
        String currentDimension = player.m_284548_().m_46472_().m_135782_().toString();
        if (!currentDimension.equals(selection.dimension())) {
            selection.clear();
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_not_ready",
                    ""));
            return false;
        }
        return true;
    }

    /**
     * Returns null after already sending a result: wand_target_missing for a null or unknown name,
     * wand_default_protected when the target is the configured default area.
     */
    private static AreaSpec targetOrNull(ServerPlayer player, String targetName) {
        AreaSpec target = targetName == null ? null : ModConfig.getAreaByName(targetName);
        if (target == null) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_target_missing",
                    ""));
            return null;
        }
        AreaSpec defaultArea = ModConfig.getDefaultArea();
        if (defaultArea != null && target.name.equals(defaultArea.name)) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_default_protected",
                    ""));
            return null;
        }
        return target;
    }

    /**
     * A draft that is null, has an invalid name or fails ModConfig.isValidArea is reported as an
     * invalid name. A false return from ModConfig.addArea is reported as a duplicate. When the
     * save fails, the new area is removed again, so a failed save does not leave it in the list.
     */
    private static void addArea(ServerPlayer player, WandSelection selection, String name) {
        var draft = selection.toArea(name);
        if (draft == null || !draft.hasValidName() || !ModConfig.isValidArea(draft)) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_invalid_name",
                    ""));
            return;
        }
        if (!ModConfig.addArea(draft.name, draft.minX, draft.minY, draft.minZ, draft.maxX, draft.maxY, draft.maxZ)) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_duplicate",
                    name));
            return;
        }
        if (!ModConfig.saveSaveAreas()) {
            ModConfig.removeArea(name);
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_save_failed",
                    ""));
            return;
        }
        // The selection is cleared only after the area is stored and saved, so any failure leaves
        // it available for another try.
        selection.clear();
        sendResult(player, new WandResult(true,
                "rsl.message.wand_added",
                name));
    }

    /**
     * Keeps the target's existing bounds and replaces only its name through ModConfig.replaceArea;
     * a false return is reported as wand_rename_failed.
     */
    private static void renameArea(ServerPlayer player, WandSelection selection, String targetName, String name) {
        AreaSpec target = targetOrNull(player, targetName);
        if (target == null) return;
        if (!ModConfig.replaceArea(target.name, name, target.minX, target.minY, target.minZ, target.maxX, target.maxY, target.maxZ)) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_rename_failed",
                    name));
            return;
        }
        selection.clear();
        sendResult(player, new WandResult(true,
                "rsl.message.wand_renamed",
                name));
    }

    /**
     * In edit mode the new bounds come from the current selection, checked the same way as in
     * addArea. Otherwise the target is replaced with its own bounds under the new name.
     */
    private static void saveEdit(ServerPlayer player, WandSelection selection, String targetName, String name) {
        AreaSpec target = targetOrNull(player, targetName);
        if (target == null) return;
        if (selection.isEditing()) {
            var updated = selection.toArea(name);
            if (updated == null || !updated.hasValidName() || !ModConfig.isValidArea(updated)) {
                sendResult(player, new WandResult(false,
                        "rsl.message.wand_invalid_name",
                        ""));
                return;
            }
            if (!ModConfig.replaceArea(target.name, name,
                    updated.minX, updated.minY, updated.minZ,
                    updated.maxX, updated.maxY, updated.maxZ)) {
                sendResult(player, new WandResult(false,
                        "rsl.message.wand_rename_failed",
                        name));
                return;
            }
        } else if (!ModConfig.replaceArea(target.name, name,
                target.minX, target.minY, target.minZ,
                target.maxX, target.maxY, target.maxZ)) {
            sendResult(player, new WandResult(false,
                    "rsl.message.wand_rename_failed",
                    name));
            return;
        }
        selection.clear();
        sendResult(player, new WandResult(true,
                "rsl.message.wand_saved",
                name));
    }

    /**
     * readData must consume the fields in exactly this order. originalName is sent as a presence
     * flag followed by the value only when it is present, so a null name costs just one boolean.
     */
    public static void writeData(FriendlyByteBuf buf, WandScreenData data) {
        buf.m_130070_(data.mode.name());
        buf.writeBoolean(data.originalName != null);
        if (data.originalName != null) buf.m_130070_(data.originalName);
        buf.m_130070_(data.proposedName);
        buf.writeLong(data.volume);
        buf.writeInt(data.x1);
        buf.writeInt(data.y1);
        buf.writeInt(data.z1);
        buf.writeInt(data.x2);
        buf.writeInt(data.y2);
        buf.writeInt(data.z2);
    }

    /**
     * An unrecognised mode name falls back to CREATE instead of failing the decode.
     */
    public static WandScreenData readData(FriendlyByteBuf buf) {
        WandScreenData.Mode mode;
        try {
            mode = WandScreenData.Mode.valueOf(buf.m_130277_());
        } catch (IllegalArgumentException ignored) {
            mode = WandScreenData.Mode.CREATE;
        }
        String originalName = buf.readBoolean() ? buf.m_130277_() : null;
        String proposedName = buf.m_130277_();
        long volume = buf.readLong();
        // Java evaluates arguments left to right, so the six reads fill x1, y1, z1, x2, y2, z2 in
        // the order writeData wrote them.
        return new WandScreenData(mode, originalName, proposedName, volume,
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * A null name is sent as "", so the receiver never gets a null name. targetName keeps its null
     * through the presence flag.
     */
    public static void writeAction(FriendlyByteBuf buf, WandAction action) {
        buf.m_130070_(action.type.name());
        buf.m_130070_(action.name == null ? "" : action.name);
        buf.writeBoolean(action.targetName != null);
        if (action.targetName != null) buf.m_130070_(action.targetName);
    }

    /**
     * An unknown type string decodes as CANCEL, so a malformed action only clears the sender's
     * selection.
     */
    public static WandAction readAction(FriendlyByteBuf buf) {
        WandAction.Type type;
        try {
            type = WandAction.Type.valueOf(buf.m_130277_());
        } catch (IllegalArgumentException ignored) {
            type = WandAction.Type.CANCEL;
        }
        String name = buf.m_130277_();
        String targetName = buf.readBoolean() ? buf.m_130277_() : null;
        return new WandAction(type, name, targetName);
    }

    /**
     * Server-to-client message that carries the screen data for ClientWandHandler.open.
     */
    public static class OpenS2C {
        private final WandScreenData data;

        public OpenS2C(WandScreenData data) {
            this.data = data;
        }

        private OpenS2C(FriendlyByteBuf buf) {
            this.data = readData(buf);
        }

        public static void encode(OpenS2C msg, FriendlyByteBuf buf) {
            writeData(buf, msg.data);
        }

        public static OpenS2C decode(FriendlyByteBuf buf) {
            return new OpenS2C(buf);
        }

        /**
         * enqueueWork defers the call to the main thread, and DistExecutor makes sure the
         * client-only handler is reached only on the client dist.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientWandHandler.open(data)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ActionC2S {
        private final WandAction action;

        public ActionC2S(WandAction action) {
            this.action = action;
        }

        private ActionC2S(FriendlyByteBuf buf) {
            this.action = readAction(buf);
        }

        public static void encode(ActionC2S msg, FriendlyByteBuf buf) {
            writeAction(buf, msg.action);
        }

        public static ActionC2S decode(FriendlyByteBuf buf) {
            return new ActionC2S(buf);
        }

        /**
         * The sender is read inside the queued task; when it is null, the action is dropped and no
         * result is sent.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) handleAction(player, action);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ResultS2C {
        private final WandResult result;

        public ResultS2C(WandResult result) {
            this.result = result;
        }

        private ResultS2C(FriendlyByteBuf buf) {
            // The three fields are read in the order encode writes them, and a detail that was
            // null on the sending side arrives as "".
            this.result = new WandResult(buf.readBoolean(), buf.m_130277_(), buf.m_130277_());
        }

        public static void encode(ResultS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.result.success);
            buf.m_130070_(msg.result.messageKey);
            buf.m_130070_(msg.result.detail == null ? "" : msg.result.detail);
        }

        public static ResultS2C decode(FriendlyByteBuf buf) {
            return new ResultS2C(buf);
        }

        /**
         * Same pattern as OpenS2C: queued onto the main thread and run only on the client.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientWandHandler.result(result)));
            ctx.get().setPacketHandled(true);
        }
    }
}
