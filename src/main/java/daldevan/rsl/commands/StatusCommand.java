/*
 * Handles the status subcommand, which reads the game instance and ModConfig and sends a fixed
 * series of lines to the caller. The lines cover the dimension, running state, delay, seconds
 * remaining, area counts, block counts, pending work and the caller's block pool access. No
 * requirement restricts who may run it, and nothing is changed.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.IslandGame;
import daldevan.rsl.permission.PoolPermissions;

/**
 * 提供 {@code /randomskyblock status} 子命令。
 *
 * <p>只读取并输出游戏与配置的当前状态，不修改任何内容。</p>
 */
public final class StatusCommand {
    /**
     * Static helper only; the private constructor prevents instances.
     */
    private StatusCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock")
                .then(Commands.m_82127_("status")
                        .executes(StatusCommand::execute)));
    }

    /**
     * Lines are sent one message each in a fixed order, and only to the caller. The second argument
     * is false, so nothing is broadcast.
     */
    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        IslandGame game = RandomSkyBlockIsland.getIslandGame();
        // Without a game, only the error is sent and the command returns 0.
        if (game == null) {
            source.m_81352_(Component.m_237115_("rsl.message.game_not_initialized"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237115_("rsl.message.status.header"), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.dimension",
                ModConfig.hasActiveDimension() ? ModConfig.getActiveDimension() : "-"), false);
        source.m_288197_(() -> game.isRunning() ? Component.m_237115_("rsl.message.status.running_yes")
                : Component.m_237115_("rsl.message.status.running_no"), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.delay", ModConfig.getTransformDelaySeconds()), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.remaining", game.getSecondsRemaining()), false);
        // Two counts in this order: usable areas, then all areas.
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.areas",
                ModConfig.getUsableAreas().size(), ModConfig.getAllAreas().size()), false);
        // Three counts: allowed blocks, allowed block ids and invalid block ids.
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.blocks",
                ModConfig.getAllowedBlocks().size(), ModConfig.getAllowedBlockIds().size(), ModConfig.getInvalidBlockIds().size()), false);
        // Pending fills and pending blocks, as the game reports them.
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.pending",
                game.getPendingFillCount(), game.getPendingBlockCount()), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.status.pool_access", accessLabel(source)), false);
        return 1;
    }

    /**
     * Picks one label by checking in order: no player means console, then manage rights, then use
     * rights, and otherwise none. A source that passes both PoolPermissions checks is shown as
     * manage, because that check comes first.
     */
    private static Component accessLabel(CommandSourceStack source) {
        if (source.m_230896_() == null) {
            return Component.m_237115_("rsl.message.status.pool_access_console");
        }
        if (PoolPermissions.canManage(source)) {
            return Component.m_237115_("rsl.message.status.pool_access_manage");
        }
        if (PoolPermissions.canUse(source)) {
            return Component.m_237115_("rsl.message.status.pool_access_edit");
        }
        return Component.m_237115_("rsl.message.status.pool_access_none");
    }
}
