package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.ByteUtils;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;

import java.util.HashMap;
import java.util.Iterator;

public abstract class MemorySource {

	/**
	 * tag -> block start address -> block bytes.
	 */
	class TaggedCache extends HashMap<Long, HashMap<Long, byte[]>> { /* tag -> (addr -> mem) */ }

	/**
	 * Each source has its own cache; clearCache drops only this one.
	 */
	TaggedCache cache = new TaggedCache();  // cache is owned by each object
	public boolean isBigEndian = false;
    public boolean cacheByBlock = true;

	abstract public boolean addressIsWithinRange(long tag, long address);
	abstract protected ElfMemoryBlock fetchMemory(long tag, long address) throws Exception; 
	abstract public String getMemoryRange();
	
	public void clearCache() {
		cache.clear();
	}

	private void dumpBlock( long addr, byte[] mem ) {
		long word = mem.length /4 ;
		for(long i = 0; i < word; ++i) {
			long val = ByteUtils.toU32Long(mem, (int)i*4, !isBigEndian);
			System.out.println( Long.toHexString(addr + i * 4).toUpperCase() + ": " + Long.toHexString(val).toUpperCase());
		}
	}

	/*
	This cache store the block of memory as in the elf. For example,
	if the elf starts at 0x40000004 and ends at 0x4000004C, then
	there is only 1 block which starts at 0x40000004 and has 0x48 bytes
	*/
	public void cacheStore2(long tag, long addr, byte[] mem) {
		
		HashMap<Long,byte[]> memMap = cache.get(tag);
		if (memMap == null){
			memMap = new HashMap<Long,byte[]>();
			cache.put(tag, memMap);
		}

		memMap.put(addr, mem);
	}

	/**
	 * Tags must match exactly here; the first block in HashMap order that covers the address wins,
	 * and -1 means a miss.
	 */
	public long cacheFetch2(long tag, long address, int cpuMode) {

		HashMap<Long,byte[]> memMap = cache.get(tag);
		long blockStart;

		if (memMap != null){
			Iterator<Long> it = memMap.keySet().iterator();
			while(it.hasNext()) {
				blockStart = it.next();

				byte[] mem_block = memMap.get(blockStart);
				
				long result = extractWordFromBlock(address, cpuMode, blockStart, mem_block);
				
				if (result != -1)				
					return result;
			
			}
		}

		return -1;
	}

	private long extractWordFromBlock(long address, int cpuMode, long blockStart, byte[] mem_block) {
		int fetchSize = 4;
		
		if (address % 4 == 2) fetchSize = 2;  // accommodate reading uncompressed instruction (32-bit) which might fall on 16-bit boundary, but actually are unaligned		

		// Highest accepted address, e.g. a 0x2000-byte block at 0x1000 accepts up to 0x2FFC, or
		// 0x2FFE for addresses ending in 2 modulo 4.
		long blockEnd = blockStart + mem_block.length - fetchSize;

		if (blockStart <= address && address <= blockEnd) {
			long offset = address  - blockStart;
			long val = ByteUtils.toU32Long(mem_block, (int)offset, !isBigEndian);				
			// For big-endian MIPS16 or compressed code the half-words are swapped, e.g. 0x12345678
			// becomes 0x56781234.
			if (isBigEndian && (cpuMode == 1 || cpuMode == 2) /* MIPS 16 or Compressed */ )  val = endianSwap(val);
			return val;
		}			

		return -1;			
		
	}
	
	protected long endianSwap (long val)
	{
		long mshw = (val >>> 16) & 0xFFFF;   // get the most significant half-word		
		long lshw = val & 0xFFFF;            // get the least significant half-word
		
		return (lshw << 16) | mshw;			
	}

	
	/**
	 * A cache miss loads the block, stores it even when empty, and then extracts the word; any
	 * exception gives -1.
	 */
	public long fetchTargetMemory(long tag, long Address, int cpuMode) {

		long value = cacheFetch2(tag, Address, cpuMode);

		if (value == -1) {

			try {
				ElfMemoryBlock memBlock = fetchMemory( tag, Address);

				if (memBlock != null) {
					// The whole block is stored by its start address, so later addresses in it hit
					// the cache.
					cacheStore2( tag, memBlock.blockStart, memBlock.data);
					
						if (memBlock.data.length != 0)
							value = extractWordFromBlock( Address, cpuMode, memBlock.blockStart , memBlock.data);						
					
				}
			} catch (Exception e) {
				value = -1;
			}
		}

		return value;
	}
	
	
	/**
	 * Only asid is masked; the other fields must fit in 16 bits or they carry into the next field.
	 */
	public static long makeMemoryTag(int core_id, int guest_id, int pom, int asid)
	{
		// 64-bit tag made of four 16-bit fields:
		// bits 63..48 = Core ID
		// bits 47..32 = Guest ID
		// bits 31..16 = Point Of Management ID
		// bits 15..0  = ASID
		// 0xffff in a field acts as a wildcard
		
		return (((long)core_id << 48) + ((long)guest_id << 32) + ((long)pom << 16)) | (asid & 0xFFFF);

	}	

}
