/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

/** Parses one argument from the reader, leaving the cursor just after it. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Suggestions when the node has no suggests provider of its own; none by default. */
    default <S> CompletableFuture<Suggestions> listSuggestions(final CommandContext<S> context,
            final SuggestionsBuilder builder) {
        return builder.buildFuture();
    }
}
