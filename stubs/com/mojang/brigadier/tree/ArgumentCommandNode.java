/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** A node matched by a value its argument type parses; the value is stored under its name. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(final String name, final ArgumentType<T> type, final Command<S> command,
            final Predicate<S> requirement, final SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    /** The suggests provider if there is one, else whatever the argument type offers. */
    public CompletableFuture<Suggestions> listSuggestions(final CommandContext<S> context,
            final SuggestionsBuilder builder) throws CommandSyntaxException {
        return customSuggestions != null
            ? customSuggestions.getSuggestions(context, builder)
            : type.listSuggestions(context, builder);
    }

    @Override
    protected void mergeFrom(final CommandNode<S> other) {
        if (other instanceof ArgumentCommandNode<S, ?> argument && argument.customSuggestions != null) {
            customSuggestions = argument.customSuggestions;
        }
    }
}
