/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a double value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(final double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(final double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
