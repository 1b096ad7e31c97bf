package app.io;

import java.nio.ByteBuffer;

/**
 * Reads unsigned big-endian values at the buffer's position, whatever its byte order.
 */
public class BufferReader {

    public static int readUInt8(ByteBuffer bb) {
        return bb.get() & 0xFF;
    }

    public static int readUInt16(ByteBuffer bb) {
        return (readUInt8(bb) << 8) | readUInt8(bb);
    }
}
