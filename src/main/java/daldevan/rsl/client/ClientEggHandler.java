/*
 * Client-only bridge for egg settings. Incoming snapshot and result calls are repackaged as
 * records and passed to the current handlers, while request, toggle and apply forward to
 * EggNetwork.
 */
package daldevan.rsl.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import daldevan.rsl.network.EggNetwork;

/**
 * OnlyIn(Dist.CLIENT) strips this class on a dedicated server, so only client code may refer to
 * it.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientEggHandler {
    /**
     * Mirrors the snapshot arguments one to one. apply only sends enabled, chance, volume and the
     * selection, so the radius and distance values can be read but not changed from this side.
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

    public record Result(boolean success, String messageKey) {}

    /**
     * Both handlers start as no-ops, and setHandlers turns null back into no-ops, so snapshot and
     * result work before any screen has registered.
     */
    private static Consumer<Snapshot> snapshotHandler = snapshot -> {};
    private static Consumer<Result> resultHandler = result -> {};

    private ClientEggHandler() {}

    public static void setHandlers(Consumer<Snapshot> snapshot, Consumer<Result> result) {
        snapshotHandler = snapshot == null ? value -> {} : snapshot;
        resultHandler = result == null ? value -> {} : result;
    }

    public static void snapshot(
            boolean enabled,
            double chance,
            int volume,
            int minRadius,
            int maxRadius,
            int minDistance,
            List<String> allIds,
            List<String> selectedIds
    ) {
        snapshotHandler.accept(new Snapshot(
                enabled, chance, volume, minRadius, maxRadius, minDistance, allIds, selectedIds));
    }

    public static void result(boolean success, String messageKey) {
        resultHandler.accept(new Result(success, messageKey));
    }

    public static void request() {
        EggNetwork.sendRequest();
    }

    public static void toggle() {
        EggNetwork.sendToggle();
    }

    public static void apply(boolean enabled, double chance, int volume, List<String> selected) {
        EggNetwork.sendApply(enabled, chance, volume, selected);
    }
}
