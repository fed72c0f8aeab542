/*
 * Turns server replies made of JSON-encoded chat components into Component lines. It caches them
 * as lastLines and pushes them to the listener, and request sends an action with a delay through
 * GameplayActionNetwork.
 */
package daldevan.rsl.client;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import daldevan.rsl.network.GameplayActionNetwork;

public final class ClientGameplayActionHandler {
    private static volatile Consumer<List<Component>> listener;
    /**
     * Starts as an empty list, never null, so getLastLines is usable before any reply arrives.
     */
    private static volatile List<Component> lastLines = List.of();

    private ClientGameplayActionHandler() {}

    public static void setHandler(Consumer<List<Component>> handler) {
        listener = handler;
    }

    public static List<Component> getLastLines() {
        return lastLines;
    }

    public static void result(List<String> jsonLines) {
        List<Component> lines = new ArrayList<>(jsonLines.size());
        for (String json : jsonLines) {
            // Malformed JSON makes JsonParser.parseString throw out of this method; because
            // lastLines is only assigned after the loop, it then keeps its previous value.
            lines.add(Component.Serializer.m_130691_(JsonParser.parseString(json)));
        }
        // An immutable copy means neither the listener nor later getLastLines callers can change
        // the shared list.
        List<Component> copy = List.copyOf(lines);
        lastLines = copy;
        Consumer<List<Component>> current = listener;
        if (current != null) {
            current.accept(copy);
        }
    }

    public static void request(String action, int delay) {
        GameplayActionNetwork.sendRequest(action, delay);
    }
}
