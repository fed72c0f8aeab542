/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an array of long values. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    /**
     * Keeps a copy, unlike the host's LongArrayTag, which stores the given array itself and hands
     * it back from its getter.
     */
    public LongArrayTag(final long[] data) {
        this.data = data.clone();
    }

    public long[] getAsArray() {
        return data.clone();
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (final long v : data) {
            out.writeLong(v);
        }
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]);
        }
        return out.append(']').toString();
    }
}
