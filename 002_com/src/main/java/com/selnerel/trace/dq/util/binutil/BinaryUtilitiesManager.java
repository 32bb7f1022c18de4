package com.selnerel.trace.dq.util.binutil;

import com.selnerel.elf.core.Common;
import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.SourceInfoManager;
import com.selnerel.trace.dq.datiny.DaTinyScript;
import com.selnerel.trace.dq.datiny.Disasm;
import com.selnerel.trace.dq.model.IBinaryUtilities;
import com.selnerel.trace.dq.util.Profiler;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySource;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide disassembler and source-line service of the decoder.
 *
 * Instruction bytes are read from the memory sources registered with the MemoryManager and
 * disassembled either by the DAtiny library (DaTinyScript) or by GNU objdump, whose output
 * GNUDasmReceiverGen parses. Source lines come from GNU addr2line. setBinUtilPath picks the
 * disassembler and finds the GNU tools: the "binutil" directory or path prefix, else a Debian MIPS
 * cross binutils set (mips-linux-gnu-objdump, ...) on the PATH. Disassembly of an address is cached
 * for each registered target (createTarget) until its cache is cleared.
 */
public class BinaryUtilitiesManager implements IBinaryUtilities {

	/** Disassembler choices, as CmdLineArgs.getDisassembler gives them. */
	public static final int DASM_GNU = 0;
	public static final int DASM_DA = 1;

	/** Text of an address whose memory cannot be read (as GNUDasmReceiverGen writes it). */
	static final String MEMORY_READ_FAILURE = "memory read failure";

	/** 32-bit words handed to one objdump run; later addresses are then served from the cache. */
	private static final int GNU_BLOCK_WORDS = 32;

	/** GNU tool prefixes looked for in a binutil directory or on the PATH, in this order. */
	private static final String[] TOOL_PREFIXES = {
		"mips-linux-gnu-", "mipsel-linux-gnu-", "mips64-linux-gnuabi64-", "mips64el-linux-gnuabi64-",
		"mipsisa32r6-linux-gnu-", "mipsisa32r6el-linux-gnu-", "mipsisa64r6-linux-gnuabi64-", "mipsisa64r6el-linux-gnuabi64-"
	};

	private static final BinaryUtilitiesManager INSTANCE = new BinaryUtilitiesManager();

	private int disassembler = DASM_DA;
	/** Config register AR field of the target: 0 release 1, 1 release 2 to 5, 2 release 6. */
	private long configAR = Common.CONFIG_AR_RELEASE2;
	/** Path prefix of the GNU tools (prefix + "objdump"), or null when none was found. */
	private String toolPrefix = null;
	private String errorMessage = "";

	/** Disassembly text per registered target, by address, CPU mode and ASID. */
	private final HashMap<MemorySource, HashMap<DasmKey, String>> targetCaches = new HashMap<MemorySource, HashMap<DasmKey, String>>();
	/** addr2line server per ELF file path. */
	private final HashMap<String, SourceLineReader> lineReaders = new HashMap<String, SourceLineReader>();

	private BinaryUtilitiesManager() {
	}

	public static BinaryUtilitiesManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Chooses the disassembler and the GNU tool set for the target. Disassembly cached so far is
	 * dropped, as it may come from another disassembler or release.
	 *
	 * @param binType the target's config register AR field (architecture release)
	 * @param displayInfo the disassembler: DASM_GNU or DASM_DA
	 * @return false, with the reason in getErrorMessage, for an unknown disassembler, GNU tools that
	 *         cannot be found or a DAtiny library that cannot be loaded
	 */
	@Override
	public synchronized boolean setBinUtilPath(long binType, int displayInfo) {
		errorMessage = "";
		configAR = binType;
		for (HashMap<DasmKey, String> cache : targetCaches.values()) cache.clear();
		String[] binUtilPath = CmdLineArgs.getBinUtilPath();
		toolPrefix = findToolPrefix(binUtilPath);

		switch (displayInfo) {
		case DASM_GNU:
			if (toolPrefix == null) {
				String where = binUtilPath.length == 2 ? "in binutil " + binUtilPath[0] + (binUtilPath[1] == null ? "" : binUtilPath[1])
						: "on the PATH (" + TOOL_PREFIXES[0] + "objdump or another MIPS cross binutils)";
				errorMessage = "GNU objdump not found " + where
						+ "; install binutils-mips-linux-gnu or give binutil <directory | directory/prefix>";
				return false;
			}
			break;
		case DASM_DA:
			try {
				DaTinyScript.getInstance();
			} catch (LinkageError e) {
				errorMessage = "The DAtiny disassembler library cannot be loaded: " + e.getMessage();
				return false;
			}
			break;
		default:
			errorMessage = "Unknown disassembler choice " + displayInfo + " (" + DASM_GNU + " = GNU binary utilities, " + DASM_DA + " = DA)";
			return false;
		}
		disassembler = displayInfo;
		return true;
	}

	@Override
	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Path prefix of the first GNU tool set whose objdump exists: the binutil prefix as given, else
	 * the known prefixes (and a plain objdump) in the binutil directory, else the known prefixes on
	 * the PATH.
	 */
	private static String findToolPrefix(String[] binUtilPath) {
		ArrayList<String> candidates = new ArrayList<String>();
		if (binUtilPath.length == 2) {
			if (binUtilPath[1] != null) {
				candidates.add(binUtilPath[0] + binUtilPath[1]);
			} else {
				for (String prefix : TOOL_PREFIXES) candidates.add(binUtilPath[0] + prefix);
				candidates.add(binUtilPath[0]);
			}
		} else {
			String path = System.getenv("PATH");
			if (path != null) {
				for (String dir : path.split(File.pathSeparator)) {
					if (dir.isEmpty()) continue;
					for (String prefix : TOOL_PREFIXES) candidates.add(dir + File.separator + prefix);
				}
			}
		}
		for (String candidate : candidates) {
			File objdump = new File(candidate + "objdump");
			if (objdump.isFile() && objdump.canExecute()) return candidate;
		}
		return null;
	}

	/**
	 * Disassembles the instruction at an address.
	 *
	 * @param deviceConfig the configuration of the core that executed it
	 * @param address the instruction address
	 * @param cpuMode the instruction set, one of Common.CPU_MODE_*
	 * @param asid the address space of the instruction
	 * @return the opcode, mnemonic and operands, or "memory read failure" when no memory holds the
	 *         address
	 * @throws BinUtilException if the disassembler fails or lacks the instruction set
	 */
	@Override
	public synchronized String getDasmFromAddress(DeviceConfiguration deviceConfig, long address, int cpuMode, int asid) throws BinUtilException {
		MemoryManager memoryManager = MemoryManager.getInstance();
		long tag = MemorySource.makeMemoryTag(0xffff, 0xffff, 0xffff, asid);
		MemorySource source = memoryManager.getMemorySourcebyAddress(tag, memoryManager.getVatAdjustedAddress(address), false);
		if (source == null) return MEMORY_READ_FAILURE;

		DasmKey key = new DasmKey(address, cpuMode, asid);
		HashMap<DasmKey, String> cache = targetCaches.get(source);
		if (cache != null && cache.containsKey(key)) return cache.get(key);

		String isaMode = isaMode(deviceConfig, cpuMode);
		boolean compressed = cpuMode == Common.CPU_MODE_MIPS16 || cpuMode == Common.CPU_MODE_MICROMIPS || cpuMode == Common.CPU_MODE_NANOMIPS;
		if (disassembler == DASM_GNU) {
			return gnuDasm(source, tag, address, cpuMode, asid, isaMode, compressed, cache);
		}

		// the longest instructions (48-bit nanoMIPS) need a second word
		int words = compressed ? 2 : 1;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < words; i++) {
			long a = address + 4L * i;
			if (i > 0 && !source.addressIsWithinRange(tag, memoryManager.getVatAdjustedAddress(a))) break;
			long word = memoryManager.fetchTargetMemory(a, asid, cpuMode);
			if (word == -1) {
				if (i == 0) return MEMORY_READ_FAILURE;
				break;
			}
			writeInstructionWord(bytes, word, compressed);
		}
		Disasm[] disasm;
		try {
			disasm = DaTinyScript.getInstance().dasm(address, bytes.toByteArray(), isaMode);
		} catch (RuntimeException e) {
			throw new BinUtilException("DAtiny: " + e.getMessage(), e);
		}
		if (disasm.length == 0) {
			throw new BinUtilException(String.format("DAtiny: no complete %s instruction at 0x%X", isaMode, address));
		}
		String result = disasm[0].toString();
		if (cache != null) cache.put(key, result);
		return result;
	}

	/**
	 * The disassembler's name of the instruction set, as the device configuration spells it.
	 */
	private static String isaMode(DeviceConfiguration deviceConfig, int cpuMode) throws BinUtilException {
		switch (cpuMode) {
		case Common.CPU_MODE_MIPS32:    return deviceConfig.dasmModeMips32;
		case Common.CPU_MODE_MIPS16:    return deviceConfig.dasmModeMips16;
		case Common.CPU_MODE_MICROMIPS: return deviceConfig.dasmModeMicromips;
		case Common.CPU_MODE_MIPS64:    return deviceConfig.dasmModeMips64;
		case Common.CPU_MODE_NANOMIPS:  return deviceConfig.dasmModeNanoMips;
		default:
			throw new BinUtilException("Unknown CPU mode " + cpuMode);
		}
	}

	/**
	 * Appends a word read from memory as instruction bytes, most significant first. For the
	 * compressed instruction sets the memory word holds the first halfword in its low half.
	 */
	private static void writeInstructionWord(ByteArrayOutputStream bytes, long word, boolean compressed) {
		long ordered = compressed ? ((word & 0xffffL) << 16) | ((word >>> 16) & 0xffffL) : word;
		bytes.write((int) (ordered >>> 24) & 0xff);
		bytes.write((int) (ordered >>> 16) & 0xff);
		bytes.write((int) (ordered >>> 8) & 0xff);
		bytes.write((int) ordered & 0xff);
	}

	/**
	 * The objdump machine for an instruction set on a target of the chosen architecture release.
	 */
	private String objdumpMachine(String isaMode) throws BinUtilException {
		String release = configAR == Common.CONFIG_AR_RELEASE1 ? "" : configAR == Common.CONFIG_AR_RELEASE2 ? "r2" : "r6";
		if ("mips32".equals(isaMode)) return "mips:isa32" + release;
		if ("mips64".equals(isaMode)) return "mips:isa64" + release;
		if ("micromips".equals(isaMode)) return "mips:micromips";
		if ("mips16".equals(isaMode)) return "mips:16";
		if ("mips16e2".equals(isaMode)) return "mips:interaptiv-mr2";
		throw new BinUtilException("GNU objdump cannot disassemble " + isaMode);
	}

	/**
	 * Disassembles a block of memory from the address with objdump and caches every instruction
	 * of it for the target; words whose memory cannot be read give "memory read failure".
	 */
	private String gnuDasm(MemorySource source, long tag, long address, int cpuMode, int asid, String isaMode, boolean compressed,
			HashMap<DasmKey, String> cache) throws BinUtilException {
		MemoryManager memoryManager = MemoryManager.getInstance();
		String machine = objdumpMachine(isaMode);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ArrayList<Long> badAddresses = new ArrayList<Long>();
		for (int i = 0; i < GNU_BLOCK_WORDS; i++) {
			long a = address + 4L * i;
			if (i > 0 && !source.addressIsWithinRange(tag, memoryManager.getVatAdjustedAddress(a))) break;
			long word = memoryManager.fetchTargetMemory(a, asid, cpuMode);
			if (word == -1) {
				badAddresses.add(a);
				if (compressed) badAddresses.add(a + 2);
				word = 0;
			}
			writeInstructionWord(bytes, word, compressed);
		}

		Path bin = null;
		Path err = null;
		HashMap<Long, String> dasm;
		try {
			bin = Files.createTempFile("dqdasm", ".bin");
			err = Files.createTempFile("dqdasm", ".err");
			Files.write(bin, bytes.toByteArray());
			List<String> command = new ArrayList<String>();
			command.add(toolPrefix + "objdump");
			command.add("-D");
			command.add("-z");
			command.add("-b");
			command.add("binary");
			command.add("-m");
			command.add(machine);
			command.add("-EB");
			command.add("--adjust-vma=0x" + Long.toHexString(address));
			command.add(bin.toString());
			Process process = new ProcessBuilder(command).redirectError(err.toFile()).start();
			Profiler.objDumpRequests++;
			GNUDasmReceiverGen receiver = new GNUDasmReceiverGen(process.getInputStream(), Long.toHexString(address), 0, cpuMode,
					CmdLineArgs.formatForTest(), badAddresses);
			receiver.run();
			int exit = process.waitFor();
			if (exit != 0) {
				throw new BinUtilException("objdump failed (exit code " + exit + "): "
						+ new String(Files.readAllBytes(err), StandardCharsets.UTF_8).trim());
			}
			dasm = receiver.getDasmStrings();
		} catch (IOException e) {
			throw new BinUtilException("objdump: " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new BinUtilException("objdump interrupted", e);
		} finally {
			deleteQuietly(bin);
			deleteQuietly(err);
		}

		String result = dasm.get(address);
		if (result == null) {
			throw new BinUtilException(String.format("objdump gave no %s instruction at 0x%X", isaMode, address));
		}
		if (cache != null) {
			for (Map.Entry<Long, String> e : dasm.entrySet()) {
				if (!badAddresses.contains(e.getKey())) cache.put(new DasmKey(e.getKey(), cpuMode, asid), e.getValue());
			}
		}
		return result;
	}

	private static void deleteQuietly(Path path) {
		if (path == null) return;
		try {
			Files.deleteIfExists(path);
		} catch (IOException e) {
			// a leftover temporary file does no harm
		}
	}

	/**
	 * The source line of an address of an ELF program, from GNU addr2line.
	 *
	 * @return the source information, or SourceInfoManager.NO_SOURCE_INFO when the GNU tools were not
	 *         found or the program has no line information for the address
	 */
	@Override
	public synchronized SourceInfo getSourceLineInfoFromAddress(MemorySourceElfFile source, long address) {
		if (toolPrefix == null) {
			return SourceInfoManager.NO_SOURCE_INFO;
		}
		SourceLineReader reader = lineReaders.get(source.filePath);
		try {
			if (reader == null) {
				reader = new SourceLineReader(toolPrefix + "addr2line", source.filePath);
				lineReaders.put(source.filePath, reader);
			}
			return reader.lookup(address);
		} catch (IOException e) {
			MipsDequeEngine.debug(1, "addr2line failed for " + source.filePath + ": " + e.getMessage());
			if (reader != null) reader.close();
			lineReaders.remove(source.filePath);
			return SourceInfoManager.NO_SOURCE_INFO;
		}
	}

	/**
	 * Registers a memory source: disassembly of its addresses is cached until clearTargetCache,
	 * disposeTarget or clearAllCaches.
	 */
	@Override
	public synchronized void createTarget(MemorySource anElf) {
		if (!targetCaches.containsKey(anElf)) targetCaches.put(anElf, new HashMap<DasmKey, String>());
	}

	/**
	 * Forgets what was cached for a memory source whose contents may have changed.
	 */
	@Override
	public synchronized void clearTargetCache(MemorySource anElf) {
		HashMap<DasmKey, String> cache = targetCaches.get(anElf);
		if (cache != null) cache.clear();
	}

	@Override
	public synchronized void disposeTarget(MemorySource anElf) {
		targetCaches.remove(anElf);
	}

	/**
	 * Forgets every registered target and everything cached, before the memory sources are set up
	 * anew.
	 */
	public synchronized void clearAllCaches() {
		targetCaches.clear();
		for (SourceLineReader reader : lineReaders.values()) reader.close();
		lineReaders.clear();
	}

	/**
	 * Key of a cached disassembly.
	 */
	private static final class DasmKey {
		final long address;
		final int cpuMode;
		final int asid;

		DasmKey(long address, int cpuMode, int asid) {
			this.address = address;
			this.cpuMode = cpuMode;
			this.asid = asid;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DasmKey)) return false;
			DasmKey k = (DasmKey) o;
			return address == k.address && cpuMode == k.cpuMode && asid == k.asid;
		}

		@Override
		public int hashCode() {
			return (Long.hashCode(address) * 31 + cpuMode) * 31 + asid;
		}
	}

	/**
	 * An addr2line process kept running for one ELF file: it answers one address per line on its
	 * input with the function name and "file:line". Answers and source files are cached.
	 */
	private static final class SourceLineReader {
		private final Process process;
		private final BufferedWriter toProcess;
		private final BufferedReader fromProcess;
		private final HashMap<Long, SourceInfo> lines = new HashMap<Long, SourceInfo>();
		private final HashMap<String, List<String>> sourceFiles = new HashMap<String, List<String>>();

		SourceLineReader(String addr2line, String elfPath) throws IOException {
			process = new ProcessBuilder(addr2line, "-f", "-e", elfPath).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			toProcess = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
			fromProcess = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		}

		SourceInfo lookup(long address) throws IOException {
			SourceInfo info = lines.get(address);
			if (info != null) return info;

			toProcess.write("0x" + Long.toHexString(address));
			toProcess.newLine();
			toProcess.flush();
			String function = fromProcess.readLine();
			String location = fromProcess.readLine();
			if (function == null || location == null) throw new IOException("addr2line ended");

			// "file:line", possibly followed by " (discriminator n)"; "??" stands for unknown
			int discriminator = location.indexOf(" (discriminator");
			if (discriminator >= 0) location = location.substring(0, discriminator);
			int colon = location.lastIndexOf(':');
			String file = colon < 0 ? location : location.substring(0, colon);
			String line = colon < 0 ? "" : location.substring(colon + 1);
			if (file.isEmpty() || file.equals("??")) {
				info = SourceInfoManager.NO_SOURCE_INFO;
			} else {
				int lineNumber = 0;
				try {
					lineNumber = Integer.parseInt(line);
				} catch (NumberFormatException e) {
					// "?" when the line is unknown
				}
				info = new SourceInfo(function.equals("??") ? "" : function, file, lineNumber, sourceLine(file, lineNumber));
			}
			lines.put(address, info);
			return info;
		}

		/**
		 * The text of a source line, or "" when the file cannot be read here.
		 */
		private String sourceLine(String file, int lineNumber) {
			List<String> text = sourceFiles.get(file);
			if (text == null) {
				try {
					text = Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1);
				} catch (IOException | RuntimeException e) {
					text = new ArrayList<String>();
				}
				sourceFiles.put(file, text);
			}
			return lineNumber >= 1 && lineNumber <= text.size() ? text.get(lineNumber - 1) : "";
		}

		void close() {
			process.destroy();
		}
	}
}
