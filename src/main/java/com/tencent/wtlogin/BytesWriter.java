package com.tencent.wtlogin;

import java.io.ByteArrayOutputStream;

/**
 * Collects values big-endian, most significant byte first.
 */
public class BytesWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int value) {
        // 0x01020304 becomes bytes 01 02 03 04: the high half goes first.
        writeShort(value >>> 16);
        writeShort(value);
    }

    /**
     * Writes the low 16 bits.
     */
    public void writeShort(int value) {
        writeByte(value >>> 8);
        writeByte(value);
    }

    /**
     * Writes the low 8 bits.
     */
    public void writeByte(int value) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so callers need not mask.
        out.write(value);
    }

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
