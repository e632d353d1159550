/*
 * Encrypts or decrypts data in 8-byte blocks with 32 rounds of shift, add and xor over two 32-bit
 * halves, using four key words set in the constructor. The direction is fixed per instance, and
 * both directions use the same key words, so a decrypting instance reverses an encrypting one.
 */
package unnamed;

import multime.MultiME;

public final class TeaCipher {
    private int key0;
    private int key1;
    private int key2;
    private int key3;
    private boolean encrypt;

    static {
        MultiME.classLoaded("dd");
    }

    public TeaCipher(boolean encrypt) {
        this.encrypt = encrypt;
        this.key0 = 16909060;
        this.key1 = 84281096;
        this.key2 = 16909060;
        key3 = 84281096;
    }

    /**
     * Processes whole 8-byte blocks from src into dest; a trailing part shorter than 8 bytes is
     * not written, yet the full length is returned. src and dest may share an array and offset,
     * since each block is read before it is written.
     */
    public final int process(byte[] src, int offset, int length, byte[] dest, int destOffset) {
        int total = length;

        while (length >= 8) {
            int val1 = readInt(src, offset);
            int val2 = readInt(src, offset + 4);
            int sum;
            int index;
            if (this.encrypt) {
                sum = 0;

                for (index = 0; index < 32; ++index) {
                    sum -= 1640531527;
                    val1 += ((val2 << 4) + this.key0) ^ (val2 + sum) ^ ((val2 >>> 5) + this.key1);
                    val2 += ((val1 << 4) + this.key2) ^ (val1 + sum) ^ ((val1 >>> 5) + this.key3);
                }
            } else {
                // Decryption starts from the sum that encryption ends with, 32 times the round
                // step wrapped to 32 bits, and undoes the rounds in reverse order.
                sum = -957401312;

                for (index = 0; index < 32; ++index) {
                    val2 -= ((val1 << 4) + this.key2) ^ (val1 + sum) ^ ((val1 >>> 5) + this.key3);
                    val1 -= ((val2 << 4) + this.key0) ^ (val2 + sum) ^ ((val2 >>> 5) + this.key1);
                    sum += 1640531527;
                }
            }

            writeInt(val1, dest, destOffset);
            writeInt(val2, dest, destOffset + 4);
            length -= 8;
            offset += 8;
            destOffset += 8;
        }

        return total;
    }

    /**
     * Little-endian: the first byte is the lowest.
     */
    private static int readInt(byte[] src, int offset) {
        return src[offset++] & 255 | (src[offset++] & 255) << 8 | (src[offset++] & 255) << 16 | (src[offset] & 255) << 24;
    }

    private static void writeInt(int val, byte[] dest, int offset) {
        dest[offset++] = (byte) val;
        dest[offset++] = (byte) (val >>> 8);
        dest[offset++] = (byte) (val >>> 16);
        // The signed shift gives the same low byte here as >>>.
        dest[offset] = (byte) (val >> 24);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dd");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
