package daldevan.rsl.commands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import daldevan.rsl.config.ModConfig;

/**
 * The shared execute-time gate for commands that must only run in the active
 * dimension while the dimension is locked.
 */
public final class DimensionGuard {
    private DimensionGuard() {
    }

    /**
     * @return {@code false} (and a rejection message) when the dimension is locked
     *     and a player source is not standing in the active dimension; otherwise
     *     {@code true}, including for non-player sources.
     */
    public static boolean requireActiveDimension(CommandSourceStack source) {
        if (!ModConfig.isDimensionLocked()) {
            return true;
        }

        // A null here means the source is not a player, and such sources pass even while the
        // dimension is locked.
        ServerPlayer player = source.m_230896_();
        if (player != null && !ModConfig.isPlayerInActiveDimension(player)) {
            source.m_81352_(Component.m_237110_("rsl.message.dimension_locked",
                    ModConfig.getActiveDimension()));
            return false;
        }
        return true;
    }
}
