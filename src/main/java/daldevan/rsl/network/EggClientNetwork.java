/*
 * Client side of the egg settings exchange. request asks for a Snapshot, toggle sends an empty
 * TOGGLE packet, and apply sends enabled, chance, volume and the chosen ids. SNAPSHOT packets are
 * decoded by readSnapshot, and RESULT packets become a Result holding a flag and a message key.
 * Each is passed, inside client.execute, to the handler installed by setHandlers. The field order
 * in every read and write here is fixed and must match the other side.
 */
package daldevan.rsl.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

@Environment(EnvType.CLIENT)
public final class EggClientNetwork {

    /**
     * minRadius, maxRadius and minDistance arrive in snapshots, but apply never sends them back.
     */
    public record Snapshot(
            boolean enabled,
            double chance,
            int volume,
            int minRadius,
            int maxRadius,
            int minDistance,
            List<String> allIds,
            List<String> selectedIds) {
    }

    /**
     * Built from a boolean read first and a string read second.
     */
    public record Result(boolean success, String messageKey) {
    }

    private static Consumer<Snapshot> snapshotHandler = snapshot -> {
    };
    private static Consumer<Result> resultHandler = result -> {
    };

    private EggClientNetwork() {
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(EggNetwork.SNAPSHOT, (client, handler, buf, sender) -> {
            Snapshot snapshot = readSnapshot(buf);
            client.execute(() -> snapshotHandler.accept(snapshot));
        });
        ClientPlayNetworking.registerGlobalReceiver(EggNetwork.RESULT, (client, handler, buf, sender) -> {
            boolean success = buf.readBoolean();
            String key = buf.method_19772();
            client.execute(() -> resultHandler.accept(new Result(success, key)));
        });
    }

    public static void setHandlers(Consumer<Snapshot> newSnapshotHandler,
                                   Consumer<Result> newResultHandler) {
        // Null handlers become no-ops, so the receivers never need a null check.
        snapshotHandler = newSnapshotHandler == null ? value -> {
        } : newSnapshotHandler;
        resultHandler = newResultHandler == null ? value -> {
        } : newResultHandler;
    }

    public static void request() {
        ClientPlayNetworking.send(EggNetwork.REQUEST, PacketByteBufs.create());
    }

    public static void toggle() {
        ClientPlayNetworking.send(EggNetwork.TOGGLE, PacketByteBufs.create());
    }

    public static void apply(boolean enabled,
                             double chance,
                             int volume,
                             List<String> selectedIds) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(enabled);
        buf.writeDouble(chance);
        buf.writeInt(volume);
        // The id count goes first as an int, the same framing readIds uses for incoming lists.
        buf.writeInt(selectedIds.size());
        for (String id : selectedIds) {
            // Null ids are sent as empty strings, so the number of strings written always equals
            // the count.
            buf.method_10814(id == null ? "" : id);
        }
        ClientPlayNetworking.send(EggNetwork.APPLY, buf);
    }

    /**
     * Reads the six scalar fields in a fixed order, then allIds, then selectedIds. For example,
     * counts of 2 and then 1 yield lists of 2 and 1 ids.
     */
    private static Snapshot readSnapshot(class_2540 buf) {
        boolean enabled = buf.readBoolean();
        double chance = buf.readDouble();
        int volume = buf.readInt();
        int minRadius = buf.readInt();
        int maxRadius = buf.readInt();
        int minDistance = buf.readInt();
        List<String> all = readIds(buf);
        List<String> selected = readIds(buf);
        return new Snapshot(enabled, chance, volume, minRadius, maxRadius, minDistance, all, selected);
    }

    private static List<String> readIds(class_2540 buf) {
        // Every announced string is read, so selectedIds starts where it should. Only the first
        // allocation is clamped to 0..4096; a count of -5 reads nothing.
        int size = buf.readInt();
        List<String> ids = new ArrayList<>(Math.max(0, Math.min(size, 4096)));
        // With a size of 5000, capacity starts at 4096 and the loop still reads all 5000 strings.
        for (int i = 0; i < size; i++) {
            ids.add(buf.method_19772());
        }
        return ids;
    }
}
