package com.selnerel.trace.dq.validate;

import java.math.BigInteger;

/**
 * One line of an RTL CPU trace (rtl_css0_cpu<N>.trace). Fields are separated by white space:
 * <pre>
 *   cycle vp I pc opcode                  an instruction executed by context vp
 *   cycle vp L address size value         a load made by that instruction (same cycle, on the lines after it)
 *   cycle vp S address size value         a store made by that instruction
 * </pre>
 * cycle, vp and size (in bytes) are decimal; pc, opcode, address and value are hex, with or without
 * 0x. A line not of this form throws IllegalArgumentException (CpuTrace skips such lines).
 */
public class CpuTraceRecord {
	public int lineNumber;
	public long cycle;
	public int vp;
	/** null for data lines */
	public BigInteger pc = null;
	public long opcode;
	public boolean isData = false;
	public boolean isLoad = false;
	public BigInteger ldstAddr = null;
	public int ldstSize;
	public BigInteger ldstValue = null;
	/** Index of this record in its context's list; set by CpuTrace. */
	public int arrayIndex;

	public CpuTraceRecord(int lineNumber, String line) {
		this.lineNumber = lineNumber;
		String[] f = line.trim().split("\\s+");
		if (f.length < 5) {
			throw new IllegalArgumentException("Not an RTL trace line: " + line);
		}
		cycle = Long.parseLong(f[0]);
		vp = Integer.parseInt(f[1]);
		if (f[2].equals("I") && f.length == 5) {
			pc = hex(f[3]);
			opcode = hex(f[4]).longValue();
		} else if ((f[2].equals("L") || f[2].equals("S")) && f.length == 6) {
			isData = true;
			isLoad = f[2].equals("L");
			ldstAddr = hex(f[3]);
			ldstSize = Integer.parseInt(f[4]);
			ldstValue = hex(f[5]);
		} else {
			throw new IllegalArgumentException("Not an RTL trace line: " + line);
		}
	}

	private static BigInteger hex(String s) {
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		return new BigInteger(s, 16);
	}

	@Override
	public String toString() {
		if (!isData) {
			return String.format("%d %d I 0x%s 0x%08x", cycle, vp, pc.toString(16), opcode);
		}
		return String.format("%d %d %s 0x%s %d 0x%s", cycle, vp, isLoad ? "L" : "S", ldstAddr.toString(16), ldstSize,
				ldstValue.toString(16));
	}
}
