/*
 * Plain mutable holder for a target address: an offset, an address-space id, two flags, and the
 * space and type that qualify the offset. Each getter returns whatever its setter last stored,
 * with no checks or conversion.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IAddress;

public class Address implements IAddress
{
	long offset;
	int asid;
	boolean checkCache;
	boolean overrideAsid;
	/**
	 * Space and type start at user space and virtual address until set; offset, asid and both
	 * flags start at zero or false.
	 */
	Space space = Space.HDI_SPACE_USER;
	Type type = Type.HDI_VIRTUAL_ADDR;
	
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public int getAsid() {
		return asid;
	}
	public void setAsid(int asid) {
		this.asid = asid;
	}
	public boolean isCheckCache() {
		return checkCache;
	}
	public void setCheckCache(boolean checkCache) {
		this.checkCache = checkCache;
	}
	public boolean isOverrideAsid() {
		return overrideAsid;
	}
	public void setOverrideAsid(boolean overrideAsid) {
		this.overrideAsid = overrideAsid;
	}
	public Space getSpace() {
		return space;
	}
	public void setSpace(Space space) {
		this.space = space;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	
	
}
