/*
 * Adds the egg branch under randomskyblock, gated by PoolPermissions.canManage. It switches egg
 * mode, sets the chance, radius range, volume and minimum distance, and edits the egg block pool.
 * Each setter handler passes the parsed argument to a ModConfig setter and treats a false return
 * as a save failure that returns 0. On success, the reply reads the values back from ModConfig.
 * Pool edits copy the current id list, change the copy and pass the whole list to setEggPool.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import daldevan.rsl.common.block.BlockId;
import daldevan.rsl.common.egg.EggIsland;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.permission.PoolPermissions;

/**
 * {@code /randomskyblock egg}. Every subcommand persists through {@link ModConfig}
 * and reports a failure when saving does not succeed.
 */
public final class EggCommand {
    private EggCommand() {
    }

    /**
     * The chance is entered as a percentage from 1 to 100, but ModConfig holds a fraction. Radius
     * min and max have separate ranges, and nothing here checks their order. Pool ids use
     * StringArgumentType.string(), which reads one word or a quoted string.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("randomskyblock")
                .then(Commands.m_82127_("egg")
                        .requires(PoolPermissions::canManage)
                        .then(Commands.m_82127_("status").executes(EggCommand::executeStatus))
                        .then(Commands.m_82127_("on").executes(ctx -> setEnabled(ctx, true)))
                        .then(Commands.m_82127_("off").executes(ctx -> setEnabled(ctx, false)))
                        .then(Commands.m_82127_("toggle").executes(EggCommand::executeToggle))
                        .then(Commands.m_82127_("chance")
                                .then(Commands.m_82129_("percent", DoubleArgumentType.doubleArg(1.0D, 100.0D))
                                        .executes(EggCommand::executeChance)))
                        .then(Commands.m_82127_("radius")
                                .then(Commands.m_82129_("min", IntegerArgumentType.integer(1, 256))
                                        .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 512))
                                                .executes(EggCommand::executeRadius))))
                        .then(Commands.m_82127_("volume")
                                .then(Commands.m_82129_("volume", IntegerArgumentType.integer(1, 4096))
                                        .executes(EggCommand::executeVolume)))
                        .then(Commands.m_82127_("distance")
                                .then(Commands.m_82129_("distance", IntegerArgumentType.integer(1, 256))
                                        .executes(EggCommand::executeDistance)))
                        .then(Commands.m_82127_("pool")
                                .then(Commands.m_82127_("list").executes(EggCommand::executePoolList))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                                .executes(EggCommand::executePoolAdd)))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                                .executes(EggCommand::executePoolRemove)))
                                .then(Commands.m_82127_("clear").executes(EggCommand::executePoolClear)))));
    }

    /**
     * Sends five lines: mode with chance, radius range, volume with its EggIsland.edgeLength,
     * minimum distance, and pool size. The stored fraction is shown as a rounded whole percent, so
     * 0.125 appears as 13.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean enabled = ModConfig.isEggModeEnabled();
        int volume = ModConfig.getEggVolume();
        int edge = EggIsland.edgeLength(volume);
        source.m_288197_(() -> Component.m_237110_("rsl.message.egg_status",
                Component.m_237115_(enabled ? "rsl.message.egg_on" : "rsl.message.egg_off"),
                (int) Math.round(ModConfig.getEggChance() * 100.0D)), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.egg_status_radius",
                ModConfig.getEggMinRadius(), ModConfig.getEggMaxRadius()), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.egg_status_volume", edge, volume), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.egg_status_distance", ModConfig.getEggMinDistance()), false);
        source.m_288197_(() -> Component.m_237110_("rsl.message.egg_status_pool", ModConfig.getEggPoolIds().size()), false);
        return 1;
    }

    /**
     * toggleEggMode returns false when the save fails. On success, the new state is read back, not
     * assumed, to choose the enabled or disabled message.
     */
    private static int executeToggle(CommandContext<CommandSourceStack> context) {
        if (!ModConfig.toggleEggMode()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        boolean enabled = ModConfig.isEggModeEnabled();
        context.getSource().m_288197_(() -> Component.m_237115_(
                enabled ? "rsl.message.egg_enabled" : "rsl.message.egg_disabled"), false);
        return 1;
    }

    /**
     * Shared by on and off. Once the save reports true, the reply follows the requested flag.
     */
    private static int setEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        if (!ModConfig.setEggModeEnabled(enabled)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237115_(
                enabled ? "rsl.message.egg_enabled" : "rsl.message.egg_disabled"), false);
        return 1;
    }

    /**
     * The percentage is divided by 100 before it is stored, so typing 12.5 stores 0.125. The reply
     * reads that value back and shows Math.round(12.5) = 13.
     */
    private static int executeChance(CommandContext<CommandSourceStack> context) {
        double percent = DoubleArgumentType.getDouble(context, "percent");
        if (!ModConfig.setEggChance(percent / 100.0D)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_chance_set",
                (int) Math.round(ModConfig.getEggChance() * 100.0D)), false);
        return 1;
    }

    /**
     * Both bounds are saved in one setEggRadius call. The reply shows the min and max read from
     * ModConfig, not the typed arguments.
     */
    private static int executeRadius(CommandContext<CommandSourceStack> context) {
        int min = IntegerArgumentType.getInteger(context, "min");
        int max = IntegerArgumentType.getInteger(context, "max");
        if (!ModConfig.setEggRadius(min, max)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_radius_set",
                ModConfig.getEggMinRadius(), ModConfig.getEggMaxRadius()), false);
        return 1;
    }

    private static int executeVolume(CommandContext<CommandSourceStack> context) {
        int volume = IntegerArgumentType.getInteger(context, "volume");
        if (!ModConfig.setEggVolume(volume)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        // The edge length comes from the volume read back after saving, the same way executeStatus
        // derives it.
        int edge = EggIsland.edgeLength(ModConfig.getEggVolume());
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_volume_set",
                edge, ModConfig.getEggVolume()), false);
        return 1;
    }

    private static int executeDistance(CommandContext<CommandSourceStack> context) {
        int distance = IntegerArgumentType.getInteger(context, "distance");
        if (!ModConfig.setEggMinDistance(distance)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_distance_set",
                ModConfig.getEggMinDistance()), false);
        return 1;
    }

    /**
     * The header with the count is sent first. An empty pool therefore shows a header of 0
     * followed by the empty message. Otherwise each id is sent as a plain text line after a dash.
     */
    private static int executePoolList(CommandContext<CommandSourceStack> context) {
        List<String> ids = ModConfig.getEggPoolIds();
        context.getSource().m_288197_(() -> Component.m_237110_(
                "rsl.message.egg_pool_header", ids.size()), false);
        if (ids.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.egg_pool_empty"), false);
            return 1;
        }
        for (String id : ids) {
            context.getSource().m_288197_(() -> Component.m_237113_("- " + id), false);
        }
        return 1;
    }

    /**
     * Raw input that BlockId.normalize turns into null is rejected, and the message names the text
     * as typed. The duplicate check compares normalized ids, so two spellings that normalize alike
     * count as one entry.
     */
    private static int executePoolAdd(CommandContext<CommandSourceStack> context) {
        String raw = StringArgumentType.getString(context, "id");
        String id = BlockId.normalize(raw);
        if (id == null) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.egg_pool_unknown", raw));
            return 0;
        }
        List<String> ids = new ArrayList<>(ModConfig.getEggPoolIds());
        if (ids.contains(id)) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.egg_pool_known", id));
            return 0;
        }
        ids.add(id);
        // Success needs both a true return and the id being present in the pool read back
        // afterwards. A true return without the id still reports a save failure.
        if (!ModConfig.setEggPool(ids) || !ModConfig.getEggPoolIds().contains(id)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_pool_added", id), false);
        return 1;
    }

    private static int executePoolRemove(CommandContext<CommandSourceStack> context) {
        String raw = StringArgumentType.getString(context, "id");
        String id = BlockId.normalize(raw);
        List<String> ids = new ArrayList<>(ModConfig.getEggPoolIds());
        // A null id short-circuits before remove. ids.remove(id) resolves to List.remove(Object),
        // which removes the first equal entry and returns false when none matches. Both cases give
        // the not-found message with the raw text.
        if (id == null || !ids.remove(id)) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.egg_pool_not_found", raw));
            return 0;
        }
        // Unlike add, nothing is read back here; a true return from setEggPool counts as success.
        if (!ModConfig.setEggPool(ids)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.egg_pool_removed", id), false);
        return 1;
    }

    private static int executePoolClear(CommandContext<CommandSourceStack> context) {
        // Saves an empty list at once, with no confirm step like the one blocks clear has.
        if (!ModConfig.setEggPool(new ArrayList<>())) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.egg_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.egg_pool_cleared"), false);
        return 1;
    }
}
