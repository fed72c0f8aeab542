/*
 * Handles the wand subcommand, which gives the calling player one selection wand made from the
 * registered item. The wand goes into the inventory, or is dropped when that fails, and the player
 * then gets a confirmation.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.config.ModConfig;

/**
 * 提供 {@code /randomskyblock wand} 子命令。
 *
 * <p>给予执行命令的管理员一把选区魔杖。</p>
 *
 * <p>如果背包已满，物品将掉落到玩家脚下，以确保无论如何都能获取物品。</p>
 */
public final class WandCommand {
    /**
     * Static helper only; the private constructor prevents instances.
     */
    private WandCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock")
                .then(Commands.m_82127_("wand")
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel()))
                        .executes(WandCommand::execute)));
    }

    /**
     * 给予执行命令的玩家一个选择魔杖。
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Everything below acts on this player, so the command needs a player source.
        ServerPlayer player = context.getSource().m_81375_(); // 需要玩家执行，控制台执行会报错。
        // A new stack is made on each call, so repeated use gives one more wand each time.
        ItemStack stack = new ItemStack(RandomSkyBlockIsland.SELECTION_WAND.get()); // 生成一把新的选区魔杖物品实例。
        if (!player.m_150109_().m_36054_(stack)) { // 优先放入背包，失败则掉落到脚下。
            player.m_36176_(stack, false); // 掉落到脚下以确保物品总能被获取。
        }
        // The confirmation is sent on both paths, whether the wand was stored or dropped.
        context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.wand_given"), false);
        return 1;
    }
}
