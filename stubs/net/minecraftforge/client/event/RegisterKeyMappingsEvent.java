/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a mod-bus event collecting
 * the mod's key mappings (the console's key verb presses them). */
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        mappings.add(key);
    }

    public List<KeyMapping> getMappings() {
        return Collections.unmodifiableList(mappings);
    }
}
