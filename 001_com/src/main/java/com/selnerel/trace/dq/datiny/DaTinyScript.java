package com.selnerel.trace.dq.datiny;

import com.lorravia.DAtinyscript.DAtiny;
import com.lorravia.DAtinyscript.DAtinyscript;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.util.NativeLibUtils;
import com.selnerel.trace.dq.util.NativeLoader;

import java.io.IOException;
import java.util.ArrayList;

public class DaTinyScript {
	private static DAtiny da;
	private static DaTinyScript instance = null;

	/**
	 * Loads the native library once, when the class is first used; da stays null until an instance
	 * is created. A library that cannot be found fails the class load like one that cannot be linked.
	 */
	static
	{
		NativeLoader nl = new NativeLoader();
		try {
			nl.loadLibrary("DAtinyscript");
		} catch (IOException e) {
			throw new UnsatisfiedLinkError("DAtinyscript: " + e);
		}
		
		da = null;
	}
	
	static private String extras = "";

	public DaTinyScript()
	{
		// The handle is static, so every new instance replaces it for all existing instances.
		da = DAtinyscript.CreateDAtiny();
		NativeLibUtils.loadedLibraryVersion = da.GetVersion();
	}

	/**
	 * The one shared instance, created on first use.
	 */
	public static synchronized DaTinyScript getInstance()
	{
		if (instance == null) {
			instance = new DaTinyScript();
		}
		return instance;
	}

	/*
	Disassembles the given instruction bytes starting at addr, stopping at the first partial instruction.
	*/
	public Disasm[] dasm(long addr, byte[] instr, String isaMode)
	{

		String isa = isaMode;
		
		// The ABI is "n64" only for exactly "mips64" and "o32" for every other mode; the shared
		// extras suffix is appended to the ISA name.
		Object[] disasm_ops = (Object[]) da.Disassemble(addr, -1, isa + extras, "mips64".equals(isaMode) ? "n64" : "o32", instr, "show_isa");

		ArrayList<Disasm> result = new ArrayList<>();
		for(Object obj : disasm_ops) {
			Disasm disasm = new Disasm((Object[]) obj, instr, addr, isa);
			// The first partial instruction ends the result; neither it nor anything after it is
			// returned.
			if (disasm.isPartial()){
				return result.toArray(new Disasm[0]);
			}
			result.add(disasm);
		}

		return result.toArray(new Disasm[0]);
	}
	
	/**
	 * Sets the suffix used by every later dasm call, e.g. release 6 (config AR 2) with MSA gives "r6+msa".
	 */
	public static void determineIsaExtras(DeviceConfiguration targetConfiguration)
	{
		StringBuilder sb = new StringBuilder();
		
		if (targetConfiguration.config_AR == 2)  sb.append("r6");
		if (targetConfiguration.isSmart)       sb.append("+smart");
		if (targetConfiguration.isMtAse)       sb.append("+mt");
		if (targetConfiguration.isDspAse)      sb.append("+dsp");
		if (targetConfiguration.isMsa)         sb.append("+msa");
		
		if (targetConfiguration.supportsCopywUcopyw)           sb.append("+copy");
		if (targetConfiguration.supportsMips16e2SaveRestore)   sb.append("+macro");
		
		extras = sb.length() == 0 ? "" : sb.toString();
	}

	public static void disassemble(DaTinyScript t, long address, byte[] instr, String isa)
	{
		Disasm[] disasm = t.dasm(address, instr, isa);
		for (Disasm d : disasm) {
			System.out.println(d.toString());
		}
	}
}
