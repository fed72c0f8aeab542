/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a int value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(final int value) {
        this.value = value;
    }

    public static IntTag valueOf(final int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
