/*
 * Registers the "randomskyblock access" commands, which list, grant and revoke a player's pool
 * access as kept by ModConfig. Only sources passing PoolPermissions.canManage can use them. Grant
 * and revoke resolve the named player and look up its UUID string in the current access list
 * before changing anything. That lookup is how a repeated grant or a revoke of an absent player is
 * refused before ModConfig is asked to save. The grant and revoke handlers return 1 when the
 * change is saved and 0 when they stop early; listing always returns 1.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import daldevan.rsl.common.config.PoolAccessEntry;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.permission.PoolPermissions;

public final class AccessCommand {
    /**
     * Only static handlers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private AccessCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // "grant" and "grantowner" share executeGrant and differ only in the owner flag. The
        // canManage requirement sits on the "access" node, so it covers all four subcommands.
        dispatcher.register(Commands.m_82127_("randomskyblock")
            .then(Commands.m_82127_("access")
                .requires(PoolPermissions::canManage)
                .then(Commands.m_82127_("list").executes(AccessCommand::executeList))
                .then(Commands.m_82127_("grant")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> executeGrant(context, false))))
                .then(Commands.m_82127_("grantowner")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> executeGrant(context, true))))
                .then(Commands.m_82127_("revoke")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(AccessCommand::executeRevoke)))));
    }

    private static int executeList(CommandContext<CommandSourceStack> context) {
        List<PoolAccessEntry> entries = ModConfig.getPoolAccess();
        // The header with the entry count is sent before the empty check, so an empty list still
        // gets a header showing 0, then the empty message.
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.access_list_header", entries.size()), false);
        if (entries.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.access_list_empty"), false);
            return 1;
        }
        for (PoolAccessEntry entry : entries) {
            // Any role other than OWNER is shown as editor.
            Component role = Component.m_237115_(entry.role == PoolAccessEntry.Role.OWNER
                ? "rsl.message.access_role_owner"
                : "rsl.message.access_role_editor");
            context.getSource().m_288197_(() -> Component.m_237110_(
                "rsl.message.access_list_entry",
                entry.name == null ? "-" : entry.name,
                entry.uuid,
                role
            ), false);
        }
        return 1;
    }

    private static int executeGrant(CommandContext<CommandSourceStack> context, boolean owner) {
        ServerPlayer target;
        try {
            target = EntityArgument.m_91474_(context, "player");
        } catch (CommandSyntaxException e) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.access_player_only"));
            return 0;
        }
        PoolAccessEntry existing = find(ModConfig.getPoolAccess(), target.m_20148_().toString());
        // A plain grant is refused for any existing entry. A grantowner is refused only if the
        // entry is already OWNER. So an EDITOR entry plus grantowner goes on to promotion, while
        // an EDITOR entry plus grant stops here.
        boolean already = existing != null && (!owner || existing.role == PoolAccessEntry.Role.OWNER);
        if (already) {
            context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.access_already", target.m_36316_().getName()), false);
            return 0;
        }
        // A false result from grantPoolAccess is reported as a save failure and returns 0.
        if (!ModConfig.grantPoolAccess(target, owner)) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.access_save_failed"));
            return 0;
        }
        String name = target.m_36316_().getName();
        context.getSource().m_288197_(() -> Component.m_237110_(owner
            ? "rsl.message.access_owner_granted"
            : "rsl.message.access_granted", name), false);
        return 1;
    }

    private static int executeRevoke(CommandContext<CommandSourceStack> context) {
        ServerPlayer target;
        try {
            target = EntityArgument.m_91474_(context, "player");
        } catch (CommandSyntaxException e) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.access_player_only"));
            return 0;
        }
        // Revoke needs an existing entry; the same case-insensitive find used by grant decides
        // this.
        if (find(ModConfig.getPoolAccess(), target.m_20148_().toString()) == null) {
            context.getSource().m_81352_(Component.m_237110_("rsl.message.access_not_found", target.m_36316_().getName()));
            return 0;
        }
        if (!ModConfig.revokePoolAccess(target.m_20148_())) {
            context.getSource().m_81352_(Component.m_237115_("rsl.message.access_save_failed"));
            return 0;
        }
        String name = target.m_36316_().getName();
        context.getSource().m_288197_(() -> Component.m_237110_("rsl.message.access_revoked", name), false);
        return 1;
    }

    /**
     * Scans the list in order and returns the first entry whose UUID equals the given string,
     * ignoring case, or null if there is none. Null entries and entries without a UUID are
     * skipped, so they never match.
     */
    private static PoolAccessEntry find(List<PoolAccessEntry> entries, String uuid) {
        for (PoolAccessEntry entry : entries) {
            if (entry != null && entry.uuid != null && entry.uuid.equalsIgnoreCase(uuid)) {
                return entry;
            }
        }
        return null;
    }
}
