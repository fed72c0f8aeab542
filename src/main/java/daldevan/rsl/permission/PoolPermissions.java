package daldevan.rsl.permission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import daldevan.rsl.common.config.PoolAccess;
import daldevan.rsl.config.ModConfig;

/**
 * Who may use and who may manage the block pool. Managing needs the game permission level or an
 * OWNER entry; using also allows an EDITOR entry. A source without a player (the console) is
 * judged by its permission level alone.
 */
public final class PoolPermissions {
    private PoolPermissions() {
    }

    public static boolean canManage(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        return player.m_20310_(ModConfig.getGamePermissionLevel())
                || PoolAccess.isOwner(ModConfig.getPoolAccess(), player.m_20148_());
    }

    public static boolean canUse(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        return canManage(player) || PoolAccess.canUse(ModConfig.getPoolAccess(), player.m_20148_());
    }

    public static boolean canManage(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        return player == null ? source.m_6761_(ModConfig.getGamePermissionLevel()) : canManage(player);
    }

    public static boolean canUse(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        return player == null ? source.m_6761_(ModConfig.getGamePermissionLevel()) : canUse(player);
    }
}
