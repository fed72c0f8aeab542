/*
 * Handles the reset subcommand, which returns the game to an idle state. After the instance and
 * dimension checks it stops the game, clears the recorded island and asks the game to begin a
 * snapshot restore. It then persists a not-running state with zero seconds left. The reply and the
 * sound depend on whether a restore started.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.EggIslandSpawner;
import daldevan.rsl.game.IslandGame;
import daldevan.rsl.game.SoundFx;

/**
 * 提供 {@code /randomskyblock reset} 命令。
 *
 * <p>停止游戏、清除记录的岛屿，并在存在快照时通过 {@link IslandGame#beginRestore()} 开始恢复。</p>
 *
 * <p>若没有可恢复的快照，命令只清理运行状态并反馈当前区域与方块数量。</p>
 */
public class ResetCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock") // 管理根节点。
                .then(Commands.m_82127_("reset") // reset 子命令。
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel())) // 仅 4 级管理员权限可执行。
                        .executes(ResetCommand::execute))); // 执行恢复逻辑。
    }

    /**
     * 停止游戏、清除岛屿记录并尝试恢复快照。
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        IslandGame game = RandomSkyBlockIsland.getIslandGame(); // 当前运行中的游戏实例。
        if (game == null) { // 游戏尚未初始化时给出明确提示。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.game_not_initialized"));
            return 0;
        }
        // A failed dimension check returns before anything is stopped or cleared.
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        game.stop(); // 先停止运行。
        // A fresh spawner is built from the server for each reset, and only its clear call is
        // used.
        new EggIslandSpawner(context.getSource().m_81377_()).clearRecordedIsland(); // 清除上局记录的岛屿。
        // The result only chooses which reply follows; the persisted state below is written in
        // both cases.
        boolean restoring = game.beginRestore();
        ModConfig.setRunning(false); // 将持久化状态标记为未运行。
        ModConfig.setSecondsRemaining(0); // 剩余时间同步归零，避免重开后恢复旧值。
        // Saved after both setters, so the stored state holds the stopped values together.
        ModConfig.saveState();
        if (restoring) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.reset_restoring"), false);
            ServerPlayer resetter = context.getSource().m_230896_();
            // A source without a player, such as the console, skips the sound but still gets the
            // reply.
            if (resetter != null) {
                SoundFx.play(resetter, SoundEvents.f_12275_, 0.6f, 1.0f);
            }
            return 1;
        }
        context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.reset_no_snapshot"), false);
        // Reports the counts of all areas and of allowed blocks, not only the usable areas.
        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.reset_done",
                        ModConfig.getAllAreas().size(),
                        ModConfig.getAllowedBlocks().size()),
                false); // 反馈清理结果，便于管理员二次确认。
        ServerPlayer resetter = context.getSource().m_230896_();
        if (resetter != null) {
            SoundFx.play(resetter, SoundEvents.f_12507_, 0.7f, 1.0f);
        }
        return 1;
    }
}
