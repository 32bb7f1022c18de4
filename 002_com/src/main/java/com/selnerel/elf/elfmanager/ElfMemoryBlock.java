package com.selnerel.elf.elfmanager;

/**
 * A block of target memory: its start address and its bytes. Memory sources return one block per
 * fetch and MemorySource caches it by its start address.
 */
public class ElfMemoryBlock {

	/**
	 * Address of data[0].
	 */
	public long blockStart;

	/**
	 * The bytes of the block, in the order the memory source fills them.
	 */
	public byte[] data;

}
