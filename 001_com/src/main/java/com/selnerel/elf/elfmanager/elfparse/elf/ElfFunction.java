/*
 * Holds a function's name and its start and end addresses as an IFunction; getModule returns null,
 * so no module is attached.
 */
package com.selnerel.elf.elfmanager.elfparse.elf;

import com.selnerel.elf.elfmanager.elfparse.api.IFunction;
import com.selnerel.elf.elfmanager.elfparse.api.IModule;

public class ElfFunction implements IFunction {

	String name;
	long address;
	long endAddress;

	public ElfFunction(String name, long address, long endAddress) {
		super();
		this.name = name;
		this.address = address;
		this.endAddress = endAddress;
	}

	@Override
	public long getAddress() {

		return address;
	}

	@Override
	public long getEndAddress() {
		return endAddress;
	}

	@Override
	public IModule getModule() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

}
