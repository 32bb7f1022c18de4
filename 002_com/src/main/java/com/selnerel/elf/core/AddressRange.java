package com.selnerel.elf.core;

/*
 * Simple range with a beginning and ending address
 */
public class AddressRange {
	public long begin;
	public long end;

	public AddressRange(long begin, long end) {
		this.begin = begin;
		this.end = end;
	}

	/**
	 * Gets the beginning address for this range.
	 */
	public long getBegin() {
		return begin;
	}

	/**
	 * Gets the ending address for this range.
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * Determines whether this range contains the specified address
	 */
	public boolean contains(long address) {
		// Half-open range: begin is included and end is excluded, so 0x1000..0x2000 holds 0x1000
		// through 0x1FFF.
		return (address >= begin) && (address < end);
	}
	
	/**
	 * Sets the beginning address for this range
	 */
	public void setBegin(long val) {
		begin = val;
	}
	
	/**
	 * Sets the ending address for this range
	 */
	public void setEnd(long val) {
		end = val;
	}
	
	/**
	 * Both ends print as at least eight upper-case hex digits, e.g. 0x1234 gives 0x00001234; wider
	 * values are not truncated.
	 */
	public String toOutputString() {
		String low  = String.format("0x%1$08X", begin);
		String high = String.format("0x%1$08X", end);
		return (low + ".." + high);
	}

	/**
	 * The range as toOutputString gives it, with "-" in place of ".." for use in a file name, e.g.
	 * 0x00001000-0x00002000.
	 */
	public String toFileNameString() {
		return String.format("0x%1$08X-0x%2$08X", begin, end);
	}

	@Override
	public String toString() {
		return toOutputString();
	}
}
