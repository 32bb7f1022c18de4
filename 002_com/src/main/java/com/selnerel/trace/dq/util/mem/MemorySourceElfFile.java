package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.elfmanager.ElfDataManager;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.da.DaScript;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Memory source that provides access to the memory of an ELF file.
 */
public class MemorySourceElfFile extends MemorySource {

    /**
     * Both fields hold the same ElfDataManager instance.
     */
    static ElfDataManager elfmgr = ElfDataManager.getInstance();
    static ElfDataManager elfDataMgr = ElfDataManager.getInstance();

    public String filePath = "";

    ArrayList<AddressRange> addrRangeList = null;

    /**
     * Constructor to initialize the engine, ensures the ELF file has been loaded and prepped
     *
     * @param filePath the path of the ELF file
     */

    public MemorySourceElfFile (String filePath){
        this.filePath = filePath;

        // The program is loaded into DaScript only when source info resolution is on.
        if (MipsDequeEngine.resolveSourceInfo) {
            DaScript.getInstance().loadProgram(filePath);
        }

        // A data store is created only when the manager has no symbol database for this path, so a
        // second source for the same file reuses the existing one.
        if(elfDataMgr.getSymbolDataBase(filePath) == null){
            elfDataMgr.createElfDataStore(filePath, 0L);
        }

        // Ranges are read once here. Later changes in the manager are not seen by this source.
        addrRangeList = elfDataMgr.getElfMemoryRanges(filePath);
        isBigEndian = elfDataMgr.isBigEndian(filePath);
    }

    @Override
    public String getMemoryRange() {
        StringBuilder sb = new StringBuilder();
        for (AddressRange addrRange : addrRangeList) {
            long len = addrRange.end - addrRange.begin;
            // Zero-length and 0..0 ranges are left out of this listing only. addressIsWithinRange
            // still checks them.
            if (len == 0 || (addrRange.begin == 0L && addrRange.end == 0L)) continue;
            sb.append(String.format("    Range: 0x%1$016X to 0x%2$016X (%3$,d bytes)\n",addrRange.begin,addrRange.end,addrRange.end-addrRange.begin));
        }

        return sb.toString();
    }

    /**
     * Requests that data is returned from the ELF file for the given address
     * @param tag the memory tag
     * @param address the address to fetch
     */
    @Override
    public ElfMemoryBlock fetchMemory(long tag, long address) throws Exception {
        return elfmgr.getMemBlockByAddressFromElf(filePath, address);
    }


    /**
     * Determines if the given addr is within the range of this memory source
     * and returns true if so
     *
     * @return true if addr is within the range of this memory source
     */
    @Override
    public boolean addressIsWithinRange(long tag, long Addr) {
        boolean isWithinValidRange = false;

        // A null or empty range list means no address is in range.
        if(addrRangeList != null && addrRangeList.size() > 0){
            Iterator<AddressRange> arListIter = addrRangeList.iterator();

            while(arListIter.hasNext()){
                AddressRange ar = arListIter.next();

                // Each range ends just before its end address (start + section size).
                if((Addr >= ar.getBegin()) && (Addr < ar.getEnd()) ){
                    isWithinValidRange = true;
                    break;
                }
            }
        }

        return isWithinValidRange;
    }

}
