/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a float value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(final float value) {
        this.value = value;
    }

    public static FloatTag valueOf(final float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
