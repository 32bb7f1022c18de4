package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.cm.CmTfMessage;
import com.selnerel.trace.dq.pdtrace.cm2.CM2TFFactory;
import com.selnerel.trace.dq.pdtrace.cm2.CM_TF1;
import com.selnerel.trace.dq.pdtrace.cm2.CM_TF2;
import com.selnerel.trace.dq.pdtrace.cm2.CM_TF3;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;
import com.selnerel.trace.dq.pdtrace.cm35.CM35TFFactory;
import com.selnerel.trace.dq.pdtrace.cm35.Cm35TfMessage;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TFTimeStamp;
import com.selnerel.trace.dq.util.ProfilingTools;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles Trace Word Processing and Packaging For Global Core Messages and Cm
 * Messages This manager will buffer data.
 */
public class PdtraceTmMsgManager {

	/**
	 * Used to store state data per source config requirement
	 */
	public class PerSourceMetaData {
		// for parsing support
		BigInteger remainderData = BI_M1;
		int remainderBitPos = -1;
		long remainderAddress = -1;
		ArrayList<Object> tmDataBucket = new ArrayList<Object>(); // raw message
		int currentTcId = -1;
		int coreNumber = -1;

	}

	/**
	 * Currently, this class will support up a single source
	 */
	ITraceSource traceSource = null;
	/**
	 * Static, so every new manager overwrites the payload width that all existing managers use.
	 */
	static int twDataLength = -1;
	private boolean hasTimeStampData;
	private int twHeaderWidth;

	// state data for all cores
	ArrayList<PerSourceMetaData> srcMetaData = new ArrayList<PerSourceMetaData>();
	static int currentTcId = -1;

	// for remainder
	BigInteger remainderTwDataCore = BI_M1;
	int remainderBitPosCore = -1;
	long remainderAddressCore = -1;

	// for remainder, separate for cm...
	BigInteger remainderTwDataCm = BI_M1;
	int remainderBitPosCm = -1;
	long remainderAddressCm = -1;
	int coreNumber = -1;

	/**
	 * Creates a manager for the given trace source and core.
	 * 
	 * @param traceSource
	 * @param coreNumber
	 */
	public PdtraceTmMsgManager(ITraceSource traceSource, int coreNumber) {
		this.traceSource = traceSource;
		// The header is the tag plus the source field, and the rest of the word is payload. For
		// example, 64-bit words with a 4-bit tag and a 4-bit source field leave 56 payload bits.
		this.twHeaderWidth = traceSource.getTagWidth() + traceSource.getSrcFieldBitCount();
		twDataLength = traceSource.getSrcDataWidth() - twHeaderWidth;
		this.coreNumber = coreNumber;

		// This is static and shared, so constructing any manager discards the buffer info that
		// getTMBufferInfo has accumulated.
		currentBufferInfo = null;

		hasTimeStampData = traceSource.hasTimeStampData();

		if (hasTimeStampData && currentTimeStamp == null && traceSource.hasNextTimeStamp())
			currentTimeStamp = new TFTimeStamp(traceSource.getNextTimeStamp());

		// long TF5 messages only for tcb rev 1 with XIC available

		CoreTFFactory.isTf5Long = MipsDequeEngine.deviceConfiguration.tcbRev == 1
				&& MipsDequeEngine.deviceConfiguration.isPdtXicAvailable;
	}

	private ArrayList<Cm2TfMessage> cmDataBucketAllSrcPorts = new ArrayList<Cm2TfMessage>();

	public ArrayList<Cm2TfMessage> getAllCMMessages() {
		return cmDataBucketAllSrcPorts;
	}

	/**
	 * Aligns the CM TF1/TF2 messages with the CM TF3 messages and with the core
	 * LSU messages by matching their COS ids, then collects the aligned CM TF1/TF2
	 * messages.
	 */

	public void alignCmData() {
		// Alignment matches COS ids, so it only runs on devices with the LSM bit.
		if (MipsDequeEngine.deviceConfiguration.hasLsmBit) {

			// 1. refresh all data
			refreshAllSubLists();

			// 2. cm12: get offset (2,3)
			int cm12to3offset = getCmTf12Tf3Offset();

			// 255 is the "no offset matched" result, and in that case no associations are made.
			if (cm12to3offset < 255)
				associateCmTf12Tf3Msgs(cm12to3offset);

			int tmLsuCmOffset = getTmLsuCmOffset();
			if (tmLsuCmOffset < 255)
				associateTmLsmWithCmTf12Msgs(tmLsuCmOffset);
			// Nothing here clears cmDataFinalBucket, so it grows across blocks. TF1/TF2 messages
			// are added even when neither offset matched.
			cmDataFinalBucket.addAll(cmDataBucketTf12);
		}
	}

	private ArrayList<TFMessage> tmDataBucket = new ArrayList<TFMessage>();
	private ArrayList<CmTfMessage> cm35Bucket = new ArrayList<CmTfMessage>();
	private ArrayList<Cm2TfMessage> cmDataBucket = new ArrayList<Cm2TfMessage>();
	private ArrayList<Cm2TfMessage> cmDataBucketTf12 = new ArrayList<Cm2TfMessage>();
	private ArrayList<Cm2TfMessage> cmDataBucketTf3 = new ArrayList<Cm2TfMessage>();
	private ArrayList<TFMessage> tmLsmDataBucket = new ArrayList<TFMessage>();
	private ArrayList<Cm2TfMessage> cmDataFinalBucket = new ArrayList<Cm2TfMessage>();

	public ArrayList<Cm2TfMessage> getAlignedCmData() {
		return cmDataFinalBucket;
	}

	/**
	 * Reads until the source ends, an abort is requested or 5000 core messages are buffered. The
	 * limit is only checked after a whole trace word, so a block can run slightly over.
	 */
	public synchronized ArrayList<TFMessage> getNextTFMessageBlock() throws DQException {
		while (traceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null && MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			RawTraceWord rawTraceWord = traceSource.getNextTraceWord();
			if (rawTraceWord == null)
				break;
			// Source 15 carries CM words, so it is never treated as a core, even when coreNumber
			// is 15.
			if (rawTraceWord.src == coreNumber && rawTraceWord.src != 15)// matched the core
				this.processRawtoTm(rawTraceWord, false);
			else if (MipsDequeEngine.showAlignedCmInfo && rawTraceWord.src == 15) {
				// Both CM parsers share the CM remainder fields, and cmRev picks one of them for
				// every word.
				if (MipsDequeEngine.cmRev == 35)
					this.processRawtoTmCm35(rawTraceWord);
				else
					this.processRawtoTmCm2(rawTraceWord);
			}
			if (tmDataBucket.size() >= 5000)
				break;
		}

		// processRawtoTm only offers a timestamp to a message once a later one arrives, so the
		// last message of the block gets its chance here.
		if (hasTimeStampData && !tmDataBucket.isEmpty()) {
			appendTimeStamp(tmDataBucket.size() - 1);
		}

		// Alignment must run before the buckets are cleared below.
		if (MipsDequeEngine.showAlignedCmInfo && !cmDataBucket.isEmpty())
			alignCmData();

		// A new list holding the same message objects, so clearing tmDataBucket does not empty
		// what is returned.
		ArrayList<TFMessage> returnList = getDeepCopyBucket();

		/// prep for next block
		cmDataBucket.clear();
		cmDataBucketTf12.clear();
		cmDataBucketTf3.clear();
		tmDataBucket.clear();

		ProfilingTools.tfMessageCount += returnList.size();

		return returnList;
	}

	TFTimeStamp currentTimeStamp = null;

	private ArrayList<TFMessage> getDeepCopyBucket() {
		ArrayList<TFMessage> returnList = new ArrayList<TFMessage>();
		returnList.addAll(tmDataBucket);
		return returnList;
	}

	/**
	 * Appending timestamp to the end of data bucket.. we add a timestamp object if
	 * the buckets frame number exceeds the timestamp's, then will call and update
	 * the timestamp...
	 * 
	 * Also limit timestmp frequency...not just 1:1
	 * 
	 * @param lastMessageIndex
	 */
	private void appendTimeStamp(int lastMessageIndex) {
		// The next timestamp is consumed only once the current one is inserted, or when there is
		// no current one.
		TFMessage tfMessage = tmDataBucket.get(lastMessageIndex);

		if (currentTimeStamp != null) {
			// skip timestamps lagging more than 500 frames behind the message
			while (tfMessage.frameNumMajor - currentTimeStamp.frameNumMajor > 500 && traceSource.hasNextTimeStamp()) {
				currentTimeStamp = new TFTimeStamp(traceSource.getNextTimeStamp());
			}

			if (currentTimeStamp.frameNumMajor <= tfMessage.frameNumMajor) {
				// Inserting at the message's index puts the timestamp before that message and
				// shifts the message up by one.
				tmDataBucket.add(lastMessageIndex, currentTimeStamp);
			} else
				return;
		}

		// prep the next timestamp:
		if (traceSource.hasNextTimeStamp())
			currentTimeStamp = new TFTimeStamp(traceSource.getNextTimeStamp());
		else
			currentTimeStamp = null;

	}

	/**
	 * ignoreTimeStamps is true when scanning for buffer info, so that scan consumes no timestamps.
	 */
	private void processRawtoTm(RawTraceWord rawTraceWord, boolean ignoreTimeStamps) {
		if (rawTraceWord == null)
			return;

		long newBaseAddr = -1;
		int lastBucketIndex = tmDataBucket.size() - 1;

		BigInteger twData = rawTraceWord.tfData;
		TFMessage tfMessage;
		BigInteger mask, test;
		int dataBitPos = rawTraceWord.startBit;
		// A pending remainder is the unparsed top of the previous word, and its message continues
		// in the low bits of this word.
		if (!remainderTwDataCore.equals(BI_M1)) {
			// this means we had a previous trace word we need to stitch for frame data
			newBaseAddr = remainderAddressCore * MipsDequeEngine.frameMultiplier + remainderBitPosCore + twHeaderWidth;
			// goto create Trace Frame message
			if (dataBitPos == 0) {
				// otherwise need to test next trace word. We dont need the remainder, we can
				// ignore it...

				newBaseAddr = rawTraceWord.addr * MipsDequeEngine.frameMultiplier + dataBitPos + twHeaderWidth;
				tfMessage = CoreTFFactory.createTfMsg(newBaseAddr, twData, 0, false, twDataLength);
				// With a start bit of 0 the remainder is dropped, and the message parsed from bit
				// 0 takes this word's base address.
				if (tfMessage != null) {
					if (!ignoreTimeStamps && hasTimeStampData && lastBucketIndex >= 0) {
						appendTimeStamp(lastBucketIndex);
					}
					tmDataBucket.add(tfMessage);
					// goto get next fram message
					lastBucketIndex = tmDataBucket.size() - 1;

					// Without cycle-accurate trace, each message advances one bit less than its
					// msgBitCount.
					dataBitPos = dataBitPos + tfMessage.msgBitCount
							+ (MipsDequeEngine.deviceConfiguration.cycleAccurateTrace ? 0 : -1); // advance bit

				}
			} else {
				// test remainder + current trace word for the next
				mask = BigInteger.ONE.shiftLeft(dataBitPos).subtract(BigInteger.ONE);
				// The mask keeps the low startBit bits, which are the tail of the split message.
				// For example, a remainder at position 50 of 56 payload bits leaves 6 bits, and a
				// startBit of 10 puts this word's 10 bits at positions 6 to 15 above them.
				test = twData.and(mask); // clear out extra bits
				test = test.shiftLeft(twDataLength - remainderBitPosCore).or(remainderTwDataCore);
				// The stitched message is read from bit 0 and does not move dataBitPos, so the
				// loop below resumes at startBit.
				tfMessage = CoreTFFactory.createTfMsg(newBaseAddr, test, 0, true, twDataLength);
				if (tfMessage != null) {
					if (!ignoreTimeStamps && hasTimeStampData && lastBucketIndex >= 0) {
						appendTimeStamp(lastBucketIndex);
					}
					tmDataBucket.add(tfMessage);
					// goto get next fram message
					lastBucketIndex = tmDataBucket.size() - 1;
				}
			}
		}

		// loop on available data
		while (dataBitPos < twDataLength) {

			// Global bit address: frame address times frameMultiplier, plus the header width and
			// the bit offset. For example, address 10, multiplier 64, bit 20 and header 8 give
			// 668.
			newBaseAddr = rawTraceWord.addr * MipsDequeEngine.frameMultiplier + dataBitPos + twHeaderWidth;
			// goto create tf message
			tfMessage = CoreTFFactory.createTfMsg(newBaseAddr, twData, dataBitPos, false, twDataLength);
			// A null message ends parsing of this word, and the bits still unparsed become the
			// remainder.
			if (tfMessage == null)
				break;
			if (!ignoreTimeStamps && hasTimeStampData && lastBucketIndex >= 0)
				appendTimeStamp(lastBucketIndex);
			tmDataBucket.add(tfMessage);
			// goto get next fram message
			lastBucketIndex = tmDataBucket.size() - 1;

			// test if there is enough data
			dataBitPos = dataBitPos + tfMessage.msgBitCount
					+ (MipsDequeEngine.deviceConfiguration.cycleAccurateTrace ? 0 : -1); // advance bit pos...
		}

		// Only an exact end leaves nothing pending. Otherwise the bits from dataBitPos up are
		// kept, with this word's address, for the next word.
		if (dataBitPos == twDataLength) {
			// souurce completed, clear leftovers
			remainderTwDataCore = BI_M1;
			remainderBitPosCore = -1;
			remainderAddressCore = -1;
		} else {
			remainderTwDataCore = twData.shiftRight(dataBitPos);
			remainderBitPosCore = dataBitPos;
			remainderAddressCore = rawTraceWord.addr;
		}

	}

	/**
	 * Marker for "no remainder", compared with equals. CM remainders come from masked,
	 * non-negative payload, so they never equal it.
	 */
	private static final BigInteger BI_M1 = BigInteger.valueOf(-1);

	private void processRawtoTmCm2(RawTraceWord rawTraceWord) {

		if (rawTraceWord == null)
			return;

		long newBaseAddr = -1;
		int dataBitPos = 0;

		// The tag sits in the low bits of the raw word, and the payload starts after the tag and
		// source fields.
		int tagValue = rawTraceWord.data.intValue() & traceSource.getTagMask();

		////////////////// CM Data/////////////////////////

		BigInteger test;
		// here, extract the TW data, the caller(s) doesn't need it

		BigInteger allBits = BigInteger.ONE.shiftLeft(twDataLength).subtract(BigInteger.ONE);

		BigInteger twData = rawTraceWord.data.shiftRight(twHeaderWidth).and(allBits);

		// The tag counts 4-bit units from 1, so tag 3 starts parsing at bit 8.
		dataBitPos = (tagValue - 1) * 4; // start bit derived from the tag value

		// Unlike the core path, the whole current payload is placed above the remainder without
		// masking, and the stitched message is read whatever the start bit is.
		if (!remainderTwDataCm.equals(BI_M1)) {
			// this means we had a previous trace word we need to stitch for frame data
			newBaseAddr = remainderAddressCm * MipsDequeEngine.frameMultiplier + remainderBitPosCm + twHeaderWidth;
			// test remainder + current trace word for the next
			test = twData.shiftLeft(twDataLength - remainderBitPosCm).or(remainderTwDataCm);
			// product cm12 tf messages
			Cm2TfMessage msg = CM2TFFactory.createTfMsg(newBaseAddr, test, 0, twDataLength);
			// ONLY SAVE THINGS WE CARE ABOUT!!
			if (msg != null) {
				// Only messages for this manager's core feed alignment, while every port is kept
				// for the unaligned view.
				if (coreNumber == msg.srcPort)
					cmDataBucket.add(msg);
				cmDataBucketAllSrcPorts.add(msg);
			}
		}
		int tmpBitPos = dataBitPos;
		while (tmpBitPos < twDataLength) {
			// product cm12 tf messages
			newBaseAddr = rawTraceWord.addr * MipsDequeEngine.frameMultiplier + tmpBitPos + twHeaderWidth;
			Cm2TfMessage msg = CM2TFFactory.createTfMsg(newBaseAddr, twData, tmpBitPos, twDataLength);
			if (msg == null)
				break;
			if (coreNumber == msg.srcPort)
				cmDataBucket.add(msg);
			cmDataBucketAllSrcPorts.add(msg);
			// There is no one-bit adjustment here, unlike the core path.
			tmpBitPos += msg.msgBitCount;
		}
		if (tmpBitPos == twDataLength) {
			// souurce completed, clear leftovers
			remainderTwDataCm = BI_M1;
			remainderBitPosCm = -1;
			remainderAddressCm = -1;
		} else {
			// need to care about remainder
			remainderTwDataCm = twData.shiftRight(tmpBitPos);
			remainderBitPosCm = tmpBitPos;
			remainderAddressCm = rawTraceWord.addr;

		}
	}

	private void processRawtoTmCm35(RawTraceWord rawTraceWord) {

		if (rawTraceWord == null)
			return;

		long newBaseAddr = -1;
		int dataBitPos = 0;

		int tagValue = rawTraceWord.data.intValue() & traceSource.getTagMask();

		////////////////// CM Data/////////////////////////

		BigInteger test;
		// here, extract the TW data, the caller(s) doesn't need it

		BigInteger allBits = BigInteger.ONE.shiftLeft(twDataLength).subtract(BigInteger.ONE);

		BigInteger twData = rawTraceWord.data.shiftRight(twHeaderWidth).and(allBits);

		dataBitPos = (tagValue - 1) * 4;

		if (!remainderTwDataCm.equals(BI_M1)) {
			// this means we had a previous trace word we need to stitch for frame data
			newBaseAddr = remainderAddressCm * MipsDequeEngine.frameMultiplier + remainderBitPosCm + twHeaderWidth;
			// test remainder + current trace word for the next
			test = twData.shiftLeft(twDataLength - remainderBitPosCm).or(remainderTwDataCm);
			// Shares the CM remainder fields with processRawtoTmCm2, so feeding both to one
			// manager would stitch one format's leftover bits into the other.
			Cm35TfMessage msg = CM35TFFactory.createTfMsg(newBaseAddr, test, 0, twDataLength);
			if (msg != null)
				cm35Bucket.add(msg);
		}
		int tmpBitPos = dataBitPos;
		while (tmpBitPos < twDataLength) {
			newBaseAddr = rawTraceWord.addr * MipsDequeEngine.frameMultiplier + tmpBitPos + twHeaderWidth;
			Cm35TfMessage msg = CM35TFFactory.createTfMsg(newBaseAddr, twData, tmpBitPos, twDataLength);
			if (msg == null)
				break;

			tmpBitPos += msg.msgBitCount;
			msg.toStringBinaryFields();
			cm35Bucket.add(msg);
		}
		if (tmpBitPos == twDataLength) {
			// souurce completed, clear leftovers
			remainderTwDataCm = BI_M1;
			remainderBitPosCm = -1;
			remainderAddressCm = -1;
		} else {
			// need to care about remainder
			remainderTwDataCm = twData.shiftRight(tmpBitPos);
			remainderBitPosCm = tmpBitPos;
			remainderAddressCm = rawTraceWord.addr;

		}
	}

	private void refreshAllSubLists() {

		TFMessage tfm_lsu_2_back = null;
		TFMessage tfm_lsu_1_back = null;
		tmLsmDataBucket.clear();
		for (TFMessage tm : tmDataBucket) {
			// A cosId of -1 means no COS id.
			if (tm.cosId > -1) {
				tmLsmDataBucket.add(tm);
				tm.lsu2ndBackReference = tfm_lsu_2_back; // update references for instruction with COS IDs to their prior
															// lsu instruction

			}
			// update lsu instruction referencs...
			if (tm.isLsuInstruction) {
				// The reference is assigned before this update, so a message never points to
				// itself. For example, LSU A, then LSU B, then COS message C gives C a reference
				// to A. References restart at null for each block.
				tfm_lsu_2_back = tfm_lsu_1_back;
				tfm_lsu_1_back = tm;
			}
		}

		///////// CM ////////////////
		cmDataBucketTf12.clear();
		cmDataBucketTf3.clear();

		for (Cm2TfMessage cm : cmDataBucket)
			if (cm instanceof CM_TF2 || cm instanceof CM_TF1) {
				cmDataBucketTf12.add(cm);
			} else if (cm instanceof CM_TF3) {
				cmDataBucketTf3.add(cm);
			}

	}

	/**
	 * Tried in order, so the smallest shift wins, and a positive shift wins over a negative one of
	 * equal size.
	 */
	int[] offsetValues = { 0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6, 7, -7, 8, -8, 9, -9, 10, -10 };

	/// Returns the first candidate offset aligning CM TF1/TF2 with TF3, or 255 if
	/// none fits
	private int getCmTf12Tf3Offset() {
		for (int i = 0; i < offsetValues.length; i++)
			if (testCm12Cm3CosIdAlignment(offsetValues[i]))
				return offsetValues[i];
		// 255 lies outside every candidate and marks "no match".
		return 255;
	}

	/**
	 * Method will query cosids using offsets for cm 12 and 3
	 * 
	 * @param offset
	 * @return
	 */
	private boolean testCm12Cm3CosIdAlignment(int offset) {
		// only compare the middle bulk of data
		int startIndex = cmDataBucketTf12.size() / 3;
		// Only the middle third is compared; for example, 30 messages check indices 10 to 19. With
		// fewer than three messages the range is empty and offset 0 is accepted.
		int endIndex = startIndex * 2;
		if (endIndex >= cmDataBucketTf12.size())
			endIndex = cmDataBucketTf12.size() - 1;
		// Indices shifted below zero are skipped rather than failing the test.
		for (int i = startIndex; i < endIndex; i++) {
			// don't check offsets if the offset is outside the list...
			if (i >= cmDataBucketTf12.size())
				return false;

			else if (i + offset >= cmDataBucketTf3.size())
				return false;

			// test
			else if (i < cmDataBucketTf12.size() && i + offset >= 0 && i + offset < cmDataBucketTf3.size())
				if (cmDataBucketTf12.get(i).cosId != cmDataBucketTf3.get(i + offset).cosId)
					return false;

		}
		return true;
	}

	/// Returns the first candidate offset aligning core LSU messages with CM
	/// TF1/TF2, or 255 if none fits
	private int getTmLsuCmOffset() {
		for (int i = 0; i < offsetValues.length; i++)
			if (testTmLsuCmTf2CodIsAlignment(offsetValues[i]))
				return offsetValues[i];
		return 255;
	}

	private boolean testTmLsuCmTf2CodIsAlignment(int offset) {
		// An empty TF1/TF2 list never matches, and any shifted index outside it fails the offset.
		if (cmDataBucketTf12.isEmpty())
			return false;
		// Middle third of the LSU list, as above. Fewer than three entries accept offset 0.
		int startIndex = tmLsmDataBucket.size() / 3;
		int endIndex = startIndex * 2;
		if (endIndex >= tmLsmDataBucket.size())
			endIndex = tmLsmDataBucket.size() - 1;
		for (int i = startIndex; i < endIndex; i++) {

			if (i + offset < 0 || i + offset >= cmDataBucketTf12.size())
				return false;

			if (tmLsmDataBucket.get(i).cosId != cmDataBucketTf12.get(i + offset).cosId)
				return false;

		}
		return true;
	}

	private void associateCmTf12Tf3Msgs(int cm_tf12_3offset) {

		for (int i = 0; i < cmDataBucketTf12.size(); i++) {
			Cm2TfMessage cmTfm12 = cmDataBucketTf12.get(i);
			int cmtf3Index = i + cm_tf12_3offset;
			// Messages with no counterpart in range keep their previous association.
			if (cmtf3Index >= 0 && cmtf3Index < cmDataBucketTf3.size()) {
				Cm2TfMessage cmTfm3 = cmDataBucketTf3.get(cmtf3Index);
				cmTfm12.associatedMessage = cmTfm3;
			}
		}

	}

	/**
	 * When finding a cosID, we associate the [2nd lsm instruction prior to cme] to
	 * the cos instruction
	 * 
	 * @param tmCmOffset
	 */
	private void associateTmLsmWithCmTf12Msgs(int tmCmOffset) {
		for (int i = 0; i < tmLsmDataBucket.size(); i++) {
			TFMessage tfm = tmLsmDataBucket.get(i);
			int cmIndex = i + tmCmOffset;
			if (cmIndex >= 0 && cmIndex < cmDataBucketTf12.size()) {
				Cm2TfMessage cmTfm = cmDataBucketTf12.get(cmIndex);
				// The CM message goes to the second LSU instruction before the COS message, not to
				// the COS message itself.
				if (tfm.lsu2ndBackReference != null)
					tfm.lsu2ndBackReference.associatedCmMessage = cmTfm;
			}
		}
	}

	/**
	 * Collects up to 200 unaligned CM2 messages from all source ports.
	 * 
	 * @return the collected messages
	 * @throws Exception
	 */

	public synchronized ArrayList<Cm2TfMessage> getNext2xUnalignedCmMessageBlock() throws Exception {
		// The returned list is the internal one, and the next call clears it. Core words read here
		// are dropped.
		cmDataBucketAllSrcPorts.clear();
		while (traceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null && MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			RawTraceWord rtw = traceSource.getNextTraceWord();
			if (rtw == null)
				break;

			if (rtw.src == 15)
				this.processRawtoTmCm2(rtw);
			// Checked only after each word, so a block may exceed 200 messages.
			if (cmDataBucketAllSrcPorts.size() >= 200)
				break;

		}
		return cmDataBucketAllSrcPorts;

	}

	/**
	 * Collects up to 200 unaligned CM 3.5 messages.
	 * 
	 * @return the collected messages
	 * @throws Exception
	 */

	public synchronized ArrayList<CmTfMessage> getNext35UnalignedCmMessageBlock() throws Exception {
		// The returned list is the internal one, and the next call clears it. Core words read here
		// are dropped.
		cm35Bucket.clear();
		while (traceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null && MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			RawTraceWord rtw = traceSource.getNextTraceWord();
			if (rtw == null)
				break;

			if (rtw.src == 15)
				this.processRawtoTmCm35(rtw);
			if (cm35Bucket.size() >= 200)
				break;

		}
		return cm35Bucket;

	}

	static TmBufferInfo currentBufferInfo = null;

	private static synchronized void installBufferInfo(TmBufferInfo tmp) {
		currentBufferInfo = tmp;
	}

	/**
	 * 1. Iterate over x cycles looking for the following data:
	 * 
	 * a. Frame Range (start and end)
	 * 
	 * b. cycles counts(# of Trace Words) per source
	 * 
	 * c. IPC sync points and TPC counts
	 * 
	 * @param blockSize
	 * @return
	 * @throws Exception
	 */
	public TmBufferInfo getTMBufferInfo(int blockSize) throws Exception {
		// Any non-positive blockSize never reaches zero, so the source is read to the end.
		int countDown = blockSize; // set to -1 to go until file is exhausted
		while (traceSource.hasNext()) {

			RawTraceWord rawTraceWord = traceSource.getNextTraceWord();

			// _______________
			// process first trace word
			if (rawTraceWord == null)
				break;

			// add and initalize the dubffer info for the first raw entry in the buffer
			if (currentBufferInfo == null) {
				TmBufferInfo tmp = new TmBufferInfo();
				// startFrame is set once per buffer info, and endFrame tracks the last word read.
				tmp.rawFrameRange.startFrame = rawTraceWord.addr;
				tmp.targetCore = coreNumber;

				installBufferInfo(tmp);
			} else
			// update the end frame to match last found...
			{
				currentBufferInfo.rawFrameRange.endFrame = rawTraceWord.addr;
			}

			// update rwt count
			long srcCoreNum = 0;
			// Without a source field, every word counts as source 0.
			if (traceSource.getSrcFieldBitCount() > 0)
				srcCoreNum = rawTraceWord.src;
			int core = (int) srcCoreNum;
			currentBufferInfo.rawTraceWordCountAccum[core]++;

			// process to parsed data for lookup for IPC/TCID...
			if (core == coreNumber) {
				// Core words are parsed without consuming timestamps. Source 15 feeds the CM
				// buckets regardless of showAlignedCmInfo.
				this.processRawtoTm(rawTraceWord, true);
			}
			// gather data for alignment logic...
			else if (core == 15)
				this.processRawtoTmCm2(rawTraceWord);

			// when to break?
			if (--countDown == 0)
				break;

		}
		// _______________
		// process messages for LOOKUP values, like MSG counts per core, number of
		// sync_points
		Iterator<TFMessage> buckIt = tmDataBucket.iterator();

		while (buckIt.hasNext()) {
			TFMessage tfm = buckIt.next();

			if (tfm.isIPC)
				currentBufferInfo.ipcSyncPoints.add(tfm.frameNumMajor);
			else if (tfm instanceof TF3) {
				TF3 tf3 = (TF3) tfm;
				if (tf3.isTPC) {
					currentBufferInfo.tpcCount++;

					// Start of trace is found at the first TPC after a recorded branch.
					if (currentBufferInfo.foundStartOfTraceInd == false && currentBufferInfo.lastBranch > 0)
						currentBufferInfo.foundStartOfTraceInd = true;
				}
			}

			// lastBranch follows branch destinations only until an IPC sync point is seen or start
			// of trace is found.
			if (currentBufferInfo.ipcSyncPoints.size() <= 0 && tfm.isBranchDestination
					&& currentBufferInfo.foundStartOfTraceInd == false)
				currentBufferInfo.lastBranch = tfm.frameNumMajor;

		}

		if (currentBufferInfo == null)
			return null;
		// Counts accumulate across calls until a constructor resets currentBufferInfo.
		currentBufferInfo.traceMessageCount += tmDataBucket.size();
		// clear list
		tmDataBucket.clear();

		// dont clear this here, this data shold last anacorss blocks...

		return currentBufferInfo;
	}

}
