/*
 * Holds a position in an argument list and returns the text that follows a separator in that
 * argument; the separator is "=" unless the three-argument constructor supplies another.
 */
package com.selnerel.trace.dq.core;

import java.util.ArrayList;

/**
 * Used to find command line arguments.
 *
 */
public class ArgLocation {

	public ArgLocation(ArrayList<String> l, int i, String sep) {
		list = l;
		index = i;
		separator = sep; // override "="
	}
	public ArgLocation(ArrayList<String> l, int i) {
		list = l;
		index = i;
	}
	
	public String getParam() {
		String arg;
		String r;
		int eq = -1;

		arg = list.get(index);
		eq = arg.indexOf(separator);
		// Gives null when the first separator is missing or ends the argument, so "-file=out.txt"
		// gives "out.txt" and "-file=" gives null.
		if (eq == -1 || eq == (arg.length() - separator.length())) {
			r = null;
		} else {
			r = arg.substring(eq + separator.length());
		}
		return r;
	}
	
	public ArrayList<String> list;
	public int index;
	public String separator = "="; // may be replaced
}
