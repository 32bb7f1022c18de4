package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MemoryManager {
	/**
	 * Target maps and the ELF-first flag are static and shared, while the address cache and VAT
	 * list belong to the instance.
	 */
	static MemoryManager INSTANCE = new MemoryManager();

	private static HashMap<String, MemorySource> targetMap = new HashMap<String, MemorySource>();
	private static HashMap<String, MemorySource> targetMapElf = new HashMap<String, MemorySource>();
    /**
     * Keyed by address only, so a hit is checked against the memory tag before it is used.
     */
    private HashMap<Long, MemorySource> sourceCache = new HashMap<Long, MemorySource>(); // a hash table of addresses to memory sources
    private static boolean useElfMemoryFirst = false;
    
	private boolean useVat = false;
	private ArrayList<VatEntry> vatList = new ArrayList<VatEntry>();
	
	public static MemoryManager getInstance() {
		return INSTANCE;
	}

	public static void setUseElfMemoryFirst(boolean set) {
		useElfMemoryFirst = set;
	}

	public enum MemoryType{
		mtELF_FILE,
		mtBIN_FILE
	};

	public boolean hasValidMemoryTarget()
	{
		return !targetMap.isEmpty() || !targetMapElf.isEmpty();
	}
	
	/**
	 * Also resets the ELF-first and VAT flags, not just the maps.
	 */
	public void deleteAllMemorySources()
	{
		useElfMemoryFirst = false;
		
		useVat = false;
		
		targetMapElf.clear();
		targetMap.clear();
		sourceCache.clear();
		vatList.clear();
	}

	/*
	Returns true if we know about this target.
	*/
	public boolean hasTarget(String targetName) {
		// Both maps are checked, so a name registered as either kind of source returns true.
		return targetMap.containsKey(targetName) || targetMapElf.containsKey(targetName);
	}

	/*
	Registers a memory source under the given target name, replacing any existing one.
	*/
	public void createTarget(String targetName, MemorySource memSrc) {
		
		// Removing from both maps keeps each name in only one of them, whatever type it had
		// before.
		if (targetMap.containsKey(targetName)){
			targetMap.remove(targetName);
		}

		if (targetMapElf.containsKey(targetName)){
			targetMapElf.remove(targetName);
		}
		
		sourceCache.clear();
		MipsDequeEngine.debug(2,"Adding Memory Source: " + memSrc.getClass().getSimpleName());
		MipsDequeEngine.debug(2,"   Source: " + targetName);
		MipsDequeEngine.debug(2,"   Address Coverage");
		MipsDequeEngine.debug(2,memSrc.getMemoryRange());
		MipsDequeEngine.debug(2,"");
		

		// ELF sources are kept apart so they can be searched first or last.
		if (memSrc instanceof MemorySourceElfFile)
			targetMapElf.put(targetName, memSrc);
		else
			targetMap.put(targetName, memSrc);

	}



	/**
	 * With several ELF sources the one returned depends on HashMap order.
	 */
	public MemorySourceElfFile getElfMemSource()
	{
		if (targetMapElf.size() <= 0) return null;
		
		for (Iterator<String> tarIter = targetMapElf.keySet().iterator(); tarIter.hasNext(); )
		{
			String target = tarIter.next();
			MemorySource ms = targetMapElf.get(target);
			if (ms instanceof MemorySourceElfFile) return (MemorySourceElfFile) ms;
		}
			
		return null;
	}


	/**
	 * Lookup order is cache, then the ELF source if ELF-first is set, then non-ELF targets, then
	 * all ELF targets; null if none covers the address.
	 */
	public MemorySource getMemorySourcebyAddress(long tag, long address) {

		MemorySource memSrc = sourceCache.get(address);
		if (memSrc != null && !memSrc.addressIsWithinRange(tag, address)) memSrc = null;
		boolean gotIt = false;

		if (memSrc != null) return memSrc;

		if (useElfMemoryFirst)
		{
			memSrc = getElfMemSource();
			if (memSrc != null && memSrc.addressIsWithinRange(tag, address))
				gotIt = true;
			else
				memSrc = null;
		}


		if (!gotIt)
		{
			for (Iterator<String> tarIter = targetMap.keySet().iterator(); tarIter.hasNext(); )
			{
				String target = tarIter.next();

				memSrc = targetMap.get(target);

				if (memSrc.addressIsWithinRange(tag, address))
				{
					gotIt = true;
					break;
				}
				// Resetting to null means a full miss leaves memSrc null, which triggers the ELF
				// scan below.
				memSrc = null;
			}
		}
		
		// if we swapped the order of elf memory ranges, need to double-check
		if (memSrc == null)
		{
			for (Iterator<String> ElfMemIter = targetMapElf.keySet().iterator(); ElfMemIter.hasNext(); )
			{
				String target = ElfMemIter.next();

				memSrc = targetMapElf.get(target);

				if (memSrc.addressIsWithinRange(tag, address))
				{
					gotIt = true;
					break;
				}
				memSrc = null;
			}			
		}
		
		if (gotIt)
		{    
			// found mem source containing this address, do some caching and record which source contains this address (for next time we need the same address!)
			sourceCache.put(address, memSrc);

			// The whole cache is dropped past 2000 entries, bounding its size.
			if (sourceCache.size() > 2000)
			{  
				sourceCache.clear();  
			}
		}

		return memSrc;
	}

	
	
	
	/**
	 * Returns -1 when no source covers the address or the fetch fails.
	 */
	public long fetchTargetMemory(long addr, int ASID, int cpuMode) {
		
		long adjAddress = addr;
		
		if (useVat) adjAddress = getVatAdjustedAddress(addr);
		
        int core_id = 0xffff;                  // wildcard matches FPGA core ID
        int guest_id = 0xffff;                  // wildcard matches FPGA guest ID
        int pom = 0xffff;                      // wildcard matches pom
        
        long result = -1;
        

		// Core, guest and pom are wildcards, so ASID 5 gives tag 0xFFFFFFFFFFFF0005.
		long tag = MemorySource.makeMemoryTag(core_id, guest_id, pom,ASID);

		MemorySource ms = getMemorySourcebyAddress( tag, adjAddress);

		if (ms != null) {
			result = ms.fetchTargetMemory( tag, adjAddress, cpuMode);
		}
		
		// In debug mode, allow to get a stack trace for all locations where data retrieval fails.
		if (result == -1 && CmdLineArgs.debugLevel > 2)
			(new Throwable()).printStackTrace();
		
	    return result;
	}

	public void disposeLaunchTarget(String targetName) {

		sourceCache.clear();

		if (targetMap.containsKey(targetName)){
			targetMap.remove(targetName);
		}

		if (targetMapElf.containsKey(targetName)){
			targetMapElf.remove(targetName);
		}
	}

  	/**
  	 * The first entry, in the order added, whose range holds the address wins.
  	 */
  	public long getVatAdjustedAddress(long address) {

		if (useVat) {
		for (VatEntry vat : vatList) {
			if(vat.ar.contains(address)) {
				return address + (vat.offset);
			}
		}
		}
		return address;
	}

	private class VatEntry{
		public AddressRange ar;
		public long offset;

		public VatEntry(AddressRange r, long o) {
			ar = r;
			offset=o;

		}
	}

	/**
	 * Hex is tried first, with or without "0x", and decimal only if that fails, so "100" means
	 * 256.
	 */
	private BigInteger makeBi(String valString) {
		BigInteger bi;
		try {
			bi = new BigInteger(valString.toLowerCase().startsWith("0x") ? valString.substring(2) : valString, 16);
		} catch (NumberFormatException nfe) {
			bi = new BigInteger(valString);
		}

		return bi;
	}

	/**
	 * Format is "start..end:target", e.g. "0x1000..0x1fff:0x8000" stores offset 0x7000, so 0x1004
	 * maps to 0x8004. useVat is set even when parsing fails.
	 */
	public void addVatEntry(String entry) throws Exception {
		useVat = true;
		String[] parts = entry.toLowerCase().split(":");
		if(parts.length != 2) {
			throw new Exception("Cannot parse VAT entry: " + entry);
		}

		String[] range = parts[0].split("\\.\\.");
		if(range.length != 2) {
			throw new Exception("Cannot parse VAT range: " + entry);
		}

		try {
			BigInteger startAddr = makeBi(range[0]);
			BigInteger endAddr = makeBi(range[1]);
			BigInteger offset = makeBi(parts[1]);

			vatList.add(new VatEntry(new AddressRange(startAddr.longValue(), endAddr.longValue()),  offset.subtract(startAddr).longValue()));
		}catch(Exception e){
			// The cause is dropped; only the entry text is reported.
			throw new Exception("Cannot parse VAT entry: " + entry);
		}
	}

}
