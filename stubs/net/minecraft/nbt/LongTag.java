/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a long value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(final long value) {
        this.value = value;
    }

    public static LongTag valueOf(final long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
