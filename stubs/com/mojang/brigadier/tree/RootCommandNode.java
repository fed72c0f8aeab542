/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.tree;

/** The nameless root of a dispatcher's tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null);
    }

    @Override
    public String getName() {
        return "";
    }
}
