package app.io;

import java.nio.ByteBuffer;

/**
 * Writes unsigned big-endian values at the buffer's position, whatever its byte order.
 */
public class BufferWriter {

    public static void writeUInt8(ByteBuffer bb, int value) {
        bb.put((byte) value);
    }

    public static void writeUInt16(ByteBuffer bb, int value) {
        writeUInt8(bb, value >> 8);
        writeUInt8(bb, value);
    }
}
