/*
 * Registers the "randomskyblock area" subcommands and the "randomskyblock areas" listing, both
 * limited to the permission level from ModConfig. Together they manage named areas in ModConfig.
 * An area can be added from explicit corners, removed or renamed. The default area's corners can
 * be set from where the source stands, that area copied under a new name, or reset to the initial
 * area. World-bound commands first call ensureWorld, and those that change areas also need
 * DimensionGuard.requireActiveDimension to pass; they then edit ModConfig and persist with
 * saveSaveAreas. The "initial" commands skip both checks and save with saveSettings instead, while
 * listing shows eight areas per page.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.config.ModConfig;

public class AreaCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // "area list" and the top-level "areas" both end in executeAreas. Leaving out the page
        // means page 1, and the integer(1) bound makes the parser reject a page below 1. "areas"
        // is a sibling of "area" and repeats its permission requirement.
        dispatcher.register(Commands.m_82127_("randomskyblock")
            .then(Commands.m_82127_("area")
                .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel()))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("name", StringArgumentType.string())
                        .then(Commands.m_82129_("minX", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("minY", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("minZ", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("maxX", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("maxY", IntegerArgumentType.integer())
                                            .then(Commands.m_82129_("maxZ", IntegerArgumentType.integer())
                                                .executes(AreaCommand::executeAdd)))))))))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("name", StringArgumentType.string())
                        .executes(AreaCommand::executeRemove)))
                .then(Commands.m_82127_("rename")
                    .then(Commands.m_82129_("oldName", StringArgumentType.string())
                        .then(Commands.m_82129_("newName", StringArgumentType.string())
                            .executes(AreaCommand::executeRename))))
                .then(Commands.m_82127_("pos1").executes(AreaCommand::executePos1))
                .then(Commands.m_82127_("pos2").executes(AreaCommand::executePos2))
                .then(Commands.m_82127_("setfrompos")
                    .then(Commands.m_82129_("name", StringArgumentType.string())
                        .executes(AreaCommand::executeSetFromPos)))
                .then(Commands.m_82127_("initial")
                    .then(Commands.m_82127_("show").executes(AreaCommand::executeInitialShow))
                    .then(Commands.m_82127_("pos1").executes(AreaCommand::executeInitialPos1))
                    .then(Commands.m_82127_("pos2").executes(AreaCommand::executeInitialPos2)))
                .then(Commands.m_82127_("resetdefault").executes(AreaCommand::executeResetDefault))
                .then(Commands.m_82127_("show").executes(AreaCommand::executeShow))
                .then(Commands.m_82127_("list")
                    .executes(context -> executeList(context, 1))
                    .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(context -> executeList(context, IntegerArgumentType.getInteger(context, "page"))))))
            .then(Commands.m_82127_("areas")
                .requires(source -> source.m_6761_(ModConfig.getGamePermissionLevel()))
                .executes(context -> executeAreas(context, 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                    .executes(context -> executeAreas(context, IntegerArgumentType.getInteger(context, "page")))))
        );
    }

    /**
     * Checks run in order: loaded world, then active dimension, and either failing returns 0 with
     * no change. The area is then added with the corners as typed, and saveSaveAreas runs only
     * after addArea accepts it.
     */
    private static int executeAdd(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        String name = StringArgumentType.getString(context, "name");
        int minX = IntegerArgumentType.getInteger(context, "minX");
        int minY = IntegerArgumentType.getInteger(context, "minY");
        int minZ = IntegerArgumentType.getInteger(context, "minZ");
        int maxX = IntegerArgumentType.getInteger(context, "maxX");
        int maxY = IntegerArgumentType.getInteger(context, "maxY");
        int maxZ = IntegerArgumentType.getInteger(context, "maxZ");
        // Any false from addArea is reported with the area name.
        if (!ModConfig.addArea(name, minX, minY, minZ, maxX, maxY, maxZ)) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.area_add_failed", name));
            return 1;
        }
        if (!ModConfig.saveSaveAreas()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        // The reply is built from a fresh AreaSpec's normalized() result rather than read back
        // from ModConfig, so it shows the corners in the form normalized() gives.
        AreaSpec added = new AreaSpec(name, minX, minY, minZ, maxX, maxY, maxZ).normalized();
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_added", added.name,
            added.minX, added.minY, added.minZ, added.maxX, added.maxY, added.maxZ), false);
        return 1;
    }

    /**
     * Uses the same world and dimension guards as add. Every false from removeArea gets one
     * message naming the area, and the save runs only after a removal succeeds.
     */
    private static int executeRemove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        String name = StringArgumentType.getString(context, "name");
        if (ModConfig.removeArea(name)) {
            if (!ModConfig.saveSaveAreas()) {
                context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
                return 0;
            }
            context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_removed", name), false);
        } else {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.area_not_found_or_last", name));
        }
        return 1;
    }

    /**
     * Any false from renameArea gets one generic message. Saving and the success reply follow only
     * a successful rename.
     */
    private static int executeRename(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        String oldName = StringArgumentType.getString(context, "oldName");
        String newName = StringArgumentType.getString(context, "newName");
        if (ModConfig.renameArea(oldName, newName)) {
            if (!ModConfig.saveSaveAreas()) {
                context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
                return 0;
            }
            context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_renamed", oldName, newName), false);
        } else {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_rename_failed"));
        }
        return 1;
    }

    /**
     * Sets the default area's min corner to the block the source occupies and saves the area data.
     * The result is checked with isValidArea only after saving. An area that check rejects is
     * still stored, and the command adds a warning and returns 1.
     */
    private static int executePos1(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        Vec3 vec3 = context.getSource().m_81371_();
        // Rounded down, so an x of -3.7 gives block -4, the block the source stands in.
        BlockPos pos = new BlockPos((int) Math.floor(vec3.f_82479_), (int) Math.floor(vec3.f_82480_), (int) Math.floor(vec3.f_82481_));
        // Each axis is assigned on the object getDefaultArea returns, field by field, with no new
        // AreaSpec built.
        ModConfig.getDefaultArea().minX = pos.m_123341_();
        ModConfig.getDefaultArea().minY = pos.m_123342_();
        ModConfig.getDefaultArea().minZ = pos.m_123343_();
        if (!ModConfig.saveSaveAreas()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
        // The warning comes after the position message, so the user sees the new corner first.
        if (!ModConfig.isValidArea(ModConfig.getDefaultArea())) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.area_invalid_warning"), false);
        }
        return 1;
    }

    /**
     * Mirrors pos1 but writes the max corner. It saves the same way and warns in the same case.
     */
    private static int executePos2(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        Vec3 vec3 = context.getSource().m_81371_();
        BlockPos pos = new BlockPos((int) Math.floor(vec3.f_82479_), (int) Math.floor(vec3.f_82480_), (int) Math.floor(vec3.f_82481_));
        ModConfig.getDefaultArea().maxX = pos.m_123341_();
        ModConfig.getDefaultArea().maxY = pos.m_123342_();
        ModConfig.getDefaultArea().maxZ = pos.m_123343_();
        if (!ModConfig.saveSaveAreas()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_pos2", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
        if (!ModConfig.isValidArea(ModConfig.getDefaultArea())) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.area_invalid_warning"), false);
        }
        return 1;
    }

    /**
     * Copies the current default area, taken through normalized(), into a new area under the given
     * name. The same normalized corners go both to addArea and to the reply, so the message
     * matches what was passed in.
     */
    private static int executeSetFromPos(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        String name = StringArgumentType.getString(context, "name");
        AreaSpec normalized = ModConfig.getDefaultArea().normalized();
        if (!ModConfig.addArea(name, normalized.minX, normalized.minY, normalized.minZ, normalized.maxX, normalized.maxY, normalized.maxZ)) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.area_add_failed", name));
            return 1;
        }
        if (!ModConfig.saveSaveAreas()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_(
            "rsl.message.area_setfrompos",
            name,
            normalized.minX,
            normalized.minY,
            normalized.minZ,
            normalized.maxX,
            normalized.maxY,
            normalized.maxZ
        ), false);
        return 1;
    }

    /**
     * Needs only a loaded world, not the active dimension. It prints the default area's fields
     * exactly as stored, without normalizing, so corners set by pos1 and pos2 appear as they were
     * set.
     */
    private static int executeShow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        AreaSpec area = ModConfig.getDefaultArea();
        context.getSource().m_288197_(() -> Component.m_237110_(
            "rsl.message.area_show",
            area.name,
            area.minX,
            area.minY,
            area.minZ,
            area.maxX,
            area.maxY,
            area.maxZ
        ), false);
        return 1;
    }

    private static int executeList(CommandContext<CommandSourceStack> context, int page) throws CommandSyntaxException {
        // "area list" behaves exactly like "areas".
        return executeAreas(context, page);
    }

    private static int executeAreas(CommandContext<CommandSourceStack> context, int requestedPage) throws CommandSyntaxException {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }

        List<AreaSpec> areas = ModConfig.getAllAreas();
        // An empty area list gives one message and no header.
        if (areas.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.areas_empty"), false);
            return 1;
        }

        int pageSize = 8;
        // Ceiling division. For example, 20 areas give (20 + 8 - 1) / 8 = 3 pages.
        int totalPages = Math.max(1, (areas.size() + pageSize - 1) / pageSize);
        // The requested page is clamped into 1..totalPages. With 20 areas, asking for page 5 shows
        // page 3, where start = 16 and end = min(20, 24) = 20, so four entries.
        int page = Math.max(1, Math.min(requestedPage, totalPages));
        int start = (page - 1) * pageSize;
        int end = Math.min(areas.size(), start + pageSize);

        String activeDimension = ModConfig.getActiveDimension();
        // With no active dimension the header shows "-".
        String dimensionLabel = activeDimension == null ? "-" : activeDimension;
        context.getSource().m_288197_(() -> Component.m_237110_(
            "rsl.message.areas_header",
            areas.size(),
            dimensionLabel,
            page,
            totalPages
        ), false);

        AreaSpec defaultArea = ModConfig.getDefaultArea();
        for (int i = start; i < end; i++) {
            AreaSpec area = areas.get(i);
            // The default entry is recognized by name equality. If getDefaultArea returns null, no
            // entry is marked default.
            boolean isDefault = defaultArea != null && defaultArea.name.equals(area.name);
            boolean valid = ModConfig.isValidArea(area);
            // Invalidity wins over being default, so an invalid default area is listed with the
            // invalid key.
            String key = !valid
                ? "rsl.message.areas_item_invalid"
                : isDefault ? "rsl.message.areas_item_default" : "rsl.message.areas_item_named";
            context.getSource().m_288197_(() -> Component.m_237110_(
                key,
                area.name,
                area.minX,
                area.minY,
                area.minZ,
                area.maxX,
                area.maxY,
                area.maxZ,
                area.volumeSaturated()
            ), false);
        }

        // The page footer is sent only when there is more than one page.
        if (totalPages > 1) {
            context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.areas_page", page, totalPages), false);
        }
        return 1;
    }

    /**
     * Has no world or dimension check, so it can be used before a world is loaded.
     */
    private static int executeInitialShow(CommandContext<CommandSourceStack> context) {
        AreaSpec area = ModConfig.getInitialDefaultArea();
        context.getSource().m_288197_(() -> Component.m_237110_(
            "rsl.message.area_initial_show",
            area.name,
            area.minX,
            area.minY,
            area.minZ,
            area.maxX,
            area.maxY,
            area.maxZ
        ), false);
        return 1;
    }

    /**
     * Sets the initial area's min corner from the source position, rounded down as in pos1. It is
     * saved with the settings, not with the world areas.
     */
    private static int executeInitialPos1(CommandContext<CommandSourceStack> context) {
        Vec3 vec3 = context.getSource().m_81371_();
        BlockPos pos = new BlockPos((int) Math.floor(vec3.f_82479_), (int) Math.floor(vec3.f_82480_), (int) Math.floor(vec3.f_82481_));
        AreaSpec area = ModConfig.getInitialDefaultArea();
        area.minX = pos.m_123341_();
        area.minY = pos.m_123342_();
        area.minZ = pos.m_123343_();
        // The corner fields are already assigned when saveSettings runs. A failed save returns 0
        // but leaves those assignments on the returned area.
        if (!ModConfig.saveSettings()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_initial_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
        if (!ModConfig.isValidArea(area)) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.area_invalid_warning"), false);
        }
        return 1;
    }

    /**
     * Mirrors executeInitialPos1 for the max corner: floors the position the same way, saves with
     * saveSettings, and warns after saving if isValidArea rejects the area.
     */
    private static int executeInitialPos2(CommandContext<CommandSourceStack> context) {
        Vec3 vec3 = context.getSource().m_81371_();
        BlockPos pos = new BlockPos((int) Math.floor(vec3.f_82479_), (int) Math.floor(vec3.f_82480_), (int) Math.floor(vec3.f_82481_));
        AreaSpec area = ModConfig.getInitialDefaultArea();
        area.maxX = pos.m_123341_();
        area.maxY = pos.m_123342_();
        area.maxZ = pos.m_123343_();
        if (!ModConfig.saveSettings()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_save_failed"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.area_initial_pos2", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), false);
        if (!ModConfig.isValidArea(area)) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.area_invalid_warning"), false);
        }
        return 1;
    }

    /**
     * The reset and any persistence are left to resetWorldDefaultToInitial; this method calls no
     * save itself. On success the reply reads getDefaultArea afresh, so it shows the area as it
     * stands after the reset.
     */
    private static int executeResetDefault(CommandContext<CommandSourceStack> context) {
        if (!ensureWorld(context.getSource())) {
            return 0;
        }
        if (!DimensionGuard.requireActiveDimension(context.getSource())) {
            return 0;
        }
        if (!ModConfig.resetWorldDefaultToInitial()) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.area_reset_default_failed"));
            return 0;
        }
        AreaSpec area = ModConfig.getDefaultArea();
        context.getSource().m_288197_(() -> Component.m_237110_(
            "rsl.message.area_reset_default",
            area.name,
            area.minX,
            area.minY,
            area.minZ,
            area.maxX,
            area.maxY,
            area.maxZ
        ), false);
        return 1;
    }

    /**
     * Sends the world_not_initialized message and returns false when ModConfig reports no loaded
     * world. Callers then return 0 before touching any area.
     */
    private static boolean ensureWorld(CommandSourceStack source) {
        if (!ModConfig.isWorldLoaded()) {
            source.m_81352_(Component.m_237115_("rsl.message.world_not_initialized"));
            return false;
        }
        return true;
    }
}
