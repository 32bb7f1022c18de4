/*
 * Serves target memory from text lines. add parses each line into memmap, keyed by a BigInteger
 * address, with each word at the next 4-byte address. addressIsWithinRange matches only stored
 * addresses, and fetchMemory turns such an address into a one-word block that the base class
 * caches and decodes.
 */
package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.elfmanager.ElfMemoryBlock;
import com.selnerel.trace.dq.core.BigIntegerFactory;

import java.math.BigInteger;
import java.util.HashMap;

public class MemorySourceCmdLine extends MemorySource {

    HashMap<BigInteger, Long> memmap = new java.util.HashMap<BigInteger, Long> ();

    private static final BigInteger BI4 = new BigInteger("4");

    public MemorySourceCmdLine () {
        this.cacheByBlock = false; // dont cache the entire block
    }

    /**
     * Add a String of the format 0x00000004 : 0x12345678 : 0x98765432 to the map,
     * storing the opcodes at consecutive word addresses and replacing identical addresses
     *
     * @param line the string line
     */
    public void add (String line) {
        // Colons with any surrounding whitespace separate the fields, so "0x10 : 0x1 : 0x2" stores
        // 0x1 at 0x10 and 0x2 at 0x14; a line without a colon stores nothing.
        String[] parts = line.toLowerCase().trim().split("\\s*:\\s*");

        String tmp = parts[0].startsWith("0x")?parts[0].substring(2):parts[0];
        BigInteger address = new BigInteger(tmp, 16);

        for (int i=1; i<parts.length; i++) {
            tmp = parts[i].startsWith("0x")?parts[i].substring(2):parts[i];
            final Long opcode = Long.parseLong(tmp, 16);

            memmap.put(address, opcode);
            address = address.add(BI4);
        }
    }

    @Override
    public boolean addressIsWithinRange(long tag, long address) {
        BigInteger biAddr = BigIntegerFactory.makeBigInteger(address);
        // Only exact word addresses that were added match, so 0x12 misses even when 0x10 is
        // stored.
        return this.memmap.containsKey(biAddr);
    }

    @Override
    protected ElfMemoryBlock fetchMemory (long tag, long addr) throws Exception {
        BigInteger address = BigIntegerFactory.makeBigInteger(addr);
        if (memmap.containsKey(address)){
            ElfMemoryBlock b = new ElfMemoryBlock ();
            b.blockStart = addr;
            long opcode = memmap.get(address).longValue();
            // Bytes are laid out least significant first, so opcode 0x12345678 becomes {0x78,
            // 0x56, 0x34, 0x12}.
            b.data = new byte[4];
            b.data[3] = (byte) ((opcode >> 24) & 0xff);
            b.data[2] = (byte) ((opcode >> 16) & 0xff);
            b.data[1] = (byte) ((opcode >> 8) & 0xff);
            b.data[0] = (byte) ((opcode >> 0) & 0xff);
            return b;
        } else
            return null;

    }

    @Override
    public String getMemoryRange() {
        // min starts at the largest 64-bit value so the first key replaces it; an empty map
        // reports 0xFFFFFFFFFFFFFFFF..0x0.
        BigInteger min = new BigInteger("FFFFFFFFFFFFFFFF", 16);
        BigInteger max = BigInteger.ZERO;
        for (BigInteger addr : memmap.keySet()) {
            if (addr.compareTo(min) < 0) {
                min = addr;
            }
            if (addr.compareTo(max)>0) {
                max = addr;
            }
        }
        return  ("0x"+min.toString(16).toUpperCase() + ".." + "0x"+max.toString(16).toUpperCase());
    }

}
