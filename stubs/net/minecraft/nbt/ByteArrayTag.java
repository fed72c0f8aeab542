/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an array of byte values. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(final byte[] data) {
        // This stub copies the array here and in getAsArray, whereas Minecraft stores and returns
        // the caller's array itself.
        this.data = data.clone();
    }

    public byte[] getAsArray() {
        return data.clone();
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (final byte v : data) {
            out.writeByte(v);
        }
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(data);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ByteArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]);
        }
        return out.append(']').toString();
    }
}
