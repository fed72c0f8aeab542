/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

/** A node matched by one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(final String literal, final Command<S> command, final Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }
}
