/*
 * Keeps one wand selection per player UUID in a static map, creating it lazily on first use;
 * remove drops a single player's entry and clear empties the map.
 */
package daldevan.rsl.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import daldevan.rsl.common.wand.WandSelection;

public final class WandSelectionManager {
    private static final Map<UUID, WandSelection> SELECTIONS = new HashMap<>();

    private WandSelectionManager() {}

    public static WandSelection getOrCreate(ServerPlayer player) {
        // computeIfAbsent returns the existing object, so corners set on earlier clicks persist
        // between calls.
        return SELECTIONS.computeIfAbsent(player.m_20148_(), id -> new WandSelection());
    }

    public static void remove(UUID playerId) {
        SELECTIONS.remove(playerId);
    }

    public static void clear() {
        SELECTIONS.clear();
    }
}
