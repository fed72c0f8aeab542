/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a boss bar shown to chosen players; changes are printed. */
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Prints "[bossbar] NAME PROGRESS players=A,B" whenever what a viewer sees changes (name text or progress
 * while someone views it, a viewer added or removed), and "[bossbar] removed" when the last viewer goes.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(final Component name, final BossBarColor color, final BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void m_6456_(final Component newName) {
        final String before = name == null ? null : name.getString();
        super.m_6456_(newName);
        if (!players.isEmpty() && !newName.getString().equals(before)) {
            print();
        }
    }

    @Override
    public void m_142711_(final float newProgress) {
        final boolean changed = newProgress != progress;
        super.m_142711_(newProgress);
        if (changed && !players.isEmpty()) {
            print();
        }
    }

    /** addPlayer */
    public void m_6543_(final ServerPlayer player) {
        if (players.add(player)) {
            print();
        }
    }

    /** removePlayer */
    public void m_6539_(final ServerPlayer player) {
        if (players.remove(player)) {
            if (players.isEmpty()) {
                host.HostOutput.line("[bossbar] removed");
            } else {
                print();
            }
        }
    }

    private void print() {
        final String names = players.stream().map(ServerPlayer::getName).collect(Collectors.joining(","));
        host.HostOutput.line(String.format(Locale.ROOT, "[bossbar] %s %.2f players=%s", name.getString(), progress, names));
    }
}
