/*
 * Tests that a binary image serves the words behind its header from the header's start address
 * onward. It checks how the cpu mode shapes each returned value, and that the memory manager picks
 * between images by ASID. Each file is a header followed by code bytes, written by the write
 * helper. The second constructor argument is true only for the big-endian images. The third is
 * true only for the images registered with MemoryManager.
 */
package com.selnerel.trace.dq.util.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads .mem memory images in their plain form (4-byte start address) and their tagged form
 * (magic 0x010000FF, then core, guest, pom, ASID and an 8-byte address).
 */
public class MemorySourceBinaryImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Tag that MemoryManager asks with: core, guest and pom 0xFFFF, here ASID 5. */
    private static final long TAG = MemorySource.makeMemoryTag(0xffff, 0xffff, 0xffff, 5);

    /** lui v0,0x1234 and addiu v0,v0,0x5678, stored little-endian. */
    private static final byte[] LE_CODE = { 0x34, 0x12, 0x02, 0x3c, 0x78, 0x56, 0x42, 0x24 };

    private File write(String name, byte[] header, byte[] data) throws Exception {
        File file = folder.newFile(name);
        // ByteBuffer writes big-endian by default, so every header lands in big-endian order
        // whatever order the data bytes after it use.
        Files.write(file.toPath(), ByteBuffer.allocate(header.length + data.length).put(header).put(data).array());
        return file;
    }

    @Test
    public void plainAndTaggedImagesReadBackTheSameWords() throws Exception {
        byte[] plainHeader = ByteBuffer.allocate(4).putInt(0x80001000).array();
        // 20 bytes: 4 of magic, four 2-byte fields and an 8-byte address; this image's ASID 7
        // differs from TAG's 5, yet the reads below are expected to succeed.
        byte[] taggedHeader = ByteBuffer.allocate(20).putInt(0x010000FF)
                .putShort((short) 0xffff).putShort((short) 0xffff).putShort((short) 0xffff).putShort((short) 7)
                .putLong(0x80001000L).array();

        for (File file : new File[] { write("plain.mem", plainHeader, LE_CODE), write("tagged.mem", taggedHeader, LE_CODE) }) {
            MemorySourceBinaryImage image = new MemorySourceBinaryImage(file.getPath(), false, false);

            // Eight data bytes cover 0x80001000..0x80001007, so 0x80001004 is the last word inside
            // and 0x80000FFC lies just before the start.
            assertTrue(file.getName(), image.addressIsWithinRange(TAG, 0x80001004L));
            assertFalse(file.getName(), image.addressIsWithinRange(TAG, 0x80000ffcL));
            // Bytes 34 12 02 3c read little-endian give 0x3C021234.
            assertEquals(file.getName(), 0x3c021234L, image.fetchTargetMemory(TAG, 0x80001000L, 0));
            assertEquals(file.getName(), 0x24425678L, image.fetchTargetMemory(TAG, 0x80001004L, 0));
        }
    }

    @Test
    public void imagesOfTwoAsidsAtOneAddressAreReadForTheirOwnAsid() throws Exception {
        MemoryManager memory = MemoryManager.getInstance();
        memory.deleteAllMemorySources();
        try {
            // Both images start at 0x80001000; each holds a single data byte equal to its ASID, so
            // the value read back shows which image answered.
            for (int asid = 1; asid <= 2; asid++) {
                byte[] header = ByteBuffer.allocate(20).putInt(0x010000FF)
                        .putShort((short) 0xffff).putShort((short) 0xffff).putShort((short) 0xffff).putShort((short) asid)
                        .putLong(0x80001000L).array();
                File file = write("asid" + asid + ".mem", header, new byte[] { (byte) asid, 0, 0, 0 });
                memory.createTarget(file.getPath(), new MemorySourceBinaryImage(file.getPath(), false, true));
            }

            // The second argument picks the ASID: 1 reads bytes 01 00 00 00 little-endian as 1,
            // and 2 reads the other image.
            assertEquals(1L, memory.fetchTargetMemory(0x80001000L, 1, 0));
            assertEquals(2L, memory.fetchTargetMemory(0x80001000L, 2, 0));
        } finally {
            // MemoryManager is a singleton, so the images are removed even when an assertion
            // fails.
            memory.deleteAllMemorySources();
        }
    }

    @Test
    public void bigEndianMicroMipsHalfwordsComeFirstHalfLowUpToTheLastHalfword() throws Exception {
        // addu16 v0,v1,a0 (0546), addiu v0,v1,100 (3043 0064), jr16 v0 (4582), in target order
        byte[] code = { 0x05, 0x46, 0x30, 0x43, 0x00, 0x64, 0x45, (byte) 0x82 };
        File file = write("be.mem", ByteBuffer.allocate(4).putInt(0x80001000).array(), code);
        MemorySourceBinaryImage image = new MemorySourceBinaryImage(file.getPath(), true, false);

        // In mode 2, the halfword at the address fills the low 16 bits and the next one the high
        // 16 bits: 0546 then 3043 gives 0x30430546.
        assertEquals(0x30430546L, image.fetchTargetMemory(TAG, 0x80001000L, 2));
        assertEquals(0x00643043L, image.fetchTargetMemory(TAG, 0x80001002L, 2));
        // 0x80001006 holds the last halfword, so with nothing after it the high half is 0.
        assertEquals(0x00004582L, image.fetchTargetMemory(TAG, 0x80001006L, 2));

        // 32-bit code (cpu mode 0) is read as whole big-endian words
        File mips32 = write("be32.mem", ByteBuffer.allocate(4).putInt(0x80001000).array(),
                new byte[] { 0x03, (byte) 0xe0, 0x00, 0x08 });
        assertEquals(0x03e00008L, new MemorySourceBinaryImage(mips32.getPath(), true, false).fetchTargetMemory(TAG, 0x80001000L, 0));
    }
}
