/*
 * Adds the delay branch under randomskyblock, gated by a permission check at
 * ModConfig.getGamePermissionLevel(). Giving a seconds value stores a new transform delay and
 * pushes it to any running IslandGame, while show reports the stored value.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import daldevan.rsl.RandomSkyBlockIsland;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.IslandGame;

/**
 * {@code /randomskyblock delay <seconds>} and {@code /randomskyblock delay show}.
 */
public class DelayCommand {
    /**
     * The argument parser enforces the 1 to 3600 range, so execute never receives a value outside
     * it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock")
                .then(Commands.m_82127_("delay")
                        .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel()))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                .executes(DelayCommand::execute))
                        .then(Commands.m_82127_("show")
                                .executes(DelayCommand::executeShow))));
    }

    /**
     * The DimensionGuard check runs first. When it fails, the guard has already sent its own
     * rejection and the stored delay stays unchanged.
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        ModConfig.setTransformDelaySeconds(seconds);

        // Apply the new delay to the running game right away.
        IslandGame game = RandomSkyBlockIsland.getIslandGame();
        // updateDelay runs only after the new value has been stored, and only when a game exists.
        // With no game, the value is only saved.
        if (game != null) {
            game.updateDelay();
        }

        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.delay_set", seconds),
                false);
        return 1;
    }

    /**
     * There is no dimension check here, so show works from any dimension.
     */
    private static int executeShow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.delay_show", ModConfig.getTransformDelaySeconds()),
                false);
        return 1;
    }
}
