/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a string value (modified UTF-8 on disk). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(final String value) {
        this.value = value;
    }

    public static StringTag valueOf(final String value) {
        if (value == null) {
            throw new NullPointerException("Null string not allowed");
        }
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof StringTag s && value.equals(s.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // This always uses double quotes; the host writes a"b as 'a"b', switching to single quotes
        // when a double quote comes first.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
