/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a block entity with item slots and an optional custom name. */
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Saved as {Items:[{Slot:0b,id:"minecraft:apple",Count:3b},...], CustomName:'{"text":"..."}'}: the list
 * only when a slot holds something, the name only when set, so an empty unnamed container saves as {}.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;
    private Component customName;

    protected BaseContainerBlockEntity(final BlockPos pos, final BlockState state, final int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(final int slot) {
        // Out-of-range slots give EMPTY in this stub, whereas Minecraft's container item list
        // throws IndexOutOfBoundsException.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        // Null is stored as EMPTY here, where Minecraft's NonNullList rejects null.
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        m_6596_();
    }

    public Component getCustomName() {
        return customName;
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        Arrays.fill(items, ItemStack.EMPTY);
        final ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag entry = list.getCompound(i);
            final int slot = entry.getByte("Slot") & 255;
            if (slot < items.length) {
                items[slot] = ItemStack.of(entry);
            }
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag) {
        final ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].m_41619_()) {
                final CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                items[slot].save(entry);
                list.add(entry);
            }
        }
        // An empty container writes no Items list in this stub, whereas Minecraft's chest and
        // barrel write Items even when empty.
        if (!list.isEmpty()) {
            tag.put("Items", list);
        }
        if (customName != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        }
    }
}
