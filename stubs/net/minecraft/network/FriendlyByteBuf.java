// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with Minecraft's wire encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    private void writeByte(int value) {
        if (this.writeIndex == this.bytes.length) {
            this.bytes = Arrays.copyOf(this.bytes, this.bytes.length * 2);
        }
        this.bytes[this.writeIndex++] = (byte) value;
    }

    private byte readByte() {
        if (this.readIndex >= this.writeIndex) {
            throw new IndexOutOfBoundsException("No bytes left to read");
        }
        return this.bytes[this.readIndex++];
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0L;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    /**
     * Up to ten bytes are accepted here and the value is cut to its low 32 bits, where Minecraft
     * throws once a VarInt runs past five bytes.
     */
    public int readVarInt() {
        return (int) readVarLong();
    }

    private void writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
    }

    private long readLong() {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (readByte() & 0xFF);
        }
        return value;
    }

    public void writeUtf(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) {
            writeByte(b);
        }
    }

    /**
     * This stub sets no length limit, where Minecraft rejects strings longer than 32767
     * characters.
     */
    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > this.writeIndex - this.readIndex) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds the buffer");
        }
        String value = new String(this.bytes, this.readIndex, length, StandardCharsets.UTF_8);
        this.readIndex += length;
        return value;
    }

    public void writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
