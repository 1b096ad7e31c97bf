package app.io.bits;

import java.nio.ByteBuffer;

/**
 * Reads bit fields most significant bit first, from the buffer's position on. A byte is taken
 * from the buffer only when its first bit is read, so after a byte-aligned field the buffer's
 * position is right behind it and byte reads can go on from there.
 */
public class BitReader {

    private final ByteBuffer buffer;
    private int current;
    private int bitsLeft;

    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            if (bitsLeft == 0) {
                current = buffer.get() & 0xFF;
                bitsLeft = 8;
            }
            bitsLeft--;
            value = (value << 1) | ((current >> bitsLeft) & 1);
        }
        return value;
    }
}
