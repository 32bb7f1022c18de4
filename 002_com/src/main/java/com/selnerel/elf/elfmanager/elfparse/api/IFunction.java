package com.selnerel.elf.elfmanager.elfparse.api;

/**
 * A function symbol of an ELF file.
 */
public interface IFunction {

	/**
	 * Returns the name of the function.
	 */
	public String getName();

	/**
	 * Returns the start address of the function.
	 */
	public long getAddress();

	/**
	 * Returns the end address of the function.
	 */
	public long getEndAddress();

	/**
	 * Returns the module the function belongs to, or null if it is not known.
	 */
	public IModule getModule();

}
