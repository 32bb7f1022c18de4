package com.melradex.ics.hdi.implementation;

//------------------------------------------------------------------------------
// Used to unpack integer fields of arbitrary bit width from a byte buffer.
// Each instance keeps a running bit position, so fields are read in sequence.
public class Unpacker {
    // The buffer the unpacker is acting on.
    byte[] bytes = null;
    // The offset of bytes into the current context.
    int offset = 0;
    // Offset within the bytes to extract.
    int bitoffset = 0;
    // Sign bit state saved from the last unpack read.
    boolean signbit = false;
    //----------------------------------------------------------------------------
    public Unpacker(byte[] bytes, int offset) {
        this.bytes = bytes;
        this.offset = offset;
        this.bitoffset = 0;
    }
    //----------------------------------------------------------------------------
    // Function to take a subrange of bits. bitoffset is automatically incremented.
    // Reads from bitoffset .. bitoffset+(numbits)
    // Return a long.
    // Sign extends if signed is true.
    public long unpack(int numbits, boolean signed) {
        long val;
        // The fast path needs both the width and the position on byte boundaries. For example, 16
        // bits at bitoffset 8 reads two whole bytes.
        if ((numbits % 8) == 0 && (bitoffset % 8) == 0) { // fast path for byte aligned ranges.
            val = unpackUnsignedAlignedBytes(numbits / 8);
        } else {
            val = unpackUnsignedUnaligned(numbits);
        }
        // signbit is the top bit of the last byte or chunk read. Width 64 is skipped because a
        // Java shift by 64 shifts by 0 and would set every bit. Example: 4 bits 0b1010 signed
        // gives -6.
        if (signed && numbits < 64 && signbit) {
            long extensionmask =  (0xFFFFFFFFFFFFFFFFL) << numbits;
            val |= extensionmask;
        }
        return val;
    }
    //----------------------------------------------------------------------------
    // VERY slow code to pull out bitranges from the payload in the case of arbitrary
    // packed bitfields.
    long unpackUnsignedUnaligned(int numbits) {
        int left = numbits;
        long val = 0;
        int byteval = 0;
        // A numbits of 0 returns 0 and leaves bitoffset unchanged.
        while (left != 0) {
            int ignoredbits = bitoffset % 8; // number of bits already consumed in this byte
            int usedbits = 8 - ignoredbits; // number of bits left in this byte
            int chunk = Util.min(usedbits, left);
            int mask = (1 << chunk) - 1; // mask of bits in to grab
            int signmask = (1 << (chunk - 1)); // to test for a sign bit.
            int byteoffset = bitoffset / 8;
            // The mask drops the sign extension the shift brings in from a signed byte. Reading
            // past the end of bytes throws ArrayIndexOutOfBoundsException.
            byteval = (bytes[offset + byteoffset] >> ignoredbits) & mask;
            signbit = (byteval & signmask) != 0;
            val |= (long) byteval << (numbits - left);

            left -= chunk;
            bitoffset += chunk;
        }
        return val;
    }
    //----------------------------------------------------------------------------
    // Special cased fast path for the byte aligned cases.
    long unpackUnsignedAlignedBytes(int numbytes) {
        long val = 0;
        int byteoffset = bitoffset / 8;
        for (int i = 0; i < numbytes; i++) {
            // Bytes are assembled little-endian, so byte i lands at bit i*8.
            long byteval = bytes[offset + byteoffset] & 0xFF; // ensure unsigned
            signbit = (byteval & 0x80) != 0;
            val |= byteval << (i*8);
            byteoffset++;
        }
        // bitoffset moves to the boundary just after the last byte read.
        bitoffset = byteoffset * 8;
        return val;
    }
}
