/*
 * Handles the reload subcommand: it refuses while the game still has pending fills, re-reads the
 * configuration through ModConfig, tells the live IslandGame about the change, then reports the
 * new delay, the allowed block count and the usable area count. When no game instance exists, the
 * configuration is still reloaded and only the game notification is skipped.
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

/**
 * 提供 {@code /randomskyblock reload} 子命令。
 *
 * <p>重新加载配置，并通知当前游戏实例配置已更新。
 * 游戏仍有待处理的填充任务时拒绝重载。</p>
 */
public final class ReloadCommand {
    /**
     * Static helper only; the private constructor prevents instances.
     */
    private ReloadCommand() {
    }

    /**
     * 注册 reload 子命令。
     *
     * @param dispatcher Minecraft 命令调度器
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock") // 命令根节点。
                .then(Commands.m_82127_("reload") // reload 子命令。
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel())) // 仅 4 级管理员权限可执行。
                        .executes(ReloadCommand::execute))); // 执行重载逻辑。
    }

    /**
     * 重新读取配置并通知服务器上的游戏实例。
     *
     * @param context 命令上下文
     * @return 成功返回 1，失败返回 0
     */
    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource(); // 当前命令发送者信息。
        IslandGame game = RandomSkyBlockIsland.getIslandGame(); // 当前服务器上的游戏实例。
        // Checked before ModConfig.reload(), so a refused reload leaves the loaded configuration
        // untouched.
        if (game != null && game.hasPendingFills()) {
            source.m_81352_(Component.m_237115_("rsl.message.reload_pending"));
            return 0;
        }
        if (!ModConfig.reload()) { // 重新加载配置文件。
            source.m_81352_(Component.m_237115_("rsl.message.reload_failed")); // 重载失败时提示使用者。
            return 0; // 返回 0 表示命令失败。
        }
        // Runs only after a successful reload, so the game is never told about a failed one.
        if (game != null) {
            game.onConfigReloaded();
        }
        // The values are read after the reload, so they describe the new configuration rather than
        // the old one.
        source.m_288197_(
                () -> Component.m_237110_("rsl.message.reload_success",
                        ModConfig.getTransformDelaySeconds(),
                        ModConfig.getAllowedBlocks().size(),
                        ModConfig.getUsableAreas().size()),
                false); // 第二个参数控制是否广播到全体管理员。
        return 1;
    }
}
