/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: registry keys. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    /** DIMENSION: minecraft:dimension */
    public static final ResourceKey<Registry<Level>> f_256858_ =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));

    private Registries() {
    }
}
