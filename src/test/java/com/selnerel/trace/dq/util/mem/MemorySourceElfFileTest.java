/*
 * Tests that ELF programs registered with the shared memory manager give instruction words by
 * address. Values are given in numeric form whatever the file's byte order. In mode 2, each value
 * is a halfword pair with the first halfword low. Addresses outside the ELF give -1.
 */
package com.selnerel.trace.dq.util.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * Reads the test programs of src/test/resources/elf (linked at 0x80001000) through the memory
 * manager, as the decoder fetches instructions.
 */
public class MemorySourceElfFileTest {

    /**
     * Singleton; every source added here is removed in tearDown.
     */
    private final MemoryManager memory = MemoryManager.getInstance();

    private static String resource(String name) throws Exception {
        return new File(MemorySourceElfFileTest.class.getResource("/elf/" + name).toURI()).getPath();
    }

    private void use(String name) throws Exception {
        String path = resource(name);
        // The ELF source is registered under its own file path.
        memory.createTarget(path, new MemorySourceElfFile(path));
    }

    @After
    public void tearDown() {
        memory.deleteAllMemorySources();
    }

    @Test
    public void instructionWordsAtTheirAddressesFromBigAndLittleEndianElf() throws Exception {
        for (String name : new String[] { "mips32be.elf", "mips32le.elf" }) {
            // Cleared on each pass so the big-endian ELF's source cannot answer for the
            // little-endian one.
            memory.deleteAllMemorySources();
            use(name);

            // Both files must give the same numbers, so the file's byte order must not show in the
            // result.
            assertEquals(name, 0x3c021234L, memory.fetchTargetMemory(0x80001000L, -1, 0));
            assertEquals(name, 0x8c430000L, memory.fetchTargetMemory(0x80001008L, -1, 0));
            assertEquals(name, 0x03e00008L, memory.fetchTargetMemory(0x8000100cL, -1, 0));
            assertEquals(name, 0xcafef00dL, memory.fetchTargetMemory(0x80001020L, -1, 0));
        }
    }

    @Test
    public void microMipsInstructionFromBigEndianElfHasItsFirstHalfwordLow() throws Exception {
        use("micromipsbe.elf");

        // move (0c62) then lui (41a2 1234) at a halfword address
        assertEquals(0x41a20c62L, memory.fetchTargetMemory(0x80001000L, -1, 2));
        // One halfword later, 41a2 becomes the low half and 1234 the high half.
        assertEquals(0x123441a2L, memory.fetchTargetMemory(0x80001002L, -1, 2));
    }

    @Test
    public void addressOutsideEveryRangeIsAMemoryReadFailure() throws Exception {
        use("mips32le.elf");
        // The source registered by use, queried directly for its address range.
        MemorySourceElfFile source = memory.getElfMemSource();

        assertTrue(source.addressIsWithinRange(0, 0x80001000L));
        assertFalse(source.addressIsWithinRange(0, 0x90000000L));
        // -1 is what the decoder turns into DQException.MEMORY_READ_ERROR
        assertEquals(-1L, memory.fetchTargetMemory(0x90000000L, -1, 0));
    }
}
