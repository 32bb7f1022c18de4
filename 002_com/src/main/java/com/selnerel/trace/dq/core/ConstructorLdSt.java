/*
 * Formats one load or store trace line from a mnemonic, an address and a data value. The mnemonic
 * is built from a prefix and a bit width, with separate scalar and MSA forms. toString masks the
 * record's value and then picks one of several layouts: overflow, invalid data, MSA data, no data,
 * or one of two data formats. The choice depends on flags in the record and configuration and on
 * static settings in MipsDequeEngine. The static leader is shared by every instance and is changed
 * only through setLeader.
 */
package com.selnerel.trace.dq.core;

import java.math.BigInteger;

public class ConstructorLdSt {
	int bits;
	String inst;
	String msaInst;
	String prefix;
	boolean isStore;
	/**
	 * The default of -1 keeps every bit, which is what 64- and 128-bit accesses use because no
	 * case below narrows them.
	 */
	long valueMask = -1;
	
	private static final String PREFIX64 = "0x----------------";
	private static final String PREFIX32 = "0x--------";
	/**
	 * Indexed by hex-digit count (bits >> 2): 8 bits use index 2, 16 use 4, 32 use 8, 64 use 16
	 * and 128 use 32. Other indices stay null.
	 */
	private static final String[] FORMATS =  new String[33];
	private static String leader = PREFIX64;
	static {
		FORMATS[2]  = "%1$02X";
		FORMATS[4]  = "%1$04X";
		FORMATS[8]  = "%1$08X";
		FORMATS[16] = "%1$016X";
		FORMATS[32] = "%1$032X";
	}
	
	/**
	 * A width of 8 hex digits means 32-bit addresses, so the shorter dash leader is used. Any
	 * other width gets the 64-bit one.
	 */
	public static void setLeader(long width) {
		if(width == 8)
			leader = PREFIX32;
		else
			leader = PREFIX64;
	}

	private String getInst(boolean isMsa) {
		return isMsa ? msaInst : inst;
	}
	
	public ConstructorLdSt(int bits, String prefix) {
		this.bits = bits;
		this.prefix = prefix;
		// For example, prefix "ld" with 32 bits gives "ld32". An 8-bit access gets a trailing
		// space so that "ld8 " is as wide as "ld16".
		this.inst = prefix + Integer.toString(bits) + (bits == 8 ? " " : "");

		switch (bits) {
		case   8: this.msaInst = prefix + ".b";
				  break;
		case  16: this.msaInst = prefix + ".h";
				  break;
		case  32: this.msaInst = prefix + ".w";
				  break;
		case  64: this.msaInst = prefix + ".d";
				  break;
		case 128: this.msaInst = prefix + ".?";
				  break;
		}
		isStore = prefix.equals("st");
		// loads in data format 1 keep the full 32-bit value
		if( isStore || MipsDequeEngine.dataFormat != 1 ) {
			switch (bits) {
				case  8: valueMask = 0xffL; break;
				case  16: valueMask = 0xffffL; break;
				case 32: valueMask = 0xffffffffL; break;
			}
		}
		else {
			if( bits <= 32 ) 
			    valueMask = 0xffffffffL;
		}
	}

	public String toString(DeviceConfiguration deviceConfig, TraceRecord traceRecord, String address) {
		// A missing value becomes -1, so after masking it reads as all ones within the mask.
		BigInteger maskedValue = traceRecord.dataValue;
		
		if(!traceRecord.msa) {
			if (maskedValue == null) {
				maskedValue = BigInteger.valueOf(-1);
			}
			maskedValue = maskedValue.and(BigInteger.valueOf(valueMask));
		}
		
		// The error layouts take priority: overflow first, then invalid data, then MSA. MSA values
		// are never masked.
		if(traceRecord.overflow)
			return buildOverflowData(traceRecord.msa);
		else if (traceRecord.dataIsInvalid)
			return buildInvalidData(deviceConfig, traceRecord.msa);
		else if(traceRecord.msa)
			return buildMsaData(deviceConfig, traceRecord, maskedValue, address);
		
		String addr = address;
		if (deviceConfig.isFilteredDataTrace) {
			// With filtered data trace only the low byte of the record's address is shown, behind
			// dashes.
			addr = String.format("0x------%1$02X", traceRecord.addr);
		}
		
		// A wide access whose value is all ones, including a missing value, is shown as having no
		// data.
		if (bits > 32 && maskedValue.longValue() == -1) {
			return buildNoData(deviceConfig, address, traceRecord.msa);
		} else {
			switch (MipsDequeEngine.dataFormat) {
			case 2:
				return toStringDataFormat2(deviceConfig, traceRecord, addr, maskedValue);
				
			default:
				return toStringDataFormat1(deviceConfig, traceRecord, addr, maskedValue);
			}
		}
	}

	private String buildNoData(DeviceConfiguration deviceConfig, String address, boolean isMsa) {
		if (deviceConfig.noUpperData) {
			StringBuilder s=new StringBuilder();
			s.append(getInst(isMsa));
			s.append("  ");
			s.append(address);
			s.append("   0x----------------");
			return s.toString();
		}
		StringBuilder s=new StringBuilder();
		s.append(getInst(isMsa));
		s.append("  ");
		s.append(address);
		return s.toString();
	}

	public String toStringDataFormat1(DeviceConfiguration config, TraceRecord traceRecord,
									  String address, BigInteger maskedValue) {

		StringBuilder s = new StringBuilder();
		s.append(" ");
		s.append(getInst(traceRecord.msa));
		
		s.append("  ");

		s.append(address);
		s.append(String.format((bits > 32) ? "   0x%1$016X" : "   0x%1$08X", maskedValue));
		return s.toString();
	}

	public String toStringDataFormat2(DeviceConfiguration config, TraceRecord traceRecord,
			                          String address, BigInteger maskedValue) {
		StringBuilder sb = new StringBuilder(" ");
		sb.append(getInst(traceRecord.msa));
		sb.append("  ");
		sb.append(address);
		sb.append("   ");
		// virtualAddressFormatWidth is in hex digits, so multiplying by 4 gives the address width
		// in bits. Data wider than the address always uses the 64-bit leader.
		if (bits > config.virtualAddressFormatWidth*4) {
			sb.append(PREFIX64.substring(0, PREFIX64.length() - bits / 4));
		} else {
			int chars = bits / 4;
			// For 16 bits with the 32-bit leader "0x--------", four dashes are dropped, giving
			// "0x----" followed by four digits, such as 0x----ABCD.
			sb.append(leader.substring(0, leader.length() - chars));
		}
		sb.append(String.format(FORMATS[bits >> 2], maskedValue));
		return sb.toString();
	}

	private String buildOverflowData(boolean isMsa) {
		if (bits > 32) {
			StringBuilder s=new StringBuilder();
			s.append(getInst(isMsa));
			s.append("  0x****************   0x****************    overflow");
			return s.toString();
		}
		StringBuilder s=new StringBuilder();
		s.append(getInst(isMsa));
		s.append("  0x********   0x********    overflow");
		return s.toString();
	}

	private String buildInvalidData(DeviceConfiguration deviceConfig, boolean isMsa) {
		String addr="  0x????????";
		// A 16-digit address width widens the placeholder to sixteen question marks.
		if (deviceConfig.virtualAddressFormatWidth==16) addr="  0x????????????????";
		if (bits > 32) {
			StringBuilder s=new StringBuilder();
			s.append(getInst(isMsa));
			s.append(addr);
			s.append("   0x????????????????");
			return s.toString();
		}
		StringBuilder s=new StringBuilder();
		s.append(getInst(isMsa));
		s.append(addr);
		s.append("   0x????????");
		return s.toString();
	}

	private String buildMsaData(DeviceConfiguration deviceConfig, TraceRecord traceRecord,
								BigInteger maskedValue, String addr) {
		String instTag = getInst(traceRecord.msa);
		String note = "";

		// An address that is not a multiple of 4 is flagged as misaligned. Otherwise a realigned
		// record is flagged as aligned.
		if( Long.remainderUnsigned(traceRecord.addr, 4) !=0 )
			note = " *misaligned*";
		else if( traceRecord.realigned )
			note = " *aligned*";

		StringBuilder s=new StringBuilder();
		s.append(" ");
		s.append(instTag);
		
		// The mnemonic is padded to six columns, so a mnemonic longer than six characters would
		// make substring throw.
		s.append("      ".substring(instTag.length()));
		
		s.append(addr);
		s.append("   ");
		
		int fmt = MipsDequeEngine.msaFormat;
		// An msaFormat of 0 means the element size comes from the record's byte count.
		if( fmt == 0 ) fmt = (int)traceRecord.nbytes;
		
		if (deviceConfig.msaDataTraceEnabled) {
			s.append(	
					 DataFormatter.format(
					    maskedValue, 
					    128, 
					    fmt, 
					    MipsDequeEngine.msaAsHex ? DataFormatter.FORMAT.HEX : DataFormatter.FORMAT.DEC,
					    traceRecord.noUpr128));
			s.append(note);
			s.append("\n");
		}
		else {
			s.append("<msa data capture disabled>");
			s.append(note);
		}
		return s.toString();
	}

}
