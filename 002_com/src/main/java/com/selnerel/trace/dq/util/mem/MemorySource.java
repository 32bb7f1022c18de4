package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.ByteUtils;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;

import java.util.HashMap;
import java.util.Iterator;

/** A source of target memory; fetched blocks are cached per memory tag.
 *
 */

public abstract class MemorySource {

    /**
     * Maps a memory tag to a map of block start address to that block's bytes.
     */
    @SuppressWarnings("serial")
	class TaggedCache extends HashMap<Long,HashMap<Long, byte[]>> {}

    TaggedCache cache = new TaggedCache();

    public boolean isBigEndian = false;
    public boolean cacheByBlock = true;

    /**
     * Returns the memory range covered by the memory source
     *  @return the string representation of the memory range
     */
    public abstract String getMemoryRange();

    /**
     * Determines if the address provided resides within the memory range this
     * source will return for.
     * @param tag the memory tag
     * @param address the address
     * @return true if within range false otherwise
     */
    public abstract boolean addressIsWithinRange(long tag, long address);

    /**
     * This static method generates a 64 bit memory tag used to identify a memory space.
     * @param core_id The core id of the memory being targetted.
     * @param guest_id The guest id of the memory being targetted.
     * @param pom The pom id of the memory being targetted.
     * @param asid The asid id of the memory being targetted.
     * @return The resulting memory tag.
     */
    public static long makeMemoryTag (int core_id, int guest_id, int pom, int asid) {
        // Layout is core in bits 63..48, guest in 47..32, pom in 31..16 and asid in 15..0. Only
        // asid is masked, so a larger core, guest or pom spills into the neighbouring field.
        // (1,2,3,4) gives 0x0001000200030004.
        return (((long)core_id) << 48) + (((long)guest_id) << 32) + (((long)pom) << 16) | (asid & 0xffff);
    }


    /**
     * Implementor should implement this method to fetch the memory
     *
     * @param tag the memory tag
     * @param address the address to fetch
     * @return the memory block containing the address, or null
     * @throws Exception if the memory cannot be read
     */
    protected abstract ElfMemoryBlock fetchMemory (long tag, long address) throws Exception;

    /**
     * Will flush the cache.
     */
    public void clearCache () {
        cache.clear();
    }
    // Debug routine to print out the contents for a byte block
    private void dumpBlock (long addr, byte[] mem) {
        // Trailing bytes beyond a multiple of four are not printed.
        long word = mem.length/4;
        for (long i=0; i<word; i++) {
            long val = ByteUtils.toU32Long(mem, (int)i*4, !isBigEndian);
            System.out.println(Long.toHexString(addr+i*4).toUpperCase() + ": " +  Long.toHexString(val).toUpperCase());
        }
    }

    /**
     * Add a memory block to the cache
     * @param tag the memory tag
     * @param addr the address of the block
     * @param mem the block memory
     */
    public void cacheStore2 (long tag, long addr, byte[] mem) {
        // The per-tag map is created on first store. A block with the same start address replaces
        // the earlier one.
        HashMap<Long,byte[]> memMap = (HashMap<Long,byte[]>) cache.get(tag);

        if (memMap == null) {
            memMap = new HashMap<Long,byte[]>();
            cache.put(tag, memMap);
        }

        memMap.put(addr, mem);
    }

    /**
     * Retrieve a value from the cache
     *
     * @param tag the memory tag
     * @param address the address of the value
     * @param cpuMode the cpu mode
     * @return the value as a long, or -1 if not cached
     */
    public long cacheFetch2 (long tag, long address, int cpuMode) {
        HashMap<Long,byte[]> memMap = (HashMap<Long,byte[]>) cache.get(tag);
        if (memMap != null) {
            // Every cached block for the tag is scanned, and the first block containing the
            // address wins. If blocks overlap, HashMap order decides which one answers.
            Iterator<Long> it = memMap.keySet().iterator();
            while (it.hasNext()) {
                long blockStart = it.next().longValue();
                byte[] mem_block = memMap.get(blockStart);
                long result = extractWordFromBlock (address, cpuMode, blockStart, mem_block);
                if (result != -1) return result;
            }
        }

        return -1;
    }

    /**
     * Extract a 32bit value from the block
     *
     * @param address the address of the value
     * @param cpuMode the cpu mode
     * @param blockStart the start address of the block
     * @param mem_block the block memory
     * @return the value, or -1 if the address is not within the block
     */
    private long extractWordFromBlock(long address, int cpuMode, long blockStart, byte[] mem_block) {
        // See if we can read a 32bit value or if we can only read a 16 bit value because
        // our address is not aligned on a 32bit boundary
        int fetchSize = 4;
        // An address at 2 mod 4 needs only a 2-byte window, so a halfword in the last two bytes of
        // a block still counts as inside it.
        if (address % 4 == 2) fetchSize = 2;  // MIPS half word alignment

        // Last address a fetch may start at. For a 16-byte block at 0x1000 this is 0x100C, or
        // 0x100E for a halfword-aligned address.
        long blockEnd = blockStart+mem_block.length-fetchSize;

        if (blockStart <= address && address <= blockEnd) {
            long offset = address-blockStart;

            long val  = ByteUtils.toU32Long(mem_block, (int) offset, !isBigEndian);

            // For big-endian sources, halves are swapped only when cpuMode is 1, 2 or 4.
            if (this.isBigEndian && (   (cpuMode == 1)
                                     || (cpuMode == 2)
                                     || (cpuMode == 4) )) {
                val = endianSwap (val);
            }

            return val;
        }

        // no match
        return -1;
    }


    /**
     * Swap the two 16 bit halves of a 32 bit value
     * @param val the value
     * @return the new swapped value
     */
    protected long endianSwap (long val) {
        // 0x12345678 becomes 0x56781234.
        long mshw = (val >>> 16) &  0xffffL;
        long lshw = val &  0xffffL;
        return (lshw<<16) | mshw;
    }

    /**
     * If there is an error return -1.
     *
     * Looks in the cache first, otherwise fetches the block and caches it.
     *
     * @param tag the long tag
     * @param address address point to fetch
     * @param cpuMode the cpu mode
     * @return -1 if fail value if found
     */
    public long fetchTargetMemory (long tag, long address, int cpuMode) {
        long value = this.cacheFetch2(tag, address, cpuMode);
        // A cache miss fetches the whole block and caches it, even when it is empty. A null block
        // or any exception leaves the result at -1.
        if (value == -1) {
            ElfMemoryBlock memBlock;
            try {
                memBlock = fetchMemory(tag, address);
                if (memBlock != null) {
                    cacheStore2(tag, memBlock.blockStart, memBlock.data);
                    if ( memBlock.data.length == 0 ) {
                        value = -1;
                    } else {
                        value = extractWordFromBlock (address, cpuMode, memBlock.blockStart, memBlock.data);
                    }
                }
            } catch (Exception e) {
                value = -1;
            }
        }
        return value;
    }
}
