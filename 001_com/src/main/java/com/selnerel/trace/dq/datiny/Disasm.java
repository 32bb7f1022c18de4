package com.selnerel.trace.dq.datiny;

import java.math.BigInteger;
import java.util.Arrays;

public class Disasm {
	public long address = 0;
	String name = "";
	String operands = "";

	byte[] opcodeBytes = null;

	int instr_size = 4;

	/**
	 * Format of toString(): opcode column, mnemonic column, operands. Cores that need wider opcode
	 * columns set it before any output is made.
	 */
	public static String opcodeFormatString = "%-14s%-9s %s";
	
	/**
	 * Each part is trimmed, and a separator is added only once the builder holds text, so leading
	 * parts that trim to empty add no separator.
	 */
	String StringJoin(String[] parts, String separator){
		StringBuilder sb = new StringBuilder();
		for (String part : parts){
			if (sb.length() > 0){
				sb.append(separator);
			}
			sb.append(part.trim());
		}
		return sb.toString();
	}
	
	/**
	 * A BigInteger keeps only its low 64 bits.
	 */
	long asLong(Object o){
		if (o instanceof BigInteger){
			return ((BigInteger)o).longValue();
		}else if (o instanceof Long){
			Long addr = (Long)o;
			return addr;
		}else if (o instanceof Integer){
			Integer addr = (Integer)o;
			return addr;
		}else{
			throw new UnsupportedOperationException("Don't know how to convert " + o.getClass().getSimpleName() + " to a long.");
		}
	}
	
	

	/**
	 * mips16 and micromips opcodes are grouped in 2-byte units, all others in 4-byte units.
	 */
	private int determineInstrSize(String isa){
		if (isa.startsWith("mips16") || isa.startsWith("micromips")){
			return 2;
		}else{
			return 4;
		}
	}

	/**
	 * data[0] is the address, data[1] the size in bytes and data[2][0] holds the mnemonic and its
	 * operand strings.
	 */
	public Disasm(Object[] data, byte[] instr, long startAddress, String isa)
	{
		address  = asLong(data[0]);
		
		Object[] op = (Object[]) data[2];
		op = (Object[]) op[0];

		name     = (String) op[0];
		operands = StringJoin((String[])op[1], ",");
		
		// startAddress might be different than address. For now, just use instr to get the entire instruction.

		int offset = (int) (address - startAddress);
		// The offset of this instruction inside instr; copyOfRange fills with zeros past the end
		// of instr.
		int size = (int)asLong(data[1]);
		// get the opcode bytes
		opcodeBytes = Arrays.copyOfRange(instr, offset, offset + size);
		instr_size  = determineInstrSize(isa);
	}

	public String opcodebytesToString()
	{
		StringBuilder builder = new StringBuilder();
		// Prints one 0x group per unit, e.g. bytes 12 34 56 78 with 2-byte units give "0x1234
		// 0x5678 ".
		for (int i = 0; i < opcodeBytes.length; i += instr_size) {
			builder.append("0x");
			for (int j = 0; j < instr_size; j++){
				int data = opcodeBytes[i+j];
				builder.append(String.format("%02X", data & 0xFF));
			}
			builder.append(" ");
		}

		return builder.toString();
	}

	@Override
	public String toString()
	{
		// By default the opcode column is 14 wide and the mnemonic 9 wide.
		return String.format(opcodeFormatString, opcodebytesToString(), name, operands);
	}

	/*
	Returns true when the disassembler reports a partial instruction.
	*/
	public boolean isPartial()
	{
		// Depends on the text the disassembler puts in the mnemonic.
		return name.startsWith("Partial instruction");
	}
}
