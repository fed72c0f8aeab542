/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a packet buffer of real bytes (writes append, reads consume). */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Big-endian numbers, LEB128 VarInts and VarInt-prefixed UTF-8 strings with the host's length limits. */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public int readerIndex() {
        return readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    /** The unread bytes (a copy). */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    private void ensureWritable(final int n) {
        if (writerIndex + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        }
    }

    private void checkReadable(final int n) {
        if (readableBytes() < n) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public FriendlyByteBuf writeByte(final int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(final byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Returns a byte array copy, whereas the host's buffer, a Netty ByteBuf, returns a new ByteBuf
     * from readBytes(int).
     */
    public byte[] readBytes(final int length) {
        checkReadable(length);
        final byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(final boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeShort(final int value) {
        writeByte(value >>> 8);
        return writeByte(value);
    }

    public short readShort() {
        checkReadable(2);
        return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }

    public FriendlyByteBuf writeInt(final int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    public int readInt() {
        checkReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[readerIndex++] & 0xFF);
        }
        return value;
    }

    public FriendlyByteBuf writeLong(final long value) {
        ensureWritable(8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            data[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    public long readLong() {
        checkReadable(8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[readerIndex++] & 0xFF);
        }
        return value;
    }

    public FriendlyByteBuf writeFloat(final float value) {
        return writeInt(Float.floatToRawIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(final double value) {
        return writeLong(Double.doubleToRawLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** writeVarInt: 7 bits per byte, low group first; 1 to 5 bytes (negatives take 5). */
    public FriendlyByteBuf m_130130_(final int value) {
        int v = value;
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt: more than 5 bytes throws "VarInt too big". */
    public int m_130242_() {
        int value = 0;
        int bytes = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << (bytes++ * 7);
            if (bytes > 5) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf with the default limit of 32767 characters. */
    public FriendlyByteBuf m_130070_(final String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /** writeUtf: more than maxLength characters, or more than maxLength * 3 UTF-8 bytes, throws EncoderException. */
    public FriendlyByteBuf m_130072_(final String text, final int maxLength) {
        if (text.length() > maxLength) {
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        final int maxBytes = maxEncodedLength(maxLength);
        if (bytes.length > maxBytes) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf with the default limit of 32767 characters. */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf: a byte length over maxLength * 3 or below 0, or more than maxLength characters, throws DecoderException. */
    public String m_130136_(final int maxLength) {
        final int maxBytes = maxEncodedLength(maxLength);
        final int length = m_130242_();
        if (length > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        final String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    private static int maxEncodedLength(final int maxLength) {
        // Clamps at Integer.MAX_VALUE; the host returns maxLength * 3 unclamped, so a limit above
        // 715827882 overflows there to a negative byte limit.
        return (int) Math.min((long) maxLength * 3, Integer.MAX_VALUE);
    }
}
