package com.melradex.ics.hdi.model;

/***************************************** 
 * Represents an address
 *
 */
public interface IAddress {
	long getOffset();
	void setOffset(long offset);

	Type getType();
	void setType(Type type);

	Space getSpace();
	void setSpace(Space space);

	/**
	 * The ASID given by getAsid goes with the override flag. The address type and the space must
	 * agree, as the Space comments require.
	 */
	boolean isOverrideAsid();
	void setOverrideAsid(boolean overrideAsid);

	int getAsid();
	void setAsid(int asid);

	boolean isCheckCache();
	void setCheckCache(boolean checkCache);
	
	public static enum Type {
		HDI_PHYSICAL_ADDR,     /**** physical addressing                              ****/
		HDI_VIRTUAL_ADDR       /**** virtual addressing. Relative to current         ****/
		/**** function/task segmentation model                   ****/
	};

	/**
	 * Only HDI_SPACE_USER carries no address-type rule. HDI_SPACE_ANY needs HDI_VIRTUAL_ADDR, and
	 * every other space needs HDI_PHYSICAL_ADDR.
	 */
	public static enum Space {
		HDI_SPACE_USER,         /**** User and Supervisor space                         ****/
		HDI_SPACE_MSR,          /**** Must be HDI_PHYSICAL_ADDR. SRAM space (aka XRAM)  ****/
		HDI_SPACE_SMM,          /**** Must be HDI_PHYSICAL_ADDR. System Managment Mode  ****/
		HDI_SPACE_FLASH,        /**** Must be HDI_PHYSICAL_ADDR. NVM(flash)space       ****/
		HDI_SPACE_FLASH_ERASE,  /**** Must be HDI_PHYSICAL_ADDR. NVM(flash)space erase  ****/
		HDI_SPACE_HOST,         /**** Must be HDI_PHYSICAL_ADDR. GDB Host id space      ****/
		HDI_SPACE_TLB,          /**** Must be HDI_PHYSICAL_ADDR. TLB space             ****/
		HDI_SPACE_CACHETAG,     /**** Must be HDI_PHYSICAL_ADDR. Cachetag space        ****/
		HDI_SPACE_CACHE,        /**** Must be HDI_PHYSICAL_ADDR. Cache space           ****/
		HDI_SPACE_ITC,          /**** Must be HDI_PHYSICAL_ADDR. ITC space             ****/
		HDI_SPACE_IO,           /**** Must be HDI_PHYSICAL_ADDR. IO space              ****/
		HDI_SPACE_ANY           /**** Must be HDI_VIRTUAL_ADDR.  Disable segmentation  ****/
	};

}
