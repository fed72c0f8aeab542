/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an item type. */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(final Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** asItem: itself */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** useOn: nothing by default. */
    public InteractionResult m_6225_(final UseOnContext context) {
        return InteractionResult.PASS;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The registry id (minecraft:air, the registry default, when not registered). */
    public ResourceLocation getId() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    /** "item.NS.PATH" */
    public String getDescriptionId() {
        final ResourceLocation id = getId();
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return getId().getPath();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties() {
        }

        /** stacksTo */
        public Properties m_41487_(final int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
