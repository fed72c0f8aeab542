/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: children by name, an optional command and an optional requirement. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    protected CommandNode(final Command<S> command, final Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement == null ? source -> true : requirement;
    }

    public boolean canUse(final S source) {
        return requirement == null || requirement.test(source);
    }

    public CommandNode<S> getChild(final String name) {
        return children.get(name);
    }

    /** The children, literals first, each group in the order they were added. */
    public List<CommandNode<S>> getChildren() {
        final List<CommandNode<S>> result = new ArrayList<>();
        for (final CommandNode<S> child : children.values()) {
            if (child instanceof LiteralCommandNode) {
                result.add(child);
            }
        }
        for (final CommandNode<S> child : children.values()) {
            if (!(child instanceof LiteralCommandNode)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Adds a child, or merges it into the same-named child already present: a command or
     * requirement set on the new node replaces the old one, and its children merge recursively.
     */
    public void addChild(final CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new IllegalArgumentException("Cannot add a root node as a child");
        }
        final CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        if (node.requirement != null) {
            existing.requirement = node.requirement;
        }
        existing.mergeFrom(node);
        for (final CommandNode<S> grandchild : node.children.values()) {
            existing.addChild(grandchild);
        }
    }

    /** Takes over node-specific settings of a same-named node being merged into this one. */
    protected void mergeFrom(final CommandNode<S> other) {
    }
}
