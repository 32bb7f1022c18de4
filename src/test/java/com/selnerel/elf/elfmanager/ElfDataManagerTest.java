/*
 * Loads two ELF builds of one MIPS32 program through the ElfDataManager singleton and checks
 * symbols, load ranges and the words inside each block. It does so for both byte orders, with and
 * without a load offset, and for a file that is not ELF. Stores are kept per path in the shared
 * singleton, so a test that changes a path's load offset restores it. Blocks are looked up by
 * address, and words are read from their data with the file's byte order.
 */
package com.selnerel.elf.elfmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnerel.elf.core.ByteUtils;

import java.io.File;

import org.junit.Test;

/**
 * Reads the MIPS32 test program (src/test/resources/elf/mips32.s, linked at 0x80001000) from its
 * big- and little-endian ELF files.
 */
public class ElfDataManagerTest {

    /**
     * Singleton, so stores created by one test remain for the others.
     */
    private final ElfDataManager manager = ElfDataManager.getInstance();

    private static String resource(String name) throws Exception {
        return new File(ElfDataManagerTest.class.getResource("/elf/" + name).toURI()).getPath();
    }

    /** The word at addr in the block of the file at path, read as MemorySource reads an ELF block. */
    private long word(String path, ElfMemoryBlock block, long addr) {
        // The offset in the block is addr - blockStart, e.g. 0x80001004 - 0x80001000 = 4; the
        // little-endian flag is the inverse of the file's big-endian flag.
        return ByteUtils.toU32Long(block.data, (int) (addr - block.blockStart), !manager.isBigEndian(path));
    }

    @Test
    public void instructionWordsAndLoadRangesFromBigAndLittleEndianElf() throws Exception {
        // Both files must give the same words, because word() undoes the byte order.
        for (String name : new String[] { "mips32be.elf", "mips32le.elf" }) {
            String path = resource(name);
            manager.createElfDataStore(path, 0L);

            assertNotNull(name, manager.getSymbolDataBase(path));
            // Two ranges, text then data; each end is excluded, as 0x80001020 falls in the data
            // block.
            assertEquals(name, "[0x80001000..0x80001020, 0x80001020..0x80001030]",
                    manager.getElfMemoryRanges(path).toString());

            // An address inside text returns the whole block, which starts at 0x80001000.
            ElfMemoryBlock text = manager.getMemBlockByAddressFromElf(path, 0x80001004L);
            assertEquals(name, 0x80001000L, text.blockStart);
            assertEquals(name, 0x3c021234L, word(path, text, 0x80001000L));
            assertEquals(name, 0x24425678L, word(path, text, 0x80001004L));
            assertEquals(name, 0x8c430000L, word(path, text, 0x80001008L));
            assertEquals(name, 0x03e00008L, word(path, text, 0x8000100cL));

            ElfMemoryBlock data = manager.getMemBlockByAddressFromElf(path, 0x80001020L);
            assertEquals(name, 0xcafef00dL, word(path, data, 0x80001020L));
        }
    }

    @Test
    public void addressOutsideEveryRangeGivesNoBlock() throws Exception {
        String path = resource("mips32le.elf");
        manager.createElfDataStore(path, 0L);

        // 0x80000ffc lies just below the first range and 0x80001030 at the end of the last.
        assertNull(manager.getMemBlockByAddressFromElf(path, 0x80000ffcL));
        assertNull(manager.getMemBlockByAddressFromElf(path, 0x80001030L));
    }

    @Test
    public void loadOffsetMovesRangesAndBlocks() throws Exception {
        String path = resource("mips32be.elf");
        // Offset 0x10000 moves every range and block start, e.g. 0x80001000 + 0x10000 =
        // 0x80011000.
        manager.createElfDataStore(path, 0x10000L);
        try {
            assertEquals("[0x80011000..0x80011020, 0x80011020..0x80011030]",
                    manager.getElfMemoryRanges(path).toString());
            ElfMemoryBlock text = manager.getMemBlockByAddressFromElf(path, 0x80011004L);
            assertEquals(0x80011000L, text.blockStart);
            assertEquals(0x24425678L, word(path, text, 0x80011004L));
        } finally {
            // Restored in finally so the other tests find this path at offset 0.
            manager.createElfDataStore(path, 0L);
        }
    }

    @Test
    public void fileThatIsNotElfLeavesNoStore() throws Exception {
        // The assembly source is not ELF, so it yields no symbols, no ranges and no blocks.
        String path = resource("mips32.s");
        manager.createElfDataStore(path, 0L);

        assertNull(manager.getSymbolDataBase(path));
        assertTrue(manager.getElfMemoryRanges(path).isEmpty());
        assertNull(manager.getMemBlockByAddressFromElf(path, 0x80001000L));
    }
}
