/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a single-player command argument. */
package net.minecraft.commands.arguments;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    /** player(): one player, by name (case-insensitive) or @s / @p. */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** Suggests @p, @s and the online players' names that start with what is typed. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(final CommandContext<S> context,
            final SuggestionsBuilder builder) {
        final String typed = builder.getRemainingLowerCase();
        // Minecraft also offers the other selectors and their options; this stub suggests only @p
        // and @s.
        for (final String selector : new String[] {"@p", "@s"}) {
            if (selector.startsWith(typed)) {
                builder.suggest(selector);
            }
        }
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null) {
            for (final ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                if (player.getName().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    builder.suggest(player.getName());
                }
            }
        }
        return builder.buildFuture();
    }

    @Override
    public EntitySelector parse(final StringReader reader) throws CommandSyntaxException {
        // Only @s and @p are accepted here, while Minecraft's parser also takes @a, @e and @r,
        // bracketed selector options and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            final char kind = reader.canRead() ? reader.read() : ' ';
            if (kind != 's' && kind != 'p') {
                throw new CommandSyntaxException(Component.m_237110_("argument.entity.selector.unknown", "@" + kind));
            }
            return EntitySelector.bySelector(kind);
        }
        final int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        final String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw new CommandSyntaxException(Component.m_237115_("argument.entity.invalid"));
        }
        return EntitySelector.byName(name);
    }
}
