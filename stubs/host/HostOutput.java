/*
 * Stand-in host: the one place where the stand-in of Minecraft prints what the game would show a
 * player (chat, action bar, sounds, boss bar, screens). The console prints each line; tests read
 * them back.
 */
package host;

import java.util.function.Consumer;

public final class HostOutput {
    private static Consumer<String> sink = System.out::println;

    private HostOutput() {
    }

    public static void line(String text) {
        sink.accept(text);
    }

    public static void setSink(Consumer<String> newSink) {
        sink = newSink;
    }
}
