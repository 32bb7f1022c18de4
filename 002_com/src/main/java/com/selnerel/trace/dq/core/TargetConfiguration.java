package com.selnerel.trace.dq.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The target configuration read from a .tcf file: one DeviceConfiguration per [section 1] block
 * (one per core, plus an optional coherence manager block with Core=cm, which is core 15), and the
 * target-wide values the devices set while they initialise (trace type, off-chip trace, CM
 * version).
 *
 * The file is the text DeviceConfiguration.toSaveFileString writes, once per device:
 * <pre>
 * [section 1]
 * VERSION=5.0
 * Core=0
 * TCBCONTROLA=0x00000000
 * ...
 * guestIDBitWidth=8
 * [section 2]
 * C0(pm0)0:0=0x0000000F      (perf-counter control: counter, tc:counter = value)
 * [section 3]
 * free text
 * </pre>
 * Names are case-insensitive and stored lower-case; values are 0x-prefixed hex or decimal, and the
 * version may carry a fraction (5.0 is version 5). Blank lines and lines starting with '#', ';' or
 * "//" are comments, and so is anything after the value on a line. Section 3 is kept as free text.
 *
 * Malformed lines are reported on stderr and skipped, or, with fail-on-tcf-errors, fail the parse,
 * which is how DeviceConfiguration treats missing and unknown registers. A block without a usable
 * version cannot be checked at all and always fails the parse.
 */
public class TargetConfiguration
{
	/** Core number of the coherence manager block (Core=cm). */
	private static final int CM_CORE = 15;

	/** The highest version DeviceConfiguration has a required-register list for. */
	private static final int MAX_TCF_VERSION = 5;

	/** Source ids are 4 bits: 0-11 cores, 12/13 system trace IO1/IO2, 14 custom, 15 CM. */
	private static final int NUM_SRC_IDS = 16;

	private static final int SKIPPED_SECTION = -1;

	private static final Pattern SECTION_HEADER = Pattern.compile("\\[\\s*section\\s*(\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);
	private static final Pattern PERF_COUNTER = Pattern.compile("c\\d+\\s*\\(\\s*pm\\d+\\s*\\)\\s*(\\d+)\\s*:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern VERSION_NUMBER = Pattern.compile("(\\d+)(\\.\\d*)?");

	public boolean isFileParseSucessful = false;
	public String parseError = "";

	/** Set by every core device as it initialises (CONFIG3 bit 8). */
	public boolean isIflowTrace = false;
	/** Set once, by the first core device to initialise (TCBCONTROLB bit 1). */
	public boolean isOffChipTrace = false;
	/** Set once, by the first core device to initialise: 3 on I6500, otherwise -1. */
	public int cmVersion = -1;

	/** Core number of the first core block in the file (the CM block only when there is no other). */
	public int firstCoreFound = -1;

	public HashMap<Integer, DeviceConfiguration> devConfigCoreNumberMap = new HashMap<Integer, DeviceConfiguration>();

	/**
	 * Trace source id to the core numbers using it, in file order. Every id 0..15 has a list, empty
	 * when no device uses it; more than one core on a list means a duplicate source id.
	 */
	public HashMap<Integer, ArrayList<Integer>> srcIdMap = new HashMap<Integer, ArrayList<Integer>>();
	{
		for (int src = 0; src < NUM_SRC_IDS; src++) {
			srcIdMap.put(src, new ArrayList<Integer>());
		}
	}

	/** One [section 1] block as read from the file. */
	private static class Block {
		final int line;
		final HashMap<String, Long> registers = new LinkedHashMap<String, Long>();
		final HashMap<Long, HashMap<Integer, Long>> perfCounterRegisters = new LinkedHashMap<Long, HashMap<Integer, Long>>();
		final StringBuilder section3Content = new StringBuilder();

		Block(int line) {
			this.line = line;
		}
	}

	private final ArrayList<String> problems = new ArrayList<String>();

	public TargetConfiguration(File tcf)
	{
		ArrayList<Block> blocks;
		try {
			blocks = readBlocks(tcf);
		} catch (IOException e) {
			parseError = "Cannot read " + tcf + ": " + e.getMessage();
			return;
		}
		if (blocks.isEmpty()) {
			parseError = "No [section 1] found in " + tcf;
			return;
		}

		// Every block is created and registered before any is initialised, because a core reads
		// its tag and source widths (I6400/I6500) from the CM block, wherever that stands in the
		// file.
		ArrayList<DeviceConfiguration> devices = new ArrayList<DeviceConfiguration>();
		for (Block block : blocks) {
			String versionError = checkVersion(block);
			if (versionError != null) {
				problems.add(versionError);
				parseError = String.join("; ", problems);
				return;
			}
			DeviceConfiguration dc = new DeviceConfiguration(block.registers, block.perfCounterRegisters,
					block.section3Content, this);
			if (devConfigCoreNumberMap.containsKey(dc.coreNumber)) {
				problems.add("line " + block.line + ": duplicate Core=" + coreName(dc.coreNumber) + " section ignored");
				continue;
			}
			devConfigCoreNumberMap.put(dc.coreNumber, dc);
			devices.add(dc);
			if (firstCoreFound == -1 && dc.coreNumber != CM_CORE) {
				firstCoreFound = dc.coreNumber;
			}
		}
		if (firstCoreFound == -1) {
			firstCoreFound = devices.get(0).coreNumber;
		}

		if (!problems.isEmpty()) {
			if (CmdLineArgs.argIsPresent("fail-on-tcf-errors")) {
				parseError = String.join("; ", problems);
				return;
			}
			for (String problem : problems) {
				System.err.println("TCF warning: " + problem);
			}
		}

		// The first core device to initialise also sets the one-time static configuration.
		// Missing registers are reported by the device itself on stderr, or thrown with
		// fail-on-tcf-errors; a throw (also "Missing CORE=CM section" on I6500) fails the parse.
		for (DeviceConfiguration dc : devices) {
			try {
				dc.init();
			} catch (RuntimeException e) {
				parseError = "Core " + coreName(dc.coreNumber) + ": " + (e.getMessage() == null ? e.toString() : e.getMessage());
				return;
			}
			srcIdMap.computeIfAbsent((int) dc.srcId, k -> new ArrayList<Integer>()).add(dc.coreNumber);
		}
		isFileParseSucessful = true;
	}

	/**
	 * The target configuration of a device whose registers were read from a probe (HDI live mode)
	 * rather than a .tcf: the device alone, entered before it initialises; it enters its source id.
	 */
	public TargetConfiguration(DeviceConfiguration dc)
	{
		devConfigCoreNumberMap.put(dc.coreNumber, dc);
		firstCoreFound = dc.coreNumber;
		isFileParseSucessful = true;
	}

	public DeviceConfiguration getDeviceConfiguration(int core)
	{
		return devConfigCoreNumberMap.get(core);
	}

	/**
	 * The device of the first core (in file order) that uses the source id, or null when none does.
	 */
	public DeviceConfiguration getDeviceConfigurationFromSrcId(int srcId)
	{
		ArrayList<Integer> cores = srcIdMap.get(srcId);
		if (cores == null || cores.isEmpty()) {
			return null;
		}
		return devConfigCoreNumberMap.get(cores.get(0));
	}

	public boolean hasSrc(int srcId)
	{
		ArrayList<Integer> cores = srcIdMap.get(srcId);
		return cores != null && !cores.isEmpty();
	}

	/** Number of devices (cores and CM) the file describes. */
	public int getNumDevices()
	{
		return devConfigCoreNumberMap.size();
	}

	private static String coreName(int core)
	{
		return core == CM_CORE ? "cm" : Integer.toString(core);
	}

	/**
	 * DeviceConfiguration reads the version without a null check and uses the effective version
	 * (vers on the command line, else the file's) to index its required-register lists.
	 */
	private String checkVersion(Block block)
	{
		Long fileVersion = block.registers.get(DeviceConfiguration.TCF_VERSION);
		if (fileVersion == null) {
			if (MipsDequeEngine.vers == 0) {
				return "line " + block.line + ": [section 1] has no VERSION";
			}
			block.registers.put(DeviceConfiguration.TCF_VERSION, (long) MipsDequeEngine.vers);
			fileVersion = (long) MipsDequeEngine.vers;
		}
		long version = (MipsDequeEngine.vers != 0) ? MipsDequeEngine.vers : fileVersion;
		if (version < 0 || version > MAX_TCF_VERSION) {
			return "line " + block.line + ": unsupported TCF version " + version + " (0.." + MAX_TCF_VERSION + ")";
		}
		return null;
	}

	private ArrayList<Block> readBlocks(File tcf) throws IOException
	{
		ArrayList<Block> blocks = new ArrayList<Block>();
		Block block = null;
		int section = 0;
		int lineNumber = 0;
		try (BufferedReader reader = Files.newBufferedReader(tcf.toPath(), StandardCharsets.ISO_8859_1)) {
			String rawLine;
			while ((rawLine = reader.readLine()) != null) {
				lineNumber++;
				String line = rawLine.trim();
				Matcher header = SECTION_HEADER.matcher(line);
				if (header.matches()) {
					section = Integer.parseInt(header.group(1));
					if (section == 1) {
						block = new Block(lineNumber);
						blocks.add(block);
					} else if (block == null || section > 3) {
						// The lines of a section that belongs nowhere are skipped with it.
						problems.add("line " + lineNumber + ": unexpected " + line);
						section = SKIPPED_SECTION;
					}
					continue;
				}
				if (section == SKIPPED_SECTION) {
					continue;
				}
				if (section == 3) {
					block.section3Content.append(rawLine).append('\n');
					continue;
				}
				if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || line.startsWith("//")) {
					continue;
				}
				if (section == 0) {
					problems.add("line " + lineNumber + ": outside any section: " + line);
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0) {
					problems.add("line " + lineNumber + ": not name=value: " + line);
					continue;
				}
				String name = line.substring(0, eq).trim().toLowerCase();
				String valueText = firstToken(line.substring(eq + 1));
				if (section == 1) {
					Long value = parseRegisterValue(name, valueText);
					if (value == null) {
						problems.add("line " + lineNumber + ": bad value for " + name + ": " + valueText);
						continue;
					}
					block.registers.put(name, value);
				} else {
					Matcher counter = PERF_COUNTER.matcher(name);
					Long value = parseNumber(valueText);
					if (!counter.matches() || value == null) {
						problems.add("line " + lineNumber + ": bad perf-counter control: " + line);
						continue;
					}
					long context = Long.parseLong(counter.group(1));
					int counterNumber = Integer.parseInt(counter.group(2));
					block.perfCounterRegisters.computeIfAbsent(context, k -> new LinkedHashMap<Integer, Long>()).put(counterNumber, value);
				}
			}
		}
		return blocks;
	}

	/** The value up to the first blank or trailing comment. */
	private static String firstToken(String text)
	{
		String value = text.trim();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isWhitespace(c) || c == '#' || c == ';') {
				return value.substring(0, i);
			}
		}
		return value;
	}

	private static Long parseRegisterValue(String name, String text)
	{
		if (name.equals(DeviceConfiguration.TCF_CORE) && text.equalsIgnoreCase("cm")) {
			return (long) CM_CORE;
		}
		if (name.equals(DeviceConfiguration.TCF_VERSION)) {
			Matcher m = VERSION_NUMBER.matcher(text);
			return m.matches() ? Long.valueOf(m.group(1)) : null;
		}
		return parseNumber(text);
	}

	/** 0x-prefixed hex (up to 64 bits, unsigned) or decimal; null if neither. */
	private static Long parseNumber(String text)
	{
		try {
			if (text.startsWith("0x") || text.startsWith("0X")) {
				return Long.parseUnsignedLong(text.substring(2), 16);
			}
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
