package com.selnerel.elf.elfmanager.elfparse.elf;

/**
 * Superclass for all elf sections.
 * 
 */
public class Section {

	byte[] data;

	Section(byte[] data) {
		this.data = data;
	}

}
