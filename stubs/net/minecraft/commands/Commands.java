/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the server's command dispatcher. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.chat.Component;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(final String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(final String name, final ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * performPrefixedCommand: strips one leading '/', runs the command and returns its result. A syntax
     * error (unknown or incomplete input included) goes to sendFailure and gives 0; any other exception
     * sends the translatable "command.failed" and gives 0.
     */
    public int m_230957_(final CommandSourceStack source, final String command) {
        final String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (final CommandSyntaxException e) {
            source.m_81352_(Component.fromMessage(e.getRawMessage()));
            return 0;
        } catch (final Exception e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.m_81352_(Component.m_237115_("command.failed"));
            return 0;
        }
    }
}
