/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a short value. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(final short value) {
        this.value = value;
    }

    public static ShortTag valueOf(final short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
