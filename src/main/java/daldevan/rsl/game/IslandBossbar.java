/*
 * Holds at most one server boss bar for a countdown and tracks which players are shown it, so they
 * can be detached when the bar is replaced or removed. createBossbar must run first, because until
 * then update and the add and remove methods do nothing and no players are remembered.
 */
package daldevan.rsl.game;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public class IslandBossbar {

    private ServerBossEvent bossbar;
    /**
     * Backed by a ConcurrentHashMap, so it can be iterated while it changes without a
     * ConcurrentModificationException.
     */
    private final Set<ServerPlayer> players = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public void createBossbar() {
        // Replacing the bar detaches every viewer of the old one first, so the new bar starts with
        // nobody watching.
        if (this.bossbar != null) {
            removeBossbar();
        }
        this.bossbar = new ServerBossEvent(
                Component.m_237110_("rsl.bossbar.title", 0),
                BossEvent.BossBarColor.BLUE,
                BossEvent.BossBarOverlay.PROGRESS
        );
        this.bossbar.m_7006_(false);
        this.bossbar.m_7003_(false);
    }

    public void removeBossbar() {
        if (this.bossbar != null) {
            for (ServerPlayer player : this.players) {
                this.bossbar.m_6539_(player);
            }
            this.players.clear();
            this.bossbar = null;
        }
    }

    public void update(final int secondsLeft, final int totalSeconds) {
        if (this.bossbar == null) return;
        // The total is at least 1, which avoids dividing by zero, and the time left is clamped to
        // [0, total]. So 30 of 60 gives 0.5, 90 of 60 gives 1.0 and -5 gives 0.
        final int total = Math.max(1, totalSeconds);
        final int left = Math.max(0, Math.min(secondsLeft, total));
        this.bossbar.m_6456_(Component.m_237110_("rsl.bossbar.title", left));
        float progress = (float) left / total;
        this.bossbar.m_142711_(Math.max(0.0f, Math.min(1.0f, progress)));
    }

    public void addPlayer(final ServerPlayer player) {
        // The set check keeps a player from being added twice.
        if (this.bossbar != null && !this.players.contains(player)) {
            this.bossbar.m_6543_(player);
            this.players.add(player);
        }
    }

    public void removePlayer(final ServerPlayer player) {
        if (this.bossbar != null && this.players.contains(player)) {
            this.bossbar.m_6539_(player);
            this.players.remove(player);
        }
    }

    public void addAllPlayers(final Collection<ServerPlayer> playerList) {
        for (ServerPlayer player : playerList) {
            addPlayer(player);
        }
    }
}
