/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: named tags (kept in insertion order). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** contains(key): present, of any type */
    public boolean m_128441_(final String key) {
        return tags.containsKey(key);
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** getString: the value of a string tag, else "" */
    public String m_128461_(final String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** putString */
    public void m_128359_(final String key, final String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** remove: a missing key is a no-op */
    public void m_128473_(final String key) {
        tags.remove(key);
    }

    // Host internals (not called by the mod) for the block entities, item stacks and the console.

    public Tag put(final String key, final Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public Tag get(final String key) {
        return tags.get(key);
    }

    /** contains(key, type): TAG_ANY_NUMERIC matches any number. */
    public boolean contains(final String key, final int type) {
        final Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    public int size() {
        return tags.size();
    }

    public void putByte(final String key, final byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public byte getByte(final String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0;
    }

    /** The compound under key, or a new empty one (not stored). */
    public CompoundTag getCompound(final String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(final String key, final int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        for (final Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        final CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("{");
        for (final Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(e.getKey()).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
