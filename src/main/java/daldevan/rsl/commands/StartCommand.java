/*
 * Handles the start subcommand. It rejects the request when there is no game instance, the
 * dimension check fails, a game is already running or no usable area is configured. Otherwise it
 * starts the game in the command source's own level. On success, every player online at that
 * moment is added to the boss bar and a player caller hears a start sound.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.IslandGame;
import daldevan.rsl.game.SoundFx;

/**
 * 提供 {@code /randomskyblock start} 子命令。
 *
 * <p>检查游戏实例、当前维度和可用区域后，通过
 * {@link IslandGame#start(net.minecraft.server.level.ServerLevel)} 启动游戏，
 * 并把在线玩家加入 Boss 栏。</p>
 */
public class StartCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock") // 管理根节点。
                .then(Commands.m_82127_("start") // start 子命令。
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel())) // 仅 4 级管理员权限可执行。
                        .executes(StartCommand::execute))); // 执行启动逻辑。
    }

    /**
     * 校验游戏状态与可用区域后启动游戏。
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        IslandGame game = RandomSkyBlockIsland.getIslandGame(); // 当前运行中的游戏实例。
        if (game == null) { // 游戏尚未初始化。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.game_not_initialized"));
            return 0;
        }
        // Checked before the running state, so a wrong dimension is reported even while a game
        // runs.
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        if (game.isRunning()) { // 避免重复 start 覆盖当前倒计时。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.already_running"));
            return 0;
        }
        if (ModConfig.getUsableAreas().isEmpty()) { // 至少需要一个可用区域。
            context.getSource().m_81352_(Component.m_237115_("rsl.message.no_valid_areas"));
            return 0;
        }
        // The game starts in the level of the command source, not in a fixed one.
        ServerLevel world = context.getSource().m_81372_(); // 使用 start 命令实际所在世界。
        // A false result sends exactly one error, picked by re-reading the config: an empty block
        // pool takes precedence over missing usable areas, and anything else gets the generic
        // start failure.
        if (!game.start(world)) { // 启动失败时按原因给出提示。
            if (ModConfig.isBlockPoolEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("rsl.message.block_pool_empty_start"));
            } else if (ModConfig.getUsableAreas().isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("rsl.message.no_valid_areas"));
            } else {
                context.getSource().m_81352_(Component.m_237115_("rsl.message.start_failed"));
            }
            return 0;
        }
        // 把所有在线玩家一次性挂上 Boss Bar。
        game.getBossbar().addAllPlayers(context.getSource().m_81377_().m_6846_().m_11314_());
        ServerPlayer starter = context.getSource().m_230896_();
        // Sources without a player skip the sound, while the game has already started.
        if (starter != null) {
            SoundFx.play(starter, SoundEvents.f_12216_.m_203334_(), 0.7f, 1.2f);
        }
        return 1;
    }
}
