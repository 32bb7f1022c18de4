package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide singleton. The target maps and the ELF-first flag are static, so every caller
 * shares one set of memory sources.
 */
public class MemoryManager {
    static MemoryManager                     INSTANCE      = new MemoryManager ();

    /**
     * ELF sources go in targetMapElf and all other sources go in targetMap. createTarget removes a
     * name from both maps before adding it, so a name lives in only one of them.
     */
    private static HashMap<String, MemorySource> targetMap    = new HashMap<String, MemorySource> ();
    private static HashMap<String, MemorySource> targetMapElf = new HashMap<String, MemorySource> ();
    /**
     * Maps an address to the source that matched it. The key is the address alone, so a hit
     * is checked against the memory tag before it is used.
     */
    private HashMap<Long, MemorySource>  sourceCache = new HashMap<Long, MemorySource>();
    private static boolean useElfMemoryFirst = false;

    // Virtual Address Table (VAT)
    private boolean useVat = false;

    private ArrayList<VatEntry> vatList = new ArrayList<VatEntry>();


    /**
     *  Get the current instance of Memory Manager
     */
    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    public static void setUseElfMemoryFirst (boolean set) {
        useElfMemoryFirst = set;
    }

    public enum MemoryType {
        mtELF_FILE,
        mtBIN_FILE,
    }

    /**
     * True if at least one source of either kind is registered.
     */
    public boolean hasValidMemoryTarget() {
        return (!((targetMap.isEmpty()) && (targetMapElf.isEmpty())));
    }

    /**
     * Delete all the memory sources that are assigned
     */
    public void deleteAllMemorySources () {
        // Resets the flags and empties the lookup cache along with the maps, so no cached address
        // still points at a removed source.
        useElfMemoryFirst = false;
        useVat = false;
        targetMapElf.clear();
        targetMap.clear();
        sourceCache.clear();
        vatList.clear();
    }


    /**
     * Checks to see if the Memory Target Exists by name
     * @param targetName the name of the target
     * @return true if exists
     */
    public boolean hasTarget(String targetName) {
        // Both maps are checked, so a name registered as either kind of source reports true.
        return (targetMap.containsKey(targetName) || targetMapElf.containsKey(targetName));
    }

    /**
     * Add a Memory Target given its name and memSrc
     * @param targetName a name to id the target
     * @param memSrc the memory source
     */
    public void createTarget(String targetName, MemorySource memSrc) {
        // Removing from both maps first means re-adding a name as the other kind leaves no stale
        // entry behind.
        if(targetMap.containsKey(targetName)){
            targetMap.remove(targetName);
        }

        if(targetMapElf.containsKey(targetName)){
            targetMapElf.remove(targetName);
        }
        MipsDequeEngine.debug(2 , "Adding Memory Source: " + memSrc.getClass().getSimpleName());
        MipsDequeEngine.debug(2 , "   Source: " + targetName);
        MipsDequeEngine.debug(2 , "   Address Coverage");
        MipsDequeEngine.debug(2 , memSrc.getMemoryRange());
        MipsDequeEngine.debug(2 , "");
        if(memSrc instanceof MemorySourceElfFile){
            targetMapElf.put(targetName, memSrc);
        }else {
            targetMap.put(targetName, memSrc);
        }
        sourceCache.clear();
    }


    /**
     * Gets the Elf file associated with fetching target memory from
     * @return the elf file
     */
    public MemorySourceElfFile getElfMemSource() {
        // Returns whichever ELF source the HashMap yields first. With several ELF sources, which
        // one is returned is unspecified.
        if (targetMapElf.size() <= 0) return null;

        String target = "";
        MemorySource ms;
        for(Iterator<String> tarIter = targetMapElf.keySet().iterator() ;tarIter.hasNext();){
            target = tarIter.next();
            ms = targetMapElf.get(target);
            if (ms instanceof MemorySourceElfFile) {
                return (MemorySourceElfFile) ms;
            }
        }
        return null;
    }



    /**
     * Search order is: address cache, then the first ELF source if useElfMemoryFirst is set, then
     * all non-ELF sources, then all ELF sources. mustBeElf only filters the result, so a non-ELF
     * match yields null even if an ELF source also covers the address.
     */
    public MemorySource getMemorySourcebyAddress (long tag, long address, boolean mustBeElf) {
        MemorySource memSrc = sourceCache.get(address);
        if (memSrc != null && !memSrc.addressIsWithinRange(tag, address)) memSrc = null;
        boolean gotIt = false;

        if (memSrc != null) { // cache hit
            if (mustBeElf) {
                if (memSrc instanceof MemorySourceElfFile) return memSrc;
                else return null;
            }else return memSrc;
        }

        // Now check the Elf File to see if it has the address
        if (useElfMemoryFirst) {
            memSrc = this.getElfMemSource();
            if (memSrc != null) {
                if (memSrc.addressIsWithinRange(tag, address)) gotIt = true;
            }
        }

        if (!gotIt) { // in this case we haven't matched the Elf Source, so lets check all other sources
            String target = "";
            for(Iterator<String> tarIter = targetMap.keySet().iterator() ;tarIter.hasNext();){
                target = tarIter.next();
                memSrc = targetMap.get(target);
                if (memSrc.addressIsWithinRange(tag, address)) { gotIt = true; break; }
                else { memSrc = null; }
            }
        }

        if (!gotIt) {  // in this case we haven't matched any source yet, so check all Elf Sources
            String target = "";
            for(Iterator<String> ElfMemIter = targetMapElf.keySet().iterator() ;ElfMemIter.hasNext();){
                target = ElfMemIter.next();
                memSrc = targetMapElf.get(target);
                if (memSrc.addressIsWithinRange(tag, address)) { gotIt = true; break; }
                else { memSrc = null; }
            }
        }

        if (gotIt) {
            // The cache is emptied all at once when it passes 2000 entries, which keeps its size
            // bounded.
            sourceCache.put(address,memSrc);
            if (sourceCache.size() > 2000) sourceCache.clear();
        }

        if (mustBeElf) {
            if (memSrc instanceof MemorySourceElfFile) return memSrc;
            else return null;
        }else return memSrc;
    }


    /**
     *  Given an address fetch the target memory. If not
     *  found return -1.
     * @param addr the address to fetch
     * @param ASID the address space id
     * @param cpuMode the cpu mode
     *
     * @return the fetched value or -1
     */
    public long fetchTargetMemory(long addr, int ASID, int cpuMode) {
        // Core, guest and pom are fixed at 0xffff, so only the ASID varies. For ASID 5 the tag is
        // 0xFFFFFFFFFFFF0005.
        int core_id = 0xffff;
        int guest_id = 0xffff;
        int pom = 0xffff;

        // Fetched values are unsigned 32-bit, so -1 can only mean not found.
        long result = -1;
        long adjAddress = addr;
        // Translation happens before tagging and lookup, so sources see the adjusted address.
        if (useVat) adjAddress = getVatAdjustedAddress(addr);

        long tag = MemorySource.makeMemoryTag(core_id, guest_id, pom, ASID);

        MemorySource ms = getMemorySourcebyAddress(tag, adjAddress, false);

        if (ms != null) result = ms.fetchTargetMemory(tag, adjAddress, cpuMode);

        if (result == -1) {
            if (CmdLineArgs.debugLevel > 2) new Throwable().printStackTrace();
        }

        return result;
    }

    /**
     * Removes the Launch Target given its name from the list
     * @param targetName the name of the target
     */
    public void disposeLaunchTarget(String targetName) {
        sourceCache.clear();
        if(targetMap.containsKey(targetName)){
            targetMap.remove(targetName);
        }

        if(targetMapElf.containsKey(targetName)){
            targetMapElf.remove(targetName);
        }
    }


    /**
     * Virtual Address Table (VAT) related methods and data structures
     */

    private class VatEntry {
        /**
         * ar is the range as seen by the processor, and offset is added to an address inside it.
         */
        public AddressRange ar;
        public long offset;

        public VatEntry (AddressRange r, long o)  {
            ar = r;
            offset = o;
        }
    }

    /**
     * Given an address return the VAT adjusted address
     *
     *  Some Microprocessors have different Virtual addresses for the same physical addresses.
     *  Each VAT entry gives the address range as seen by the processor and the offset
     *  that has to be added to such an address to get the physical address.
     *
     * @param address the address as seen by the processor
     * @return the adjusted address, or the address itself if no entry covers it
     */
    public long getVatAdjustedAddress (long address) {
        // The first entry covering the address wins, in the order entries were added.
        if (useVat) {
            for (VatEntry vat : vatList) {
                if (vat.ar.contains(address)) {
                    return address + vat.offset;
                }
            }
        }

        return address;
    }

    // make a big int from a string
    private BigInteger makeBi (String v) {
        try {
            // A string of digits is always read as hex, with or without 0x, so "100" means 0x100.
            return new BigInteger (v.toLowerCase().startsWith("0x")?v.substring(2):v,16);
        }
        catch (NumberFormatException e) {
            return new BigInteger (v);
        }
    }

    /**
     * Add a Virtual Address Translation to the VAT
     * @param entry the entry in the form start..end:target
     * @throws Exception if the entry cannot be parsed
     */
    public void addVatEntry (String entry) throws Exception {
        // VAT is switched on before parsing, so a malformed entry still enables it. Lookups then
        // pass addresses through unchanged unless another entry covers them.
        useVat = true;
        // The entry must contain exactly one colon, separating the range from the target.
        String[] parts = entry.toLowerCase().split(":");
        if (parts.length != 2) {
            throw new Exception ("Cannot parse VAT entry: " + entry);
        }

        String[] range = parts[0].split("\\.\\.");
        if (range.length != 2) {
            throw new Exception ("Cannot parse VAT range: " + entry);
        }

        try {
            BigInteger startAddr = makeBi(range[0]);
            BigInteger endAddr = makeBi(range[1]);
            BigInteger bi = makeBi(parts[1]);
            // Offset is target minus start. "0x80000000..0x9fffffff:0x0" gives offset -0x80000000,
            // so 0x80001000 maps to 0x1000. longValue keeps only the low 64 bits.
            vatList.add(new VatEntry(new AddressRange(startAddr.longValue(), endAddr.longValue()), bi.subtract(startAddr).longValue()));
        }
        catch (Exception e) {
            // Any parse failure is rethrown as the same message carrying the entry text; the cause
            // is not kept.
            throw new Exception ("Cannot parse VAT entry: " + entry);
        }
    }

}
