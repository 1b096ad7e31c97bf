/*
 * Parses and serializes an AVC decoder configuration record held in a ByteBuffer. The ByteBuffer
 * constructor reads the four profile bytes, then two packed bytes of reserved bits, NAL length
 * size and SPS count, then the length-prefixed SPS and PPS arrays. For profile values 100, 110,
 * 122 and 144, when at least four bytes remain, it also reads the chroma and bit-depth block with
 * its extension sets. write emits the same layout in the same order, and size returns its byte
 * count so a caller can allocate the buffer first.
 */
package app.codec.avc;

import app.io.BufferReader;
import app.io.BufferWriter;
import app.io.bits.BitReader;
import app.io.bits.BitWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * AVC decoder configuration record: reads and writes the profile fields,
 * the sequence and picture parameter sets and the optional extension block.
 */
public class AvcDecoderConfigRecord {

    public int configurationVersion;
    public int avcProfileIndication;
    public int profileCompatibility;
    public int avcLevelIndication;
    /**
     * Stored in 2 bits, so only 0 to 3 fit.
     */
    public int lengthSizeMinusOne;
    /**
     * Each entry is written with a 16-bit length prefix, so it holds at most 65535 bytes; the
     * count field is 5 bits wide, so 0 to 31 entries fit.
     */
    public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
    /**
     * Counted in a full byte, so 0 to 255 entries, each with a 16-bit length prefix.
     */
    public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();

    /**
     * Defaults to true, so a record built with the no-arg constructor writes the extension block
     * for the listed profiles; parsing clears it when fewer than four bytes follow the PPS list.
     */
    public boolean hasExts = true;
    public int chromaFormat = 1;
    public int bitDepthLumaMinus8 = 0;
    public int bitDepthChromaMinus8 = 0;
    public List<byte[]> sequenceParameterSetExt = new ArrayList<byte[]>();

    // Reserved bits stored next to the fields. They default to all ones and
    // keep the parsed values, so a parsed record is written back unchanged.
    public int lengthSizeMinusOnePaddingBits = 63;              // 6 bits
    public int numberOfSequenceParameterSetsPaddingBits = 7;    // 3 bits
    public int chromaFormatPaddingBits = 63;                    // 6 bits
    public int bitDepthLumaMinus8PaddingBits = 31;              // 5 bits
    public int bitDepthChromaMinus8PaddingBits = 31;            // 5 bits

    public long size() {
        long size = 6L;       // header bytes up to and including the SPS count

        // Example: one 20-byte SPS, one 4-byte PPS and profile 66 give 6 + 22 + 1 + 6 = 35 bytes;
        // with profile 100 and no extension sets, add 4 to get 39.
        for (byte[] nal : sequenceParameterSets) {
            size += 2 + nal.length;
        }
        size += 1;       // numPictureParameterSets

        for (byte[] nal : pictureParameterSets) {
            size += 2 + nal.length;
        }

        if (hasExts &&
                (avcProfileIndication == 100 || avcProfileIndication == 110 ||
                        avcProfileIndication == 122 || avcProfileIndication == 144)) {
            // Three bytes of packed chroma and bit-depth fields plus the one-byte extension count.
            size += 4;
            for (byte[] nal : sequenceParameterSetExt) {
                size += 2 + nal.length;
            }
        }
        return size;
    }

    /**
     * Leaves every field at its default for the caller to fill before size or write.
     */
    public AvcDecoderConfigRecord() {}

    public void write(ByteBuffer bb) {
        BufferWriter.writeUInt8(bb, configurationVersion);
        BufferWriter.writeUInt8(bb, avcProfileIndication);
        BufferWriter.writeUInt8(bb, profileCompatibility);
        BufferWriter.writeUInt8(bb, avcLevelIndication);

        BitWriter bw = new BitWriter(bb);
        // The reserved and value widths add up to one byte each: 6 + 2, then 3 + 5 bits.
        bw.writeBits(lengthSizeMinusOnePaddingBits, 6);
        bw.writeBits(lengthSizeMinusOne, 2);

        bw.writeBits(numberOfSequenceParameterSetsPaddingBits, 3);
        bw.writeBits(sequenceParameterSets.size(), 5);

        for (byte[] sequenceParameterSet : sequenceParameterSets) {
            BufferWriter.writeUInt16(bb, sequenceParameterSet.length);
            bb.put(sequenceParameterSet);
        }

        BufferWriter.writeUInt8(bb, pictureParameterSets.size());
        for (byte[] pictureParameterSet : pictureParameterSets) {
            BufferWriter.writeUInt16(bb, pictureParameterSet.length);
            bb.put(pictureParameterSet);
        }

        // The same test as in size(), so the computed byte count and the bytes written agree.
        if (hasExts &&
                (avcProfileIndication == 100 || avcProfileIndication == 110 ||
                        avcProfileIndication == 122 || avcProfileIndication == 144)) {
            BitWriter bw2 = new BitWriter(bb);
            // Three packed bytes of 6 + 2, 5 + 3 and 5 + 3 bits, followed by the byte-wide
            // extension count.
            bw2.writeBits(chromaFormatPaddingBits, 6);
            bw2.writeBits(chromaFormat, 2);
            bw2.writeBits(bitDepthLumaMinus8PaddingBits, 5);
            bw2.writeBits(bitDepthLumaMinus8, 3);
            bw2.writeBits(bitDepthChromaMinus8PaddingBits, 5);
            bw2.writeBits(bitDepthChromaMinus8, 3);
            BufferWriter.writeUInt8(bb, sequenceParameterSetExt.size());
            for (byte[] seqParamSetExt : sequenceParameterSetExt) {
                BufferWriter.writeUInt16(bb, seqParamSetExt.length);
                bb.put(seqParamSetExt);
            }
        }
    }

    @Override
    public String toString() {
        return "AvcDecoderConfigurationRecord{" +
                "configurationVersion=" + configurationVersion +
                ", avcProfileIndication=" + avcProfileIndication +
                ", profileCompatibility=" + profileCompatibility +
                ", avcLevelIndication=" + avcLevelIndication +
                ", lengthSizeMinusOne=" + lengthSizeMinusOne +
                ", hasExts=" + hasExts +
                ", chromaFormat=" + chromaFormat +
                ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 +
                ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 +
                ", lengthSizeMinusOnePaddingBits=" + lengthSizeMinusOnePaddingBits +
                ", numberOfSequenceParameterSetsPaddingBits=" + numberOfSequenceParameterSetsPaddingBits +
                ", chromaFormatPaddingBits=" + chromaFormatPaddingBits +
                ", bitDepthLumaMinus8PaddingBits=" + bitDepthLumaMinus8PaddingBits +
                ", bitDepthChromaMinus8PaddingBits=" + bitDepthChromaMinus8PaddingBits +
                '}';
    }

    /**
     * Reads from the buffer's current position and advances it past every byte consumed; if the
     * counts and lengths claim more bytes than remain, bb.get throws BufferUnderflowException.
     */
    public AvcDecoderConfigRecord(ByteBuffer bb) {
        configurationVersion = BufferReader.readUInt8(bb);
        avcProfileIndication = BufferReader.readUInt8(bb);
        profileCompatibility = BufferReader.readUInt8(bb);
        avcLevelIndication = BufferReader.readUInt8(bb);

        BitReader br = new BitReader(bb);
        lengthSizeMinusOnePaddingBits = br.readBits(6);
        lengthSizeMinusOne = br.readBits(2);
        numberOfSequenceParameterSetsPaddingBits = br.readBits(3);
        int numberOfSequenceParameterSets = br.readBits(5);
        for (int i = 0; i < numberOfSequenceParameterSets; i++) {
            byte[] sequenceParameterSetNALUnit = new byte[BufferReader.readUInt16(bb)];
            bb.get(sequenceParameterSetNALUnit);
            sequenceParameterSets.add(sequenceParameterSetNALUnit);
        }
        long numberOfPictureParameterSets = BufferReader.readUInt8(bb);
        for (int i = 0; i < numberOfPictureParameterSets; i++) {
            byte[] pictureParameterSetNALUnit = new byte[BufferReader.readUInt16(bb)];
            bb.get(pictureParameterSetNALUnit);
            pictureParameterSets.add(pictureParameterSetNALUnit);
        }


        // Fewer than four bytes after the PPS list means there is no extension block, whatever the
        // profile.
        if (bb.remaining() < 4) {
            hasExts = false;
        }
        if (hasExts &&
                (avcProfileIndication == 100 || avcProfileIndication == 110 ||
                        avcProfileIndication == 122 || avcProfileIndication == 144)) {
            BitReader br2 = new BitReader(bb);
            chromaFormatPaddingBits = br2.readBits(6);
            chromaFormat = br2.readBits(2);
            bitDepthLumaMinus8PaddingBits = br2.readBits(5);
            bitDepthLumaMinus8 = br2.readBits(3);
            bitDepthChromaMinus8PaddingBits = br2.readBits(5);
            bitDepthChromaMinus8 = br2.readBits(3);

            long numberOfSequenceParameterSetExt = BufferReader.readUInt8(bb);
            for (int i = 0; i < numberOfSequenceParameterSetExt; i++) {
                byte[] sequenceParameterSetExt = new byte[BufferReader.readUInt16(bb)];
                bb.get(sequenceParameterSetExt);
                this.sequenceParameterSetExt.add(sequenceParameterSetExt);
            }
        } else {
            // -1 marks fields absent from the input, for other profiles and for a short buffer
            // alike; for other profiles hasExts stays true, but size and write still skip the
            // block because they also test the profile.
            chromaFormat = -1;
            bitDepthLumaMinus8 = -1;
            bitDepthChromaMinus8 = -1;
        }

    }
}
