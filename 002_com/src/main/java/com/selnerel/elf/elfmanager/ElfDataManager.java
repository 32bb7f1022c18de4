package com.selnerel.elf.elfmanager;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.elfmanager.elfparse.elf.Elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide store of parsed ELF files, keyed by the path they were created under. Each store
 * keeps the file open for later memory reads; the parsing is done by elfparse.elf.Elf.
 */
public class ElfDataManager {

	private static final ElfDataManager INSTANCE = new ElfDataManager();

	/**
	 * A parsed ELF file and the offset its addresses are moved by when loaded.
	 */
	private static class ElfDataStore {
		Elf elf;
		long loadOffset;
		ArrayList<AddressRange> ranges;
	}

	private HashMap<String, ElfDataStore> stores = new HashMap<String, ElfDataStore>();

	public static ElfDataManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens and parses the ELF file at path and stores it under that path, replacing any earlier
	 * store for it. Every address of the file is moved by loadOffset. A file that cannot be read
	 * or is not an ELF file leaves no store, and the reason is printed.
	 */
	public synchronized void createElfDataStore(String path, long loadOffset) {
		ElfDataStore old = stores.remove(path);
		if (old != null) {
			close(old);
		}

		ElfDataStore store = new ElfDataStore();
		try {
			store.elf = new Elf(new RandomAccessFile(path, "r"));
			if (!store.elf.isElfFormat()) {
				close(store);
				System.err.println("Not an ELF file: " + path);
				return;
			}
			store.loadOffset = loadOffset;
			store.ranges = new ArrayList<AddressRange>();
			for (AddressRange range : store.elf.getAddressRanges()) {
				store.ranges.add(new AddressRange(range.begin + loadOffset, range.end + loadOffset));
			}
			stores.put(path, store);
		} catch (IOException e) {
			close(store);
			System.err.println("Cannot read ELF file " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Returns the symbol table of the ELF file stored under path, or null if there is no store for
	 * path or the file has no symbol table.
	 */
	public synchronized Object getSymbolDataBase(String path) {
		ElfDataStore store = stores.get(path);
		if (store == null) {
			return null;
		}
		try {
			return store.elf.getSymbolTable();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the address ranges of the file stored under path (each range from its section's
	 * start to its end, exclusive), or an empty list if there is no store for path.
	 */
	public synchronized ArrayList<AddressRange> getElfMemoryRanges(String path) {
		ElfDataStore store = stores.get(path);
		return store == null ? new ArrayList<AddressRange>() : store.ranges;
	}

	/**
	 * Returns the section of the file stored under path that holds addr, with its bytes in the
	 * file's byte order, or null if there is no store for path or no section holds addr.
	 */
	public synchronized ElfMemoryBlock getMemBlockByAddressFromElf(String path, long addr) throws IOException {
		ElfDataStore store = stores.get(path);
		if (store == null) {
			return null;
		}
		ElfMemoryBlock block = store.elf.getMemoryAddr_Block(addr - store.loadOffset);
		if (block != null) {
			block.blockStart += store.loadOffset;
		}
		return block;
	}

	/**
	 * Whether the file stored under path is big-endian; false if there is no store for path.
	 */
	public synchronized boolean isBigEndian(String path) {
		ElfDataStore store = stores.get(path);
		return store != null && store.elf.isBigEndian();
	}

	private static void close(ElfDataStore store) {
		if (store.elf == null) {
			return;
		}
		try {
			store.elf.close();
		} catch (IOException e) {
			// nothing more to release
		}
	}

}
