/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the binary NBT format, plain and GZIP-compressed. */
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** A root is: type byte 10, an empty name (u16 length 0), then the compound payload; all big-endian. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** writeCompressed: the GZIP stream is finished, the caller's stream is left open. */
    public static void m_128947_(final CompoundTag tag, final OutputStream out) throws IOException {
        final GZIPOutputStream gzip = new GZIPOutputStream(out);
        final DataOutputStream data = new DataOutputStream(gzip);
        write(tag, data);
        data.flush();
        // Only the GZIP trailer is written out; the host's writeCompressed closes the whole stream
        // chain, including the caller's stream.
        gzip.finish();
    }

    /** readCompressed: corrupt or non-GZIP input throws IOException. */
    public static CompoundTag m_128939_(final InputStream in) throws IOException {
        // The caller's stream stays open here, while the host's readCompressed closes it once the
        // compound is read.
        return read(new DataInputStream(new GZIPInputStream(in)));
    }

    public static void write(final CompoundTag tag, final DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(final DataInput in) throws IOException {
        final byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    private static Tag readPayload(final byte type, final DataInput in, final int depth) throws IOException {
        // Nesting that is too deep throws IOException here, whereas the host throws an unchecked
        // exception for it.
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY:
                return new ByteArrayTag(readBytes(in, length(in, 1)));
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                final int n = length(in, 4);
                final DataInputStream bytes = new DataInputStream(new ByteArrayInputStream(readBytes(in, n * 4)));
                final int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    values[i] = bytes.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LONG_ARRAY: {
                final int n = length(in, 8);
                final DataInputStream bytes = new DataInputStream(new ByteArrayInputStream(readBytes(in, n * 8)));
                final long[] values = new long[n];
                for (int i = 0; i < n; i++) {
                    values[i] = bytes.readLong();
                }
                return new LongArrayTag(values);
            }
            case Tag.TAG_LIST: {
                final byte elementType = in.readByte();
                final int n = in.readInt();
                if (n < 0 || (elementType == Tag.TAG_END && n > 0)) {
                    throw new IOException("Invalid list: type " + elementType + ", size " + n);
                }
                final ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(elementType, in, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                final CompoundTag compound = new CompoundTag();
                byte child;
                while ((child = in.readByte()) != Tag.TAG_END) {
                    final String name = in.readUTF();
                    compound.put(name, readPayload(child, in, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int length(final DataInput in, final int elementSize) throws IOException {
        final int n = in.readInt();
        // Bad counts throw IOException here; the host allocates the array directly from the count,
        // so a negative count fails there with NegativeArraySizeException.
        if (n < 0 || n > Integer.MAX_VALUE / 8 / elementSize) {
            throw new IOException("Invalid array length: " + n);
        }
        return n;
    }

    /** Reads n bytes in chunks, so a corrupt huge length fails at the end of input instead of allocating it. */
    private static byte[] readBytes(final DataInput in, final int n) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(n, 65536));
        final byte[] chunk = new byte[Math.min(n, 65536)];
        int left = n;
        while (left > 0) {
            final int part = Math.min(left, chunk.length);
            in.readFully(chunk, 0, part);
            out.write(chunk, 0, part);
            left -= part;
        }
        return out.toByteArray();
    }
}
