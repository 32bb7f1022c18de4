/*
 * Builds single summary lines of the form "label := value", ending in a newline, with the label
 * padded to a fixed column so that several lines align. The padding is taken from WHITESPACE, and
 * the overloads differ only in how the value is rendered: as text, as a boolean, as hex, or as an
 * index into a table of descriptions. The long overloads with a note or no width all go through
 * the four-argument hex formatter.
 */
package com.selnerel.trace.dq.core;

public class CSLabelFactory {

	/**
	 * The length of this string sets the column, so a label or value longer than it makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	private final static String WHITESPACE = "                          ";

	public static String addSummary(String label, String value) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append(WHITESPACE.substring(label.length()));
		configSummary.append(" := ");
		configSummary.append(value);
		configSummary.append("\n");
		return configSummary.toString();
	}
	
	public static String addSummary(String label, String value, String note) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append(WHITESPACE.substring(label.length()));
		configSummary.append(" := ");
		configSummary.append(value);
		// The value is padded as well, so notes on successive lines start in the same column.
		configSummary.append(WHITESPACE.substring(value.length()));
		configSummary.append(note);
		configSummary.append("\n");
		return configSummary.toString();
	}
	
	public static String addSummary(String label, boolean value) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append(WHITESPACE.substring(label.length()));
		configSummary.append(" := ");
		configSummary.append(Boolean.toString(value));
		configSummary.append("\n");
		return configSummary.toString();
	}
	
	public static String addSummary(String label) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append("\n");
		return configSummary.toString();
	}
	
	public static String addSummary(String label, long value, String note) {
		// A width of -1 takes the unpadded hex branch below.
		return addSummary(label, value, -1, note);
	}
	
	public static String addSummary(String label, long value, String[] detail) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append(WHITESPACE.substring(label.length()));
		configSummary.append(" := ");
		configSummary.append(value);
		// The description is added only when the value is a valid index: a value of 2 with a
		// three-entry array appends " => " and detail[2], while a value of 5 prints the bare
		// number.
		if( value >= 0 && value < detail.length ) {
			configSummary.append(" => ");
			configSummary.append(detail[(int)value]);
		}
		configSummary.append("\n");
		return configSummary.toString();	
	}
	
	public static String addSummary(String label, long value) {
		return addSummary(label, value, -1, null);
	}
	
	public static String addSummary(String label, long value, int len) {
		return addSummary(label, value, len, null);
	}
	
	public static String addSummary(String label, long value, int len, String note) {
		StringBuilder configSummary = new StringBuilder();
		configSummary.append(label);
		configSummary.append(WHITESPACE.substring(label.length()));
		configSummary.append(" := 0x");
		// A width of 32 gives eight zero-padded upper-case digits, so 255 becomes 0x000000FF. A
		// width of 64 gives sixteen digits. Any other width uses Long.toHexString, which is lower
		// case and unpadded, so 255 becomes 0xff and a negative value shows all sixteen
		// two's-complement digits.
		switch( len ) {
			case 32:  configSummary.append(String.format( "%1$08X", value));
					  break;
			case 64:  configSummary.append(String.format("%1$016X", value));
					  break;
			default:  configSummary.append(Long.toHexString(value));
					  break;
		}
		if( note != null ) {
			configSummary.append(" ");
			configSummary.append(note);
		}
		configSummary.append("\n");
		return configSummary.toString();		
	}

}
