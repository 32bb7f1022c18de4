/*
 * Stand-in for the program-loading and symbol-lookup part of the outside DAscript library, which
 * cannot be had. LoadProgram reads the symbol table of an ELF file with the project's ELF reader;
 * FindSymbol names the symbol an address lies in. There is no debug-information reader, so
 * symbols carry no C declaration.
 */
package com.lorravia.DAscript;

import com.selnerel.elf.elfmanager.elfparse.elf.Elf;
import com.selnerel.elf.elfmanager.elfparse.elf.SectionHeader;
import com.selnerel.elf.elfmanager.elfparse.elf.StringTable;
import com.selnerel.elf.elfmanager.elfparse.util.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DA {
	private static final int STT_OBJECT = 1;
	private static final int STT_FUNC = 2;
	private static final int STB_GLOBAL = 1;

	/** Symbols of each loaded program, by path; loading a path again replaces its symbols. */
	private final LinkedHashMap<String, ArrayList<Symbol>> programs = new LinkedHashMap<String, ArrayList<Symbol>>();

	public DA() {
	}

	/**
	 * Loads the symbols of the ELF file at path: defined functions, data objects and labels.
	 *
	 * @throws RuntimeException if the file cannot be read as an ELF file
	 */
	public void LoadProgram(String path) {
		ArrayList<Symbol> symbols = new ArrayList<Symbol>();
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			Elf elf = new Elf(file);
			if (!elf.isElfFormat()) {
				throw new RuntimeException("Cannot load program " + path + ": not an ELF file");
			}
			SectionHeader symtab = elf.findSection(".symtab");
			StringTable names = elf.getStringTable();
			if (symtab != null && names != null) {
				boolean elf64 = elf.isElf64();
				boolean be = elf.isBigEndian();
				int entrySize = elf64 ? 24 : 16;
				byte[] data = elf.getSectionContents(symtab);
				for (int off = 0; off + entrySize <= data.length; off += entrySize) {
					int info = data[off + (elf64 ? 4 : 12)] & 0xff;
					int shndx = Util.toU16(data, off + (elf64 ? 6 : 14), 2, be);
					long value = elf64 ? Util.toS64(data, off + 8, 8, be) : Util.toU32(data, off + 4, 4, be);
					long size = elf64 ? Util.toS64(data, off + 16, 8, be) : Util.toU32(data, off + 8, 4, be);
					int type = info & 0xf;
					String name = names.getString((int) Util.toU32(data, off, 4, be));
					// undefined symbols (section index 0), sections, files and unnamed entries are skipped
					if (shndx == 0 || type > STT_FUNC || name.isEmpty()) continue;
					// MIPS16 and microMIPS functions carry the ISA mode in bit 0 of their address
					if (type == STT_FUNC) value &= ~1L;
					symbols.add(new Symbol(name, type, value, size, (info >> 4) == STB_GLOBAL));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot load program " + path + ": " + e.getMessage(), e);
		}
		programs.put(path, symbols);
	}

	/**
	 * The symbol that address lies in, or null if it lies in none. Where symbols overlap the
	 * smallest wins, then a global one over a local one, then functions and objects over labels.
	 */
	public Symbol FindSymbol(long address) {
		Symbol best = null;
		for (ArrayList<Symbol> symbols : programs.values()) {
			for (Symbol s : symbols) {
				if (!s.contains(address)) continue;
				if (best == null || better(s, best)) best = s;
			}
		}
		return best;
	}

	private static boolean better(Symbol a, Symbol b) {
		if (a.size != b.size) {
			if (a.size == 0) return false;
			if (b.size == 0) return true;
			return Long.compareUnsigned(a.size, b.size) < 0;
		}
		if (a.global != b.global) return a.global;
		return a.kind() == STT_OBJECT || a.kind() == STT_FUNC ? b.kind() == 0 : false;
	}
}
