/*
 * Loads a text CPU trace file at construction, splitting its records into per-context lists, and
 * keeps a PC-to-opcode map that serves as a memory source. The dequeue engine calls the static
 * checks for each decoded TraceRecord. verifyFails walks forward through the matching context's
 * list to find a record with the same PC, or the same data address and value, and sanityCheckFails
 * and checkEndState flag other anomalies. Every failure goes through makeError, which sets the
 * process exit code and leaves its message in verifyError. All state is static. reset allocates
 * memmap and the frame arrays and clears INSTANCE, so it runs before construction, updateRange and
 * the checks.
 */
package com.selnerel.trace.dq.validate;

import com.selnerel.elf.elfmanager.ElfMemoryBlock;
import com.selnerel.trace.dq.core.BigIntegerFactory;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.ExitCode;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessorTcb5;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.mem.MemorySource;
import com.melradex.ics.traceDQ.MipsDQer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only one instance may exist at a time; the constructor throws if INSTANCE is already set.
 */
public class CpuTrace extends MemorySource {
	/**
	 * Once true, instruction and data verification return success without searching, and IPC sync
	 * deltas are not checked; an overflow record or running out of instruction records sets it.
	 */
	public static boolean alwaysVerify = false;

	/**
	 * One entry per context, indexed by a record's vp or a message's contextId; the constructor
	 * allocates MAX_CONTEXTS entries, so ids must be below 8.
	 */
	private static ContextState[] contextState;

	public static final int END_MARGIN = 10;

	/**
	 * Number of trace words at the end of the primary source within which early termination and
	 * unresolved branches are not reported.
	 */
	public static long endMargin = END_MARGIN;

	/**
	 * Indexed by source id with 64 entries allocated by reset; counts only nonzero trace words.
	 */
	public static int[] frameCount;

	public static int gapSize = 0;

	static CpuTrace INSTANCE = null;

	public static CpuTraceRecord lastMatch;

	static int lastMatchedLineNumber = 0;
	private static int lineNumber;
	/**
	 * The low 128 bits set, used as the data mask for 128-bit and MSA accesses.
	 */
	private static final BigInteger MASK128 = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);

	private static final int MAX_CONTEXTS = 8;
	public static long[] maxFrame;
	public static long maxSkippedRecords = -1;
	/**
	 * Maps each PC seen in the trace file to its opcode; fetchMemory and addressIsWithinRange
	 * answer only from it.
	 */
	static HashMap<BigInteger, Long> memmap;
	/**
	 * A value of -1 means no word has been seen yet for that source.
	 */
	public static long[] minFrame;
	/**
	 * Inclusive cycle ranges whose records are dropped while parsing and skipped while searching.
	 */
	private static ArrayList<NoTraceRange> noTraceList = new ArrayList<NoTraceRange>();
	private static Path pathTraceFile;
	private static BufferedReader reader;
	public static boolean showRtl = false;

	private static int skippedRecords;
	public static boolean verified = true;
	public static boolean verifyData = true;
	public static StringBuilder verifyError = null;
	public static CpuTraceRecord verifyFailureRecord;
	public static CpuTraceRecord verifyFailureSearchStartRecord;
	public static boolean verifyInst = true;
	private static boolean allowMemErrors;
	private static boolean allowOverflows;

	public static void checkEndState(TraceRecord lastTraceRecord) {

		// Compares the last dequeued word with the last nonzero word of the primary source. With
		// maxFrame 1000 and endMargin 10, lastDqdWord 989 raises the warning and 990 does not;
		// nothing is reported once the processor ran out of data.
		long lastWordForSrc = getMaxFrame(MipsDequeEngine.primarySrcId);
		if (!PdtraceProcessorTcb5.outOfData && MipsDQer.lastDqdWord < (lastWordForSrc - endMargin)) {
			verifyError = makeError(null, ExitCode.CODE.RTL_TRACE_EARLY_TERMINATION_WARNING);

			if (lastTraceRecord != null)
				verifyError.append("early termination warning: only DQ'd to frame " + lastTraceRecord.getFrameString()
						+ " of " + lastWordForSrc);
			else
				verifyError.append("early termination warning: did not dq any trace records, expected " + lastWordForSrc
						+ " trace words");

			MipsDQer.failed = true;
			if (lastTraceRecord != null)
				MipsDQer.failedFrame = lastTraceRecord.framenum;
			MipsDQer.failMessage = verifyError.toString();
		}
	}

	public static void createEvpFailure(TraceRecord tr) {
		verifyError = makeError(tr, ExitCode.CODE.SANITY_CHECK_LOOKS_LIKE_EVP_BUG);
	}

	/**
	 * Either check can overwrite verifyError, and the result is also true when an earlier check
	 * already set verifyError.
	 */
	public static boolean doInitialCheckFails() {

		if (!deviceConfig.traceIncludesContextId && !deviceConfig.traceVpValid) {
			if (INSTANCE != null && INSTANCE.numParsedContexts() > 1)
				verifyError = makeError(null, ExitCode.CODE.SANITY_CHECK_MTTRACEVP_IS_ZERO);
		}

		// Address or data capture without PC capture is an error unless the
		// validate-no-pc-data-trace option is given.
		boolean checkPC = !CmdLineArgs.argIsPresent("validate-no-pc-data-trace");
		checkPC = checkPC && !deviceConfig.traceCapturedPC;
		if (checkPC && (deviceConfig.traceCapturedLoadAddress || deviceConfig.traceCapturedLoadData
				|| deviceConfig.traceCapturedStoreAddress || deviceConfig.traceCapturedStoreData)) {
			verifyError = makeError(null, ExitCode.CODE.RTL_TRACE_NO_PC_WITH_ADDR_DATA_TRACE);
		}

		return verifyError != null;
	}

	/**
	 * Looks ofs positions past the last matched instruction record and returns that record only if
	 * it is data from the same cycle. In that case recordIndex moves onto it, so the next
	 * getNextRecord resumes right after it. With ofs 0 the candidate is at arrayIndex + 1.
	 */
	private static CpuTraceRecord getDataForCycle(ContextState ctx, int ofs) {
		int i = ctx.lastInstMatch.arrayIndex + 1 + ofs;
		if (i >= ctx.trace.size())
			return null;
		CpuTraceRecord tr = ctx.trace.get(i);
		if (tr.isData && tr.cycle == ctx.lastInstMatch.cycle) {
			ctx.recordIndex = i;
			return tr;
		}
		return null;
	}

	public static long getFrameCount(int src) {
		return frameCount[src];
	}

	public static CpuTrace getInstance() {
		return INSTANCE;
	}

	public static Object getLastLineNumber() {
		return lastMatchedLineNumber;
	}

	public static long getMaxFrame(int src) {
		return maxFrame[src];
	}

	public static long getMinFrame(int src) {
		return minFrame[src];
	}

	/**
	 * Consumes records until one passes shouldHaveTrace, leaving recordIndex just past it; returns
	 * null once the list is exhausted.
	 */
	private static CpuTraceRecord getNextRecord(int context) {
		boolean stillLooking = true;
		CpuTraceRecord tr = null;
		ContextState cs = contextState[context];
		while (stillLooking) {
			if (cs.recordIndex >= cs.trace.size())
				return null;

			tr = cs.trace.get(cs.recordIndex++);
			stillLooking = !shouldHaveTrace(context, tr);
			if (!stillLooking)
				break;
		}
		return tr;
	}

	/**
	 * Used while parsing; shouldHaveTrace applies the same test when reading back.
	 */
	private static boolean inTracedRange(int context, CpuTraceRecord tr) {

		if (tr.vp != context) {
			return false;
		}

		for (NoTraceRange r : noTraceList) {
			if (tr.cycle >= r.start && tr.cycle <= r.end) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Setting the exit code is a side effect of every call. The message holds the code, the
	 * offline path, the cycle of the current search start record if any, and the trace record.
	 */
	private static StringBuilder makeError(TraceRecord tr, ExitCode.CODE code) {

		ExitCode.set(code);

		StringBuilder ve = new StringBuilder();
		ve.append(code.toString());
		ve.append(": ");
		ve.append(CmdLineArgs.getOfflineFilePath());
		if (verifyFailureSearchStartRecord != null) {
			ve.append(" (");
			ve.append(verifyFailureSearchStartRecord.cycle);
			ve.append(") ");
		}
		ve.append("\n");
		if (tr != null)
			ve.append("Trace Record: " + tr.toString());
		return ve;
	}

	public static void reset() {
		verifyData = true;
		verifyInst = true;
		verified = true;
		verifyError = null;
		INSTANCE = null;
		// A null spec only clears the no-trace list.
		setNoTraceAt(null, 0);
		showRtl = false;
		skippedRecords = 0;
		maxFrame = new long[64];
		minFrame = new long[64];
		for (int i = 0; i < minFrame.length; i++) {
			minFrame[i] = -1;
		}

		frameCount = new int[64];

		// reset starts this at 0 although the field's initializer is -1.
		maxSkippedRecords = 0;
		lastMatchedLineNumber = 0;
		endMargin = END_MARGIN;
		alwaysVerify = false;
		memmap = new HashMap<BigInteger, Long>();
		pathTraceFile = null;

		// Options are read once here and consulted by sanityCheckFails.
		allowMemErrors = CmdLineArgs.argIsPresent("sc_allowmemerrors");
		allowOverflows = CmdLineArgs.argIsPresent("sc_allowoverflow");

	}

	/**
	 * A pc of -1 disables the IPC sync delta check for that context until an instruction match
	 * stores a new pc.
	 */
	private static void resetPC() {
		for (ContextState s : contextState) {
			s.pc = -1;
		}
	}

	/**
	 * Returns true whenever verifyError is non-null, including an error left by an earlier call.
	 */
	public static boolean sanityCheckFails(TraceRecord tr) {

		switch (tr.getFrameType()) {
		case TraceRecord.TRACETYPE_OVERFLOW:
			if (!allowOverflows && deviceConfig.inhibitOverflow) {
				verifyError = makeError(tr, ExitCode.CODE.SANITY_CHECK_UNEXPECTED_OVERFLOW);
			}
			break;
		case TraceRecord.TRACETYPE_MEM_READ_ERROR:

			if (!allowMemErrors) {
				// Only the low 32 bits are compared, so 0xFFFFFFFFFF250000 becomes 0xFF250000 and
				// falls in the window.
				long trAddr = tr.addr & 0xFFFFFFFFL;
				// memory errors inside this address window are tolerated
				if (!CmdLineArgs.continueOnError() && (trAddr < 0xff200000L || trAddr >= 0xff2fffffL))
					verifyError = makeError(tr, ExitCode.CODE.SANITY_CHECK_MEMORY_VERIFY_ERROR);
			}
			break;
		case TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA:
			verifyError = makeError(tr, ExitCode.CODE.SANITY_CHECK_UNEXPECTED_PC_DELTA);
			break;
		case TraceRecord.TRACETYPE_UNRESOLVED_BRANCH:

			// Divides the frame number by frameMultiplier to get a trace word index. With maxFrame
			// 500 and endMargin 10, word 489 is an error and word 495 is not.
			long errWord = tr.framenum / MipsDequeEngine.frameMultiplier;
			long lastWordForSrc = getMaxFrame(MipsDequeEngine.primarySrcId);
			if (errWord < (lastWordForSrc - endMargin)) {
				verifyError = makeError(tr, ExitCode.CODE.SANITY_CHECK_UNRESOLVED_BRANCH);
			}
			break;

		default:
		}

		return verifyError != null;
	}

	/**
	 * A null spec clears the list. An empty spec reads the first line of
	 * notraceat_css0_core<src>.txt in the offline directory and silently does nothing if that file
	 * is missing. Any other spec is first tried as a file name in that directory; if the file
	 * can't be read, the spec text itself is parsed.
	 */
	public static void setNoTraceAt(String spec, int src) {
		noTraceList.clear();

		String tmp = spec;

		if (tmp == null)
			return;
		if (tmp.isEmpty())
			tmp = "notraceat_css0_core" + Integer.toString(src) + ".txt";

		if (tmp != null) {
			Path p = Paths.get(CmdLineArgs.getOfflineFilePath(), tmp);
			try {
				List<String> lines = Files.readAllLines(p, Charset.defaultCharset());
				if (lines.isEmpty())
					return;
				if (lines.get(0) != null)
					tmp = lines.get(0);
			} catch (IOException e) {
				// The default file is optional.
				if (spec.isEmpty())
					return;
			}
		}

		// The notraceat= prefix is optional and is matched without regard to case.
		if (tmp.toLowerCase().startsWith("notraceat="))
			tmp = tmp.substring("notraceat=".length());

		String[] parts = tmp.split(",");

		if (parts.length == 0)
			return;

		for (String part : parts) {

			// Given "100-200,350,400-end", the upper bound is made exclusive by subtracting one,
			// so this yields [100,199], [350,350] and [400,Integer.MAX_VALUE].
			if (part.contains("-")) {
				String[] ends = part.split("-");
				int start = Integer.parseInt(ends[0]);
				int end = Integer.MAX_VALUE;

				if (!ends[1].toLowerCase().contentEquals("end"))
					end = Integer.parseInt(ends[1]) - 1;
				noTraceList.add(new NoTraceRange(start, end));
			} else {
				noTraceList.add(new NoTraceRange(Integer.parseInt(part), Integer.parseInt(part)));
			}

		}

	}

	private static boolean shouldHaveTrace(int context, CpuTraceRecord tr) {

		if (tr.vp != context) {
			return false;

		}

		for (NoTraceRange r : noTraceList) {
			if (tr.cycle >= r.start && tr.cycle <= r.end) {
				return false;
			}

		}
		return true;
	}

	/**
	 * When values are not checked, steps over a data record from the same cycle that directly
	 * follows, so it is not matched against the next trace message.
	 */
	private static void skipSecondValueRecord(int context, CpuTraceRecord first) {
		ContextState cs = contextState[context];
		if (cs.recordIndex < cs.trace.size()) {
			CpuTraceRecord tr = cs.trace.get(cs.recordIndex);
			if (tr.isData && tr.cycle == first.cycle)
				cs.recordIndex++;
		}
	}

	/**
	 * minFrame keeps the first address seen for the source; maxFrame and frameCount advance only
	 * for nonzero data words.
	 */
	public static void updateRange(RawTraceWord rtw) {
		if (minFrame[rtw.src] == -1)
			minFrame[rtw.src] = rtw.addr;

		if (!rtw.data.equals(BigInteger.ZERO)) {
			maxFrame[rtw.src] = rtw.addr;
			frameCount[rtw.src]++;
		}
	}

	public static boolean verifyFails(TraceRecord tr) {
		tr.getTmoas().getCpuMode();

		switch (tr.getFrameType()) {
		case TraceRecord.TRACETYPE_PC:
			if (!verifyInstnRecord(tr)) {

				verifyError = makeError(tr, ExitCode.CODE.RTL_TRACE_INSTRUCTION_VERIFY_ERROR);
			}

			break;
		case TraceRecord.TRACETYPE_LOAD:
		case TraceRecord.TRACETYPE_LOAD8:
		case TraceRecord.TRACETYPE_LOAD16:
		case TraceRecord.TRACETYPE_LOAD32:
		case TraceRecord.TRACETYPE_LOAD64:
			if (!verifyDataRecord(tr, deviceConfig.traceCapturedLoadAddress, deviceConfig.traceCapturedLoadData))
				verifyError = makeError(tr, ExitCode.CODE.RTL_TRACE_DATA_LOAD_VERIFY_ERROR);
			break;

		case TraceRecord.TRACETYPE_STORE:
		case TraceRecord.TRACETYPE_STORE8:
		case TraceRecord.TRACETYPE_STORE16:
		case TraceRecord.TRACETYPE_STORE32:
		case TraceRecord.TRACETYPE_STORE64:

			if (!verifyDataRecord(tr, deviceConfig.traceCapturedStoreAddress, deviceConfig.traceCapturedStoreData))
				verifyError = makeError(tr, ExitCode.CODE.RTL_TRACE_DATA_STORE_VERIFY_ERROR);
			break;
		case TraceRecord.TRACETYPE_OVERFLOW:
			alwaysVerify = true;
			break;
		case TraceRecord.TRACETYPE_IPC_SYNC:
			if (!alwaysVerify) {
				int contextId = ((TFMessage) tr.sourceTfm).contextId;
				if (contextId == -1)
					contextId = 0;

				// Expects the sync address to be the last matched instruction's pc plus 4. With pc
				// 0x1000 and a sync at 0x1008, a difference of 8 bytes is reported.
				if (contextState[contextId].pc != -1 && contextState[contextId].pc + 4 != tr.addr) {

					long diff = tr.addr - contextState[contextId].pc;
					verifyError = makeError(tr, ExitCode.CODE.RTL_TRACE_UNEXPECTED_IPC_DELTA_ERROR);

					verifyError.append("PC difference: ");
					verifyError.append(diff);
					verifyError.append(" bytes");
					verifyError.append("\n");
				}
			}

			break;
		case TraceRecord.TRACETYPE_RESYNCING:
		case 41:
			// Resync records clear every context's stored pc, so the next IPC sync is not compared
			// against stale state.
			resetPC();
			break;
		default:
			;
		}
		return verifyError != null;
	}

	/**
	 * After an instruction match, the candidates are the data records directly following it in the
	 * same cycle, and only one attempt is made (looking false). Otherwise it scans forward for a
	 * data record of the same load/store kind. Until one data match has succeeded (findFirst), a
	 * mismatch fails; after that, mismatches are counted in gapSize and the search continues.
	 */
	private static boolean verifyDataRecord(TraceRecord tr, boolean checkAddr, boolean checkValue) {
		CpuTraceRecord r = null;
		CpuTraceRecord r2 = null;
		if (alwaysVerify || !verifyData)
			return true;

		if (MipsDequeEngine.invalidateDataTrace || tr.dataIsInvalid)
			return true;

		if (!checkAddr && !checkValue)
			return true;

		if (checkAddr && tr.addr == -1)
			return true;

		int contextId = ((TFMessage) tr.sourceTfm).contextId;
		if (contextId == -1)
			contextId = 0;
		ContextState ctx = contextState[contextId];

		TFMessage tfm = (TFMessage) tr.sourceTfm;

		gapSize = 0;
		verifyFailureSearchStartRecord = null;

		boolean looking = true;

		if (ctx.lastInstMatch != null) {
			r = getDataForCycle(ctx, 0);
			if (r == null)
				return true;

			r2 = getDataForCycle(ctx, 1);
			looking = false;

		}

		boolean found = (r != null);
		while (true) {
			if (!found) {
				r = getNextRecord(contextId);
				if (r == null) {
					verified = false;
					verifyFailureRecord = r;
					return false;
				}
				if (verifyFailureSearchStartRecord == null) {
					verifyFailureSearchStartRecord = r;
				}
				found = r.isData && r.isLoad == tfm.isLoad;
				continue;
			}
			// A message without data accepts the candidate. An 8-byte access also consumes the
			// next eligible record as its second half.
			if (tfm.hasNoData) {
				if (r.ldstSize == 8)
					getNextRecord(contextId);
				lastMatchedLineNumber = r.lineNumber;
				lastMatch = r;
				ctx.findFirst = true;
				ctx.lastDataMatch = lastMatch;
				return true;

			}

			BigInteger biAddr = BigIntegerFactory.makeBigInteger(tr.getAddr());
			BigInteger biValue = null;

			BigInteger dvMask = MASK128;

			boolean is128 = tfm.associatedTd1 != null;

			// Without a second data message or MSA, the mask covers ldstSize bytes, so size 4
			// gives 0xFFFFFFFF.
			if (!is128 && !tr.msa)
				dvMask = BigInteger.ONE.shiftLeft(r.ldstSize * 8).subtract(BigInteger.ONE);

			if (tr.dataValue != null) {
				biValue = tr.dataValue.and(dvMask);
			}

			if (checkAddr && r.ldstAddr == null) {
				verified = false;
				verifyFailureRecord = r;
				if (ctx.findFirst) {

					gapSize++;
					found = false;

					if (!looking)
						return false;
					continue;
				} else
					return false;
			}

			BigInteger targetAddr = r.ldstAddr;
			BigInteger targetValue = r.ldstValue.and(dvMask);

			if (!checkValue)
				skipSecondValueRecord(contextId, r);

			int savedLocation = -1;
			// A 16-byte value traced as two 8-byte records is rebuilt from a second record r2.
			// savedLocation lets a failed comparison rewind recordIndex to just after r, so r2 can
			// be tried again as a first half.
			if (tfm.associatedTd1 == null || r.ldstSize != 8) {

				// A 16-byte record whose value fits in 64 bits is compared against only the low 64
				// bits of the traced value.
				if (biValue != null && r.ldstSize == 16 && r.ldstValue.bitLength() < 65)
					biValue = biValue.and(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE));
			} else {

				savedLocation = ctx.recordIndex;
				if (r2 == null) {
					r2 = getNextRecord(contextId);
					if (r2 == null) {
						verified = false;
						verifyFailureRecord = r;
						return false;

					}

					while (r2 != null && !r2.isData) {
						r2 = getNextRecord(contextId);
						if (r2 == null) {
							if (ctx.findFirst) {
								gapSize++;
								found = false;
								continue;
							} else {
								verified = false;
								verifyFailureRecord = r;
								return false;
							}
						}
					}
				}

				if (r2 == null) {
					verified = false;
					verifyFailureRecord = r;
					return false;
				}

				// Two data messages with the same ad value are accepted without comparing address
				// or value.
				if (tfm.associatedTd1.ad == tfm.associatedTd0.ad) {
					verified = true;
					lastMatchedLineNumber = r.lineNumber;
					lastMatch = r;
					ctx.lastDataMatch = lastMatch;
					ctx.findFirst = true;
					return true;
				}

				// The lower address supplies the low half. With r at 0x100 holding A and r2 at
				// 0x108 holding B, the target is A + (B << 64) at address 0x100.
				if (r.ldstAddr.compareTo(r2.ldstAddr) < 0) {

					targetValue = r.ldstValue.add(r2.ldstValue.shiftLeft(r2.ldstSize * 8));
					targetAddr = r.ldstAddr;
				} else {

					targetValue = r2.ldstValue.add(r.ldstValue.shiftLeft(r.ldstSize * 8));
					targetAddr = r2.ldstAddr;
				}

			}

			// Before the first data match a mismatch fails at once; afterwards the record counts
			// as a gap and the search moves on.
			if (checkAddr && biAddr.compareTo(targetAddr) != 0) {

				if (!ctx.findFirst) {
					verified = false;
					verifyFailureRecord = r;
					return false;
				}

				gapSize++;
				found = false;
				if (savedLocation != -1) {
					ctx.recordIndex = savedLocation;
				}

			} else

			if (checkValue && biValue != null && biValue.compareTo(targetValue) != 0) {

				if (ctx.findFirst) {
					gapSize++;
					found = false;

					if (savedLocation != -1) {
						ctx.recordIndex = savedLocation;
					}
				} else {
					verified = false;
					verifyFailureRecord = r;
					return false;
				}
			} else {
				verified = true;

				lastMatchedLineNumber = r.lineNumber;
				lastMatch = r;
				ctx.lastDataMatch = lastMatch;
				ctx.findFirst = true;

				return true;
			}

			// In the after-instruction mode only the one candidate is tried.
			if (!looking)
				return false;
		}

	}

	/**
	 * Skips records until one has a PC equal to the message address. It counts the skipped records
	 * in skippedRecords and keeps their maximum in maxSkippedRecords. A match stores the pc and
	 * lastInstMatch, and sets dataInst when the message is a load or store. If the context has no
	 * records left at all, checking stops for good through alwaysVerify.
	 */
	private static boolean verifyInstnRecord(TraceRecord tr) {

		CpuTraceRecord r = null;
		if (alwaysVerify || !verifyInst)
			return true;

		BigInteger biAddr = BigIntegerFactory.makeBigInteger(tr.getAddr());

		int contextId = ((TFMessage) tr.sourceTfm).contextId;
		if (contextId == -1)
			contextId = 0;

		verifyFailureSearchStartRecord = null;
		r = getNextRecord(contextId);
		if (r == null) {
			alwaysVerify = true;
			verified = true;
			contextState[contextId].pc = tr.addr;
			return verified;
		}
		// Remembers the record after the first candidate, where a retry of this search would
		// start.
		if (contextState[contextId].recordIndex < contextState[contextId].trace.size())
			contextState[contextId].firstPotentialMatch = contextState[contextId].trace
					.get(contextState[contextId].recordIndex);
		verifyFailureSearchStartRecord = r;

		do {

			if (r.pc != null && biAddr.compareTo(r.pc) == 0) {

				lastMatchedLineNumber = r.lineNumber;
				lastMatch = r;
				if (skippedRecords > maxSkippedRecords)
					maxSkippedRecords = skippedRecords;
				skippedRecords = 0;
				contextState[contextId].pc = tr.addr;
				contextState[contextId].lastInstMatch = lastMatch;
				contextState[contextId].dataInst = null;
				TFMessage tfm = (TFMessage) tr.sourceTfm;
				if (tfm.isLoad || tfm.isStore)
					contextState[contextId].dataInst = lastMatch;
				return true;
			}
			skippedRecords++;
			r = getNextRecord(contextId);
		} while (r != null);

		verified = false;
		verifyFailureRecord = r;
		return verified;
	}

	CpuTraceRecord prev = null;

	public static DeviceConfiguration deviceConfig = null;

	/**
	 * The configuration is stored before the INSTANCE check, and INSTANCE is set before the file
	 * checks, so a failed construction still blocks another one until reset. The whole file is
	 * parsed here, and the reader is closed even if parsing throws.
	 */
	public CpuTrace(DeviceConfiguration deviceConfig, Path tracePath) throws Exception {
		super();
		CpuTrace.deviceConfig = deviceConfig;

		if (INSTANCE != null)
			throw new UnsupportedOperationException("Only one CpuTrace source supported");

		contextState = new ContextState[MAX_CONTEXTS];
		for (int i = 0; i < MAX_CONTEXTS; i++) {
			contextState[i] = new ContextState();
		}

		INSTANCE = this;
		cacheByBlock = false;
		pathTraceFile = tracePath;
		if (!Files.exists(pathTraceFile)) {
			verifyError = makeError(null, ExitCode.CODE.NO_CPU_TRACE_FILE);
			throw new Exception(ExitCode.CODE.NO_CPU_TRACE_FILE.toString() + ": " + pathTraceFile.toString());

		}

		if (!Files.isRegularFile(pathTraceFile)) {
			verifyError = makeError(null, ExitCode.CODE.CPU_TRACE_FILE_UNREADABLE);
			throw new Exception(ExitCode.CODE.CPU_TRACE_FILE_UNREADABLE.toString() + ": " + pathTraceFile.toString());

		}

		if (showRtl)
			System.out.println("RTL Trace File: " + pathTraceFile.toString());
		reader = new BufferedReader(new FileReader(pathTraceFile.toFile()));

		lineNumber = 0;

		try {
			parse();
		} finally {
			reader.close();
		}

	}

	@Override
	public boolean addressIsWithinRange(long tag, long address) {
		BigInteger biAddr = BigIntegerFactory.makeBigInteger(address);
		return memmap.containsKey(biAddr);
	}

	@Override
	protected ElfMemoryBlock fetchMemory(long tag, long addr) throws Exception {
		BigInteger address = BigIntegerFactory.makeBigInteger(addr);
		if (memmap.containsKey(address)) {
			ElfMemoryBlock b = new ElfMemoryBlock();
			b.blockStart = addr;
			long opcode = memmap.get(address);
			b.data = new byte[4];

			b.data[3] = (byte) ((opcode >> 24) & 0xFF);
			b.data[2] = (byte) ((opcode >> 16) & 0xFF);
			b.data[1] = (byte) ((opcode >> 8) & 0xFF);
			b.data[0] = (byte) ((opcode >> 0) & 0xFF);

			return b;
		}
		return null;
	}

	@Override
	public String getMemoryRange() {
		BigInteger min = new BigInteger("FFFFFFFFFFFFFFFF", 16);
		BigInteger max = BigInteger.ZERO;

		for (BigInteger addr : memmap.keySet()) {
			if (addr.compareTo(min) < 0)
				min = addr;
			if (addr.compareTo(max) > 0)
				max = addr;
		}

		return new StringBuilder().append("0x").append(min.toString(16).toUpperCase()).append("..").append("0x")
				.append(max.toString(16).toUpperCase()).toString();

	}

	/**
	 * Counts the contexts that hold at least one parsed record.
	 */
	private int numParsedContexts() {
		int result = 0;

		for (int i = 0; i < MAX_CONTEXTS; i++) {
			result += (contextState[i].trace.size() > 0) ? 1 : 0;
		}
		return result;
	}

	/**
	 * lineNumber counts every physical line, including skipped ones, so record line numbers match
	 * the file. An R.BadInstr line removes the previously kept record from its context list before
	 * being parsed itself. Any line that throws while being parsed is dropped silently.
	 */
	private void parse() {
		try {
			String line = "";
			while (line != null && ((line = reader.readLine()) != null)) {
				try {
					lineNumber++;
					if (line.contains("P Event::"))
						continue;
					if (line.contains("R.BadInstr") && prev != null) {
						contextState[prev.vp].trace.remove(prev.arrayIndex);
						prev = null;
					}

					line = line.trim();

					CpuTraceRecord r = new CpuTraceRecord(lineNumber, line);
					boolean insert = false;
					if (inTracedRange(r.vp, r)) {
						// keep consecutive data records of the same kind in ascending address order
						if (prev != null && prev.vp == r.vp) {
							if (r.isData && prev.isData == r.isData && prev.isLoad == r.isLoad
									&& prev.lineNumber == r.lineNumber - 1 && prev.ldstAddr.compareTo(r.ldstAddr) > 0) {
								insert = true;

							}

						}
						if (insert) {

							int index = prev.arrayIndex;
							contextState[r.vp].trace.add(index, r);
							r.arrayIndex = index;
							for (int i = index + 1; i < contextState[r.vp].trace.size(); i++)
								contextState[r.vp].trace.get(i).arrayIndex = i;
						} else {
							contextState[r.vp].trace.add(r);
							r.arrayIndex = contextState[r.vp].trace.size() - 1;
						}
						prev = r;
					}
					// PCs enter memmap even for records that were filtered out of the context
					// lists.
					if (r.pc != null)
						memmap.put(r.pc, r.opcode);
				} catch (Exception e) {

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
