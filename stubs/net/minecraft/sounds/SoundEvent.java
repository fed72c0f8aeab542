/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a sound, known by its id. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(final ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }


    @Override
    public String toString() {
        return location.toString();
    }
}
