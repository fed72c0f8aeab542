/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a count of an item, with an optional tag (custom name). */
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(final ItemLike item) {
        this(item, 1);
    }

    public ItemStack(final ItemLike item, final int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty: the air item (a block without an item gives it) or a count of 0 or less. */
    public boolean m_41619_() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    /** is(item) */
    public boolean m_150930_(final Item other) {
        return getItem() == other;
    }

    /** The item; the air item when empty. */
    public Item getItem() {
        return m_41619_() ? Items.AIR : item;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(final int newCount) {
        if (this != EMPTY) {
            this.count = newCount;
        }
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    /** Sets the custom name (display.Name); null removes it. */
    public ItemStack setHoverName(final Component name) {
        if (name == null) {
            if (tag != null) {
                tag.getCompound("display").m_128473_("Name");
            }
            return this;
        }
        if (tag == null) {
            tag = new CompoundTag();
        }
        final CompoundTag display = tag.getCompound("display");
        display.m_128359_("Name", Component.Serializer.m_130703_(name));
        tag.put("display", display);
        return this;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(final int newCount) {
        if (m_41619_()) {
            return EMPTY;
        }
        final ItemStack copy = new ItemStack(item, newCount);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public static boolean isSameItemSameTags(final ItemStack a, final ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.tag, b.tag);
    }

    /** Host save: {id:"ns:path", Count:1b, tag:{...}}. */
    public CompoundTag save(final CompoundTag out) {
        out.m_128359_("id", getItem().getId().toString());
        out.putByte("Count", (byte) getCount());
        if (tag != null) {
            out.put("tag", tag.copy());
        }
        return out;
    }

    /** Host of(tag): the inverse of save; an unknown id gives an empty stack. */
    public static ItemStack of(final CompoundTag in) {
        final ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        final Item found = id == null ? Items.AIR : ForgeRegistries.ITEMS.getValue(id);
        final ItemStack stack = new ItemStack(found, in.getByte("Count"));
        if (in.contains("tag", Tag.TAG_COMPOUND)) {
            stack.tag = in.getCompound("tag").copy();
        }
        return stack.m_41619_() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem().getId();
    }
}
