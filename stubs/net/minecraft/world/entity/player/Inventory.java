/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a player's 36 main slots; the selected one is the main hand. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SIZE = 36;
    public static final int HOTBAR = 9;

    private final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;

    public Inventory(final Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * add: merges into stacks of the same item (main hand first, then slot order), then fills empty
     * slots. The argument is reduced by what went in. False when nothing fitted.
     */
    public boolean m_36054_(final ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        final int before = stack.getCount();
        mergeInto(selected, stack);
        for (int slot = 0; slot < SIZE && !stack.m_41619_(); slot++) {
            mergeInto(slot, stack);
        }
        for (int slot = 0; slot < SIZE && !stack.m_41619_(); slot++) {
            if (items[slot].m_41619_()) {
                final int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[slot] = stack.copyWithCount(moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.getCount() < before;
    }

    private void mergeInto(final int slot, final ItemStack stack) {
        final ItemStack there = items[slot];
        if (there.m_41619_() || !ItemStack.isSameItemSameTags(there, stack)) {
            return;
        }
        final int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
        if (moved > 0) {
            there.setCount(there.getCount() + moved);
            stack.setCount(stack.getCount() - moved);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(final int slot) {
        return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    /** The selected hotbar slot (0..8): the main hand. */
    public int getSelected() {
        return selected;
    }

    public void setSelected(final int slot) {
        if (slot < 0 || slot >= HOTBAR) {
            throw new IllegalArgumentException("Hotbar slot out of range: " + slot);
        }
        this.selected = slot;
    }

    @Override
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public ItemStack m_8020_(final int slot) {
        return getItem(slot);
    }
}
