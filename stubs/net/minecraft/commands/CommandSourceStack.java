/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: who runs a command, where, with which permission. */
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    /** Host constructor (without the rotation). entity is null for the console. */
    public CommandSourceStack(final CommandSource source, final Vec3 position, final ServerLevel level,
            final int permissionLevel, final String textName, final Component displayName,
            final MinecraftServer server, final Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(final CommandSource source, final Vec3 position, final ServerLevel level,
            final int permissionLevel, final String textName, final Component displayName,
            final MinecraftServer server, final Entity entity, final boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withSource: the same stack with another output sink. */
    public CommandSourceStack m_165484_(final CommandSource out) {
        // Unlike Minecraft, which returns the same stack when the new sink is already the current
        // one, this stub always builds a new stack.
        return new CommandSourceStack(out, position, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    /** hasPermission */
    public boolean m_6761_(final int level) {
        return permissionLevel >= level;
    }

    /** sendFailure: the message wrapped in a red empty component (§2.8). */
    public void m_81352_(final Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }

    /** sendSuccess */
    public void m_288197_(final Supplier<Component> message, final boolean allowLogging) {
        final boolean toSource = source.m_6999_() && !silent;
        final boolean toAdmins = allowLogging && source.m_6102_() && !silent;
        if (!toSource && !toAdmins) {
            return;
        }
        final Component text = message.get();
        if (toSource) {
            source.m_213846_(text);
        }
        if (toAdmins) {
            broadcastToAdmins(text);
        }
    }

    private void broadcastToAdmins(final Component text) {
        final Component line = Component.m_237110_("chat.type.admin", displayName, text)
                .m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC);
        // Minecraft sends this line to other players only while the sendCommandFeedback game rule
        // is on, and picks them by the operator list; this stub has no game-rule check and takes
        // any player whose permission level is above 0.
        for (final ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player != source && player.getPermissionLevel() > 0) {
                player.m_213846_(line);
            }
        }
        // The server copy likewise skips Minecraft's logAdminCommands game-rule check.
        if (source != server) {
            server.m_213846_(line);
        }
    }

    /** getPlayer: the entity if it is a ServerPlayer, else null. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException(Component.m_237115_("permissions.requires.player"));
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** Host getEntity: null for the console. */
    public Entity getEntity() {
        return entity;
    }

    public CommandSource getSource() {
        return source;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }
}
