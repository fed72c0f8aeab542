/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier;

/** A text that can be shown to the user (a chat component implements it). */
public interface Message {
    String getString();
}
