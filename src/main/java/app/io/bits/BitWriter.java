package app.io.bits;

import java.nio.ByteBuffer;

/**
 * Writes the low n bits of a value most significant bit first, from the buffer's position on.
 * Each byte is put as soon as its eighth bit is written, so after a byte-aligned field byte
 * writes can go on from the buffer's position.
 */
public class BitWriter {

    private final ByteBuffer buffer;
    private int current;
    private int bitsUsed;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeBits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            current = (current << 1) | ((value >> i) & 1);
            if (++bitsUsed == 8) {
                buffer.put((byte) current);
                current = 0;
                bitsUsed = 0;
            }
        }
    }
}
