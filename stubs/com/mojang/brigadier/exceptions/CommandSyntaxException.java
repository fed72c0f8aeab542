/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A checked failure of parsing or running a command; its message is plain text. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private final transient Message message;

    public CommandSyntaxException(final Message message) {
        this.message = message;
    }

    public CommandSyntaxException(final String message) {
        this(new Text(message));
    }

    @Override
    public String getMessage() {
        return message.getString();
    }

    public Message getRawMessage() {
        return message;
    }

    private record Text(String text) implements Message {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
