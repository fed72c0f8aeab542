/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a parsed player argument (a name, @s or @p). */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class EntitySelector {
    private final String playerName;
    private final char selector;

    private EntitySelector(final String playerName, final char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    public static EntitySelector byName(final String name) {
        return new EntitySelector(name, '\0');
    }

    /** '@s' (the source itself) or '@p' (the nearest player). */
    public static EntitySelector bySelector(final char selector) {
        return new EntitySelector(null, selector);
    }

    /** The one player this selects; throws "No player was found" when there is none. */
    public ServerPlayer findSinglePlayer(final CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        if (selector == 's') {
            found = source.m_230896_();
        } else if (selector == 'p') {
            final Vec3 at = source.m_81371_();
            double best = Double.MAX_VALUE;
            for (final ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) {
                final double d = p.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_);
                if (p.m_9236_() == source.m_81372_() && d < best) {
                    best = d;
                    found = p;
                }
            }
        } else {
            found = source.m_81377_().m_6846_().getPlayerByName(playerName);
        }
        if (found == null) {
            throw new CommandSyntaxException(Component.m_237115_("argument.entity.notfound.player"));
        }
        return found;
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : "@" + selector;
    }
}
