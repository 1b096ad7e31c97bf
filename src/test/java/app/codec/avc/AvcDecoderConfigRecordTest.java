/*
 * Tests AvcDecoderConfigRecord by parsing fixed byte arrays, checking a few parsed fields and
 * writing the record back. The writeBack helper sizes its buffer from size() and requires write()
 * to fill it exactly, so size and write must agree. Two tests compare the output byte for byte
 * with the input. The third builds a record from the no-argument constructor and checks two bytes
 * of its output.
 */
package app.codec.avc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class AvcDecoderConfigRecordTest {

    /**
     * The casts keep the low 8 bits, so values from 0x80 to 0xFF can be written as unsigned
     * literals.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] writeBack(AvcDecoderConfigRecord record) {
        // The buffer is exactly size() bytes long, so a write that runs past the end throws
        // BufferOverflowException.
        ByteBuffer out = ByteBuffer.allocate((int) record.size());
        record.write(out);
        // A position short of capacity means write() produced fewer bytes than size() reported.
        assertEquals(out.capacity(), out.position());
        // array() returns the buffer's backing array, which here holds exactly the written bytes.
        return out.array();
    }

    @Test
    public void baselineRecordIsWrittenBackByteForByte() {
        byte[] in = bytes(0x01, 0x42, 0xC0, 0x1E, 0xFF, 0xE1,
                0x00, 0x0A, 0x67, 0x42, 0xC0, 0x1E, 0x95, 0xA8, 0x28, 0x0F, 0x64, 0x40,
                0x01, 0x00, 0x04, 0x68, 0xCE, 0x38, 0x80);
        AvcDecoderConfigRecord record = new AvcDecoderConfigRecord(ByteBuffer.wrap(in));

        assertEquals(3, record.lengthSizeMinusOne);
        assertEquals(1, record.sequenceParameterSets.size());
        // The test expects -1 in this field for this input.
        assertEquals(-1, record.chromaFormat);
        assertArrayEquals(in, writeBack(record));
    }

    @Test
    public void highProfileRecordKeepsItsExtensionBlock() {
        byte[] in = bytes(0x01, 0x64, 0x00, 0x1F, 0xFC, 0xE1,
                0x00, 0x04, 0x67, 0x64, 0x00, 0x1F,
                0x01, 0x00, 0x04, 0x68, 0xEB, 0xEC, 0xB2,
                0xFE, 0xF9, 0xFA, 0x01, 0x00, 0x02, 0x6D, 0x10);
        AvcDecoderConfigRecord record = new AvcDecoderConfigRecord(ByteBuffer.wrap(in));
        // The written bytes are parsed a second time, so the field checks below apply to what
        // write() produced.
        byte[] out = writeBack(record);
        AvcDecoderConfigRecord again = new AvcDecoderConfigRecord(ByteBuffer.wrap(out));

        assertEquals(0, record.lengthSizeMinusOne);
        assertEquals(2, again.chromaFormat);
        assertEquals(1, again.bitDepthLumaMinus8);
        assertEquals(2, again.bitDepthChromaMinus8);
        assertEquals(1, again.sequenceParameterSetExt.size());
        assertArrayEquals(in, out);
    }

    @Test
    public void newHighProfileRecordWritesItsReservedBitsAsOnes() {
        // Only the profile is set; every other field keeps the constructor's value.
        AvcDecoderConfigRecord record = new AvcDecoderConfigRecord();
        record.avcProfileIndication = 100;
        byte[] out = writeBack(record);

        // The test checks the bytes at offsets 7 and 8 of the output against fixed values.
        assertEquals(0xFD, out[7] & 0xFF);
        assertEquals(0xF8, out[8] & 0xFF);
    }
}
