/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a byte value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(final byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(final byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
