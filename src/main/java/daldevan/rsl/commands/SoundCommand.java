/*
 * Handles the sound subcommand. With no argument it shows whether sound is on and gives the volume
 * as a percent. The on, off and volume branches change those settings through ModConfig and echo
 * the new value back. The permission requirement sits on the sound node, so it covers the status
 * view and every branch.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import daldevan.rsl.config.ModConfig;

/**
 * 提供 {@code /randomskyblock sound} 子命令。
 *
 * <p>该命令查看或调整声音开关与音量，设置通过 {@link ModConfig} 保存。</p>
 */
public class SoundCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock") // 管理根节点。
                .then(Commands.m_82127_("sound") // sound 子命令。
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel())) // 仅 4 级管理员权限可执行。
                        .executes(SoundCommand::executeStatus) // 无参数时显示当前状态。
                        .then(Commands.m_82127_("on") // 打开声音。
                                .executes(context -> setEnabled(context, true)))
                        .then(Commands.m_82127_("off") // 关闭声音。
                                .executes(context -> setEnabled(context, false)))
                        .then(Commands.m_82127_("volume") // 调整音量分支。
                                .then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
                                        .executes(SoundCommand::executeVolume))))); // 校验 0~100 范围后写配置。
    }

    /**
     * 输出当前声音开关和音量。
     */
    private static int executeStatus(CommandContext<CommandSourceStack> context) {
        // The word becomes a key suffix, giving either rsl.message.sound_on or
        // rsl.message.sound_off.
        String state = ModConfig.isSoundEnabled() ? "on" : "off";
        // The stored volume is scaled by 100 and rounded half up: for example, 0.355 gives 35.5,
        // which shows as 36.
        int percent = (int) Math.round(ModConfig.getSoundVolume() * 100.0D);
        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.sound_status", Component.m_237115_("rsl.message.sound_" + state), percent),
                false);
        return 1;
    }

    /**
     * 开启或关闭声音。
     */
    private static int setEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        // The same handler serves both on and off; the flag picks both the setting and the reply
        // key.
        ModConfig.setSoundEnabled(enabled); // 更新声音开关。
        context.getSource().m_288197_(
                () -> Component.m_237115_(enabled ? "rsl.message.sound_enabled" : "rsl.message.sound_disabled"),
                false); // 反馈新的开关状态。
        return 1;
    }

    /**
     * 设置声音音量百分比。
     */
    private static int executeVolume(CommandContext<CommandSourceStack> context) {
        // The value always lies within 0 to 100 here, because out-of-range input fails to parse.
        int percent = IntegerArgumentType.getInteger(context, "percent"); // Brigadier 已完成 0~100 校验。
        // Passed as the whole percent, for example 40, while executeStatus reads the setting back
        // through getSoundVolume and multiplies it by 100.
        ModConfig.setSoundVolume(percent); // 更新音量配置。
        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.sound_volume_set", percent),
                false); // 反馈音量调整结果。
        return 1;
    }
}
