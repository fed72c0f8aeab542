/*
 * Handles the stop subcommand: if a game instance exists and is running, it calls stop and plays a
 * sound to a player caller, leaving blocks and the island record as they are. Unlike start and
 * reset, it makes no dimension check.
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
import daldevan.rsl.game.IslandGame;
import daldevan.rsl.game.SoundFx;

/**
 * 提供 {@code /randomskyblock stop} 子命令。
 *
 * <p>它只停止 {@link IslandGame}，不恢复任何方块也不清理岛屿记录。</p>
 */
public class StopCommand {
    /**
     * Registered under the same root as the other subcommands; this permission check applies to
     * stop alone.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock") // 管理根节点。
                .then(Commands.m_82127_("stop") // stop 子命令。
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel())) // 仅 4 级管理员权限可执行。
                        .executes(StopCommand::execute))); // 执行停止逻辑。
    }

    /**
     * 停止游戏，但不触发方块恢复。
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        IslandGame game = RandomSkyBlockIsland.getIslandGame(); // 当前运行中的游戏实例。
        if (game == null) { // 防止在游戏初始化前误调用。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.game_not_initialized"));
            return 0;
        }
        // A stopped game yields the not-running error and a return of 0, so repeated stops do
        // nothing.
        if (!game.isRunning()) { // 避免对未运行的游戏重复执行停止逻辑。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.not_running"));
            return 0;
        }
        game.stop(); // 停止游戏但不恢复场地。
        ServerPlayer stopper = context.getSource().m_230896_();
        // A source with no player, such as the console, gets no sound but still stops the game.
        if (stopper != null) {
            SoundFx.play(stopper, SoundEvents.f_12209_.m_203334_(), 0.8f, 0.8f);
        }
        return 1;
    }
}
