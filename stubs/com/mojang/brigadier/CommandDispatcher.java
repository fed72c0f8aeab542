/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree, runs a command line against it and completes partial input.
 * Tokens are separated by a single space. At each node the literal children are tried first,
 * then the argument children; children whose requirement fails for the source are skipped, and a
 * branch that does not lead to a node with a command at the end of the input is backtracked.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds the tree, merging it into a same-named literal already registered; returns the tree's node. */
    public LiteralCommandNode<S> register(final LiteralArgumentBuilder<S> command) {
        final LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> merged ? merged : built;
    }

    /** Parses the input (without a leading '/') and runs the command of the node it ends on. */
    public int execute(final String input, final S source) throws CommandSyntaxException {
        final Parse parse = new Parse(input, source);
        final Command<S> command = parse.children(root, 0);
        if (command == null) {
            throw parse.error;
        }
        return command.run(new CommandContext<>(source, input, parse.result));
    }

    /** Completions of the last (partial) token: matching literal names and the argument providers' texts. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(final String input, final S source) {
        final List<Suggestions> found = new ArrayList<>();
        suggest(root, 0, input, source, new LinkedHashMap<>(), found);
        return CompletableFuture.completedFuture(Suggestions.merge(input, found));
    }

    private void suggest(final CommandNode<S> node, final int start, final String input, final S source,
            final Map<String, Object> arguments, final List<Suggestions> found) {
        for (final CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            final SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralCommandNode<S> literal) {
                final String name = literal.getLiteral();
                final int end = start + name.length();
                if (input.startsWith(name, start) && end < input.length() && input.charAt(end) == ARGUMENT_SEPARATOR) {
                    suggest(child, end + 1, input, source, arguments, found);
                } else if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    found.add(builder.suggest(name).build());
                }
                continue;
            }
            final ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
            final StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                final Object value = argument.getType().parse(reader);
                final int end = reader.getCursor();
                if (end > start && end < input.length() && input.charAt(end) == ARGUMENT_SEPARATOR) {
                    final Object previous = arguments.put(argument.getName(), value);
                    suggest(child, end + 1, input, source, arguments, found);
                    restore(arguments, argument.getName(), previous);
                    continue;
                }
            } catch (final CommandSyntaxException e) {
                // Not a complete value yet: this is the token being typed, so ask for completions.
            }
            try {
                found.add(argument.listSuggestions(new CommandContext<>(source, input, arguments), builder).join());
            } catch (final CommandSyntaxException | RuntimeException e) {
                // A failing provider just contributes nothing.
            }
        }
    }

    private static void restore(final Map<String, Object> arguments, final String name, final Object previous) {
        if (previous == null) {
            arguments.remove(name);
        } else {
            arguments.put(name, previous);
        }
    }

    /** One parse of one input; keeps the most relevant error of the branches that failed. */
    private final class Parse {
        private final String input;
        private final S source;
        private final Map<String, Object> arguments = new LinkedHashMap<>();
        private Map<String, Object> result;
        private CommandSyntaxException error;
        private int errorRank = -1;

        Parse(final String input, final S source) {
            this.input = input;
            this.source = source;
        }

        /** Errors further into the input win; at the same position an argument's own error wins. */
        private void fail(final int position, final boolean specific, final CommandSyntaxException e) {
            final int rank = position * 2 + (specific ? 1 : 0);
            if (rank > errorRank) {
                errorRank = rank;
                error = e;
            }
        }

        /** Tries the children of node on the token at start; the command found, or null. */
        Command<S> children(final CommandNode<S> node, final int start) {
            for (final CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                final Command<S> command = child instanceof LiteralCommandNode<S> literal
                    ? literal(literal, start)
                    : argument((ArgumentCommandNode<S, ?>) child, start);
                if (command != null) {
                    return command;
                }
            }
            fail(start, false, new CommandSyntaxException(start == 0 ? UNKNOWN : INCORRECT));
            return null;
        }

        private Command<S> literal(final LiteralCommandNode<S> node, final int start) {
            final String name = node.getLiteral();
            final int end = start + name.length();
            if (!input.startsWith(name, start) || end < input.length() && input.charAt(end) != ARGUMENT_SEPARATOR) {
                return null;
            }
            return after(node, end);
        }

        private Command<S> argument(final ArgumentCommandNode<S, ?> node, final int start) {
            final StringReader reader = new StringReader(input);
            reader.setCursor(start);
            final Object value;
            try {
                value = node.getType().parse(reader);
            } catch (final CommandSyntaxException e) {
                fail(start, true, e);
                return null;
            }
            final int end = reader.getCursor();
            if (end < input.length() && input.charAt(end) != ARGUMENT_SEPARATOR) {
                fail(start, true, new CommandSyntaxException(TRAILING));
                return null;
            }
            if (end == start) {
                fail(start, false, new CommandSyntaxException(INCORRECT));
                return null;
            }
            final Object previous = arguments.put(node.getName(), value);
            final Command<S> command = after(node, end);
            if (command == null) {
                restore(arguments, node.getName(), previous);
            }
            return command;
        }

        /** Continues after node's token, which ends at end (the input's end or a separator). */
        private Command<S> after(final CommandNode<S> node, final int end) {
            if (end == input.length()) {
                if (node.getCommand() != null) {
                    result = new LinkedHashMap<>(arguments);
                    return node.getCommand();
                }
                fail(end, false, new CommandSyntaxException(UNKNOWN));
                return null;
            }
            if (end + 1 == input.length()) {
                fail(end + 1, false, new CommandSyntaxException(INCORRECT));
                return null;
            }
            return children(node, end + 1);
        }
    }
}
