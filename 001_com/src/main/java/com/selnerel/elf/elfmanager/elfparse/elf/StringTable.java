/*
 * Holds a block of NUL-terminated strings addressed by byte index.
 */
package com.selnerel.elf.elfmanager.elfparse.elf;

public class StringTable extends Section {

	StringTable(byte[] data) {
		super(data);
	}

	int end() {
		return data.length;
	}

	int nextIdx(int idx) {
		int end = data.length;
		while (idx < end) {
			if (data[idx++] == '\0') {
				break;
			}
		}
		// Gives the index just after the next NUL, or -1 when the scan reaches the end, including
		// when the NUL is the last byte.
		if (idx == end) {
			idx = -1;
		}
		return idx;
	}

	public String getString(int idx) {
		// An out-of-range index gives an empty string; a string without a closing NUL runs to the
		// end of the data.
		if (idx < 0 || idx >= data.length) {
			return "";
		}
		int end = idx;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, idx, end - idx);
	}

}
