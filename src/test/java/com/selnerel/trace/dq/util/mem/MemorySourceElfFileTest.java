package com.selnerel.trace.dq.util.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * Reads the test programs of src/test/resources/elf (linked at 0x80001000) through the memory
 * manager, as the decoder fetches instructions.
 */
public class MemorySourceElfFileTest {

    private final MemoryManager memory = MemoryManager.getInstance();

    private static String resource(String name) throws Exception {
        return new File(MemorySourceElfFileTest.class.getResource("/elf/" + name).toURI()).getPath();
    }

    private void use(String name) throws Exception {
        String path = resource(name);
        memory.createTarget(path, new MemorySourceElfFile(path));
    }

    @After
    public void tearDown() {
        memory.deleteAllMemorySources();
    }

    @Test
    public void instructionWordsAtTheirAddressesFromBigAndLittleEndianElf() throws Exception {
        for (String name : new String[] { "mips32be.elf", "mips32le.elf" }) {
            memory.deleteAllMemorySources();
            use(name);

            assertEquals(name, 0x3c021234L, memory.fetchTargetMemory(0x80001000L, -1, 0));
            assertEquals(name, 0x8c430000L, memory.fetchTargetMemory(0x80001008L, -1, 0));
            assertEquals(name, 0x03e00008L, memory.fetchTargetMemory(0x8000100cL, -1, 0));
            assertEquals(name, 0xcafef00dL, memory.fetchTargetMemory(0x80001020L, -1, 0));
        }
    }

    @Test
    public void addressOutsideEveryRangeIsAMemoryReadFailure() throws Exception {
        use("mips32le.elf");
        MemorySourceElfFile source = memory.getElfMemSource();

        assertTrue(source.addressIsWithinRange(0, 0x80001000L));
        assertFalse(source.addressIsWithinRange(0, 0x90000000L));
        // -1 is what the decoder turns into DQException.MEMORY_READ_ERROR
        assertEquals(-1L, memory.fetchTargetMemory(0x90000000L, -1, 0));
    }

    @Test
    public void microMipsCodeFromElfDecodesAsTheDecoderFetchesIt() throws Exception {
        use("micromips-le.elf");
        DeviceConfiguration r2 = new DeviceConfiguration(false);
        r2.config_AR = 1;

        // beqzc v0,80001016 (40e2 0006) at an address 2 mod 4: first halfword in bits 15..0
        long beqzc = memory.fetchTargetMemory(0x80001006L, -1, 2);
        assertEquals(0x000640e2L, beqzc);
        IInstructionInfo branch = InstructionInfoFactory.makeInstructionInfo(r2, beqzc, 0x80001006L, 2);
        assertTrue(branch.isBranchInstruction());
        assertEquals(0x80001016L, branch.getBranchTargetAddress());
        assertEquals(4, branch.getInstructionLength());

        // lw16 v0,4(v1) (6931), followed by sb (1843 03e8)
        long lw16 = memory.fetchTargetMemory(0x80001010L, -1, 2);
        IInstructionInfo load = InstructionInfoFactory.makeInstructionInfo(r2, lw16, 0x80001010L, 2);
        assertEquals(2, load.getInstructionLength());
        assertEquals(4, load.getDataCycleSize());
    }
}
