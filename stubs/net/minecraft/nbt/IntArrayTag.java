/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an array of int values. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    /**
     * Keeps a copy, unlike the host's IntArrayTag, which stores the given array itself and hands
     * it back from its getter.
     */
    public IntArrayTag(final int[] data) {
        this.data = data.clone();
    }

    public int[] getAsArray() {
        return data.clone();
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (final int v : data) {
            out.writeInt(v);
        }
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]);
        }
        return out.append(']').toString();
    }
}
