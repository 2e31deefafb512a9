package com.tencent.msdk.tea;

import com.qq.taf.jce.HexUtil;

import java.util.Random;

/**
 * TEA with a 16-byte key, 64-bit blocks and 16 rounds, in the padded chained mode. The plain text
 * is laid out as one header byte (five random high bits, the padding count in the low three), that
 * many random padding bytes, two random salt bytes, the data and seven zero bytes, the padding
 * making the whole a multiple of 8. Each block is XORed with the previous cipher block, enciphered,
 * and the result XORed with the previous block that was enciphered; both start as zeros.
 */
public class TEACoding {

    private static final int DELTA = 0x9E3779B9;

    private static final int ROUNDS = 16;

    private final int[] key = new int[4];

    private final Random random = new Random();

    public TEACoding(byte[] key) {
        for (int i = 0; i < 4; i++) {
            this.key[i] = readInt(key, i * 4);
        }
    }

    public byte[] encode(byte[] data) {
        // Besides data and padding the plain text holds 10 bytes: 1 header, 2 salt and 7 zeros.
        // For 5 data bytes (5 + 10) % 8 = 7, so pad is 1 and the total is 16. For 6 data bytes the
        // sum is 16, so pad is 0.
        int pad = (data.length + 10) % 8;
        if (pad != 0) {
            pad = 8 - pad;
        }
        byte[] head = new byte[1 + pad + 2];
        random.nextBytes(head);
        // The low three bits hold pad, which is 0 to 7, and the five high bits stay random.
        head[0] = (byte) ((head[0] & 0xF8) | pad);
        // The trailing 7 bytes are never written, so they keep the zeros of the new array.
        byte[] plain = new byte[head.length + data.length + 7];
        System.arraycopy(head, 0, plain, 0, head.length);
        System.arraycopy(data, 0, plain, head.length, data.length);

        byte[] out = new byte[plain.length];
        byte[] preBlock = new byte[8];
        byte[] preCrypt = new byte[8];
        // plain.length is always a multiple of 8, so every block here is full.
        for (int i = 0; i < plain.length; i += 8) {
            byte[] block = new byte[8];
            for (int j = 0; j < 8; j++) {
                block[j] = (byte) (plain[i + j] ^ preCrypt[j]);
            }
            byte[] crypt = encipher(block);
            for (int j = 0; j < 8; j++) {
                crypt[j] ^= preBlock[j];
            }
            System.arraycopy(crypt, 0, out, i, 8);
            // Both links are set only after the block is written. preBlock is the XORed input to
            // encipher, and preCrypt is the output after its own XOR.
            preBlock = block;
            preCrypt = crypt;
        }
        return out;
    }

    public String encode2HexStr(byte[] data) {
        return HexUtil.bytes2HexStr(encode(data));
    }

    private byte[] encipher(byte[] block) {
        int v0 = readInt(block, 0);
        int v1 = readInt(block, 4);
        int sum = 0;
        for (int i = 0; i < ROUNDS; i++) {
            // sum grows before each round, so round 1 already uses DELTA and round 16 uses 16 *
            // DELTA, wrapping in 32 bits.
            sum += DELTA;
            v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
        }
        byte[] out = new byte[8];
        writeInt(out, 0, v0);
        writeInt(out, 4, v1);
        return out;
    }

    /**
     * Big-endian: bytes 01 02 03 04 read as 0x01020304. The 0xff masks stop sign extension.
     */
    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
