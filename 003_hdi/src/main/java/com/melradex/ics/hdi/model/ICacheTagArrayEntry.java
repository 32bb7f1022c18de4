/*
 * Read-only view of a cache tag entry's address offset and parity.
 */
package com.melradex.ics.hdi.model;

public interface ICacheTagArrayEntry {
	long getTagAddressOffset();
	int getParity();
}
