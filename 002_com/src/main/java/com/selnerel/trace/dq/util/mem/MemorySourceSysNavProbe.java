package com.selnerel.trace.dq.util.mem;

import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;

/**
 * Memory source that reads target memory live through an HDI probe device.
 */
public class MemorySourceSysNavProbe extends MemorySource {

    private static final int BLOCK_SIZE = 256;

    private IMipsDevice dev;

    public MemorySourceSysNavProbe(IMipsDevice dev, boolean isBigEndian) {
        this.dev = dev;
        this.isBigEndian = isBigEndian;
    }

    @Override
    public String getMemoryRange() {
        return "    Range: any address the target reads through the probe\n";
    }

    /**
     * The live target answers for every address; one it cannot read fails in fetchMemory.
     */
    @Override
    public boolean addressIsWithinRange(long tag, long address) {
        return true;
    }

    /**
     * Reads from the word holding the address up to the next 256-byte boundary, so one read never
     * crosses a page.
     */
    @Override
    protected ElfMemoryBlock fetchMemory(long tag, long address) throws Exception {
        long blockStart = address & ~3L;
        int length = BLOCK_SIZE - (int) (blockStart & (BLOCK_SIZE - 1));

        IAddress addr = dev.newAddress();
        addr.setOverrideAsid(false);
        addr.setAsid(0);
        addr.setOffset(blockStart);
        addr.setSpace(IAddress.Space.HDI_SPACE_ANY);
        addr.setType(IAddress.Type.HDI_VIRTUAL_ADDR);

        ElfMemoryBlock block = new ElfMemoryBlock();
        block.blockStart = blockStart;
        block.data = new byte[length];
        dev.readMemory(addr, length, IMipsDevice.AccessSize.HDI_SIZE_32, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
                IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, block.data, 0);
        return block;
    }
}
