/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: something that has an item form. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
