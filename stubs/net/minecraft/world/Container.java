/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: something with item slots. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem: never null; an empty slot holds an empty stack. */
    ItemStack m_8020_(int slot);

    /** Host setItem. */
    void setItem(int slot, ItemStack stack);
}
