/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a list of tags of one type. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that holds tags of a single type: the first tag added or set fixes the type, and a tag of
 * another type or an end tag throws UnsupportedOperationException. Removing the last element
 * resets the type to TAG_END, so the empty list again accepts any type.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {
        this.type = TAG_END;
    }

    /** The element type (TAG_END while empty and untyped). */
    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(final int index) {
        return list.get(index);
    }

    /** The compound at index, or an empty compound when it is not one. */
    public CompoundTag getCompound(final int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    public String getString(final int index) {
        return index >= 0 && index < list.size() ? list.get(index).getAsString() : "";
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(final int index, final Tag tag) {
        checkType(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(final int index, final Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(final int index) {
        final Tag removed = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return removed;
    }

    private void checkType(final Tag tag) {
        if (tag.getId() == TAG_END) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (final Tag tag : list) {
            tag.write(out);
        }
    }

    @Override
    public ListTag copy() {
        final ListTag copy = new ListTag();
        for (final Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return out.append(']').toString();
    }
}
