/*
 * Turns raw trace words from the device's trace source into decoded core trace messages and CM
 * messages, in blocks. Each word is routed by its source field: the configured core source goes to
 * processRawtoTm, and source 15 goes to the CM2 or CM35 decoder. Bits of a message that spans two
 * words are kept as remainder state and merged with the next word. For core blocks, timestamp
 * messages are inserted by frame number, and CM TF1/TF2 messages can be linked to TF3 and
 * load/store core messages by searching for a matching cosId offset. getTMBufferInfo reuses the
 * same decoders to build a shared static summary of frame ranges, message counts and the
 * start-of-trace PC.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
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
import com.selnerel.trace.dq.util.Profiler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>This files manages the aquisition, and alignment of PDTrace trace messages.</p>
 * <br>Tasks handled are:
 * 		<br>Creating PDTrace Core messages(TFMessage)
 * 		<br>Creating PDTrace CM messages(CmTfMessage and Cm2TfMessage)
 * 		<br>Adding Timestamp messages to core messages
 * 		<br>Aligning core and CM messages.
 */
public class PdtraceTmMsgManager {
	/**
	 * Static, so the most recently constructed manager sets it for every instance and for all
	 * three decoders.
	 */
	static int twDataLength  = -1; /* bit length of data in a trace word */
	private int twHeaderWidth; /* tag + src Id */ 
	/**
	 * Per-source counterpart of the core remainder fields, using -1 and BI_M1 to mean no value
	 * held.
	 */
	public class PerSourceMetaData {
		BigInteger remainderData = BI_M1;
		int remainderBitPos = -1;
		long remainderAddress = -1;
		ArrayList<Object> tmDataBucket = new ArrayList<Object>();
		int currentTcId = -1;
		int srcId = -1;
	};

	private DataStreamProcessor dataStreamProcessor;

	/**
	 * Returns the live list that alignCmData appends TF1/TF2 messages to; it keeps growing across
	 * blocks.
	 */
	public ArrayList<Cm2TfMessage> getAlignedCmData() {
		return cmDataFinalBucket;
	}

	private boolean hasTimeStampData;

	/**
	 * Returns the live list that the CM2 decoder fills with messages from every source port.
	 */
	public ArrayList<Cm2TfMessage> getAllCMMessages() {
		return cmDataBucketAllSrcPorts;
	}

	
	/**
	 * Runs only when the device has LSM bits. Both offsets must be found on the same freshly split
	 * sub-lists, so refreshAllSubLists must come first. 255 is the "no offset found" result, so
	 * that step's links are skipped.
	 */
	public void alignCmData() {
		if(this.deviceConfig.hasLsmBit) {
			refreshAllSubLists();
			int offset_cm12_to_cm3 = getCmTf12Tf3Offset();
			if(offset_cm12_to_cm3<255) {
				associateCmTf12Tf3Msgs(offset_cm12_to_cm3);
			}
			int offset_tm_lsu_to_cm12 = getTmLsuCmOffset();
			if(offset_tm_lsu_to_cm12<255) {
				associateTmLsmWithCmTf12Msgs(offset_tm_lsu_to_cm12);
			}
			cmDataFinalBucket.addAll(cmDataBucketTf12);
		}
	}

/**
 *  saved data between calls 
 */
	ArrayList<PerSourceMetaData> srcMetaData = new ArrayList<PerSourceMetaData>();
	/**
	 * Core decoding state kept between words. BI_M1 means no partial message is pending, and the
	 * bit position and address of the word it came from are -1.
	 */
	BigInteger remainderTwDataCore = BI_M1;
	int remainderBitPosCore = -1;
	long remainderAddressCore = -1;
	/**
	 * CM remainder state, shared by the CM2 and CM35 decoders.
	 */
	BigInteger remainderTwDataCm = BI_M1;
	int remainderBitPosCm = -1;
	long remainderAddressCm = -1;

	private DeviceConfiguration deviceConfig; /* Pdt device configuration */

	private ArrayList<TFMessage> tmDataBucket = new ArrayList<TFMessage>(); // temp hold for tm messages

	private ArrayList<CmTfMessage> cm35Bucket = new ArrayList<CmTfMessage>(); // temp hold for cm messages

	private ArrayList<Cm2TfMessage> cmDataBucket = new ArrayList<Cm2TfMessage>(); // temp hold for cm messages
	private ArrayList<Cm2TfMessage> cmDataBucketTf12 = new ArrayList<Cm2TfMessage>(); // temp hold for cm messages
	private ArrayList<Cm2TfMessage> cmDataBucketTf3 = new ArrayList<Cm2TfMessage>(); // temp hold for cm messages
	private ArrayList<TFMessage> tmLsmDataBucket = new ArrayList<TFMessage>(); // temp hold for tm messages with a cosId
	private ArrayList<Cm2TfMessage> cmDataBucketAllSrcPorts = new ArrayList<Cm2TfMessage>();
	private ArrayList<Cm2TfMessage> cmDataFinalBucket = new ArrayList<Cm2TfMessage>();

	/**
	 *  
	 * @param pdtDeviceConfig - Pdt device configuration
	 * @param traceSource - source of the raw trace words
	 */
	public PdtraceTmMsgManager(DeviceConfiguration pdtDeviceConfig, ITraceSource traceSource) {
		this.deviceConfig = pdtDeviceConfig;
		// Header is the tag plus source field. For example, a 64-bit word with a 4-bit tag and a
		// 4-bit source field leaves 56 data bits.
		this.twHeaderWidth = traceSource.getTagWidth() + traceSource.getSrcFieldBitCount();
		this.twDataLength = traceSource.getSrcDataWidth() - twHeaderWidth;
		currentBufferInfo = null;
		this.hasTimeStampData = traceSource.hasTimeStampData();
		// Prefetches the first timestamp so that appendTimeStamp has one to compare against the
		// first messages.
		if (this.hasTimeStampData && currentTimeStamp == null && traceSource.hasNextTimeStamp()) {
			currentTimeStamp = new TFTimeStamp(pdtDeviceConfig, traceSource.getNextTimeStamp());
		}

		// Static factory flag, so it changes decoding for every manager built afterwards.
		CoreTFFactory.isTf5Long = pdtDeviceConfig.tcbRev == 1 && pdtDeviceConfig.isPdtXicAvailable == true;
		this.dataStreamProcessor = new DataStreamProcessor(pdtDeviceConfig);
	}

	/**
	 *  get Tf Message blocks supplied by rawTraceSource list.
	 * @return List of TFMessage processed from rawTraceSource
	 * @throws DQException
	 */
	public synchronized ArrayList<TFMessage> getNextTFMessageBlock() throws DQException {
		RawTraceWord rawTraceWord = null;
		// Reads until the source ends, an abort is requested, a null word arrives, or the block
		// cap is reached.
		while(this.deviceConfig.rawTraceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null 
					&& MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			rawTraceWord = this.deviceConfig.rawTraceSource.getNextTraceWord();
			if (null == rawTraceWord) {
				break;
			}
			// Source 15 carries CM data and is never decoded as core data, even if it is the
			// configured source.
			if(rawTraceWord.src == deviceConfig.srcId && rawTraceWord.src != 15) {
				processRawtoTm(rawTraceWord, false);
			}
			else if(MipsDequeEngine.showAlignedCmInfo && rawTraceWord.src == 15) {
				if(MipsDequeEngine.cmRev == 35) {
					processRawtoTmCm35(rawTraceWord);
				}
				else {
					processRawtoTmCm2(this.deviceConfig, rawTraceWord);
				}
			}
			// Caps a block at about 5000 core messages. A single word can add several, so the
			// count can go slightly over.
			if(tmDataBucket.size() >= 5000) {
				break;
			}
		}
		// Gives the last message of the block its timestamp, since inside processRawtoTm the
		// timestamp is placed only when a later message arrives.
		if (this.hasTimeStampData && !tmDataBucket.isEmpty()) {
			appendTimeStamp(tmDataBucket.size() - 1);
		}
		if(MipsDequeEngine.showAlignedCmInfo && !cmDataBucket.isEmpty()) {
			alignCmData();
		}
		// The copy is returned because the working buckets are cleared next, ready for the
		// following block.
		ArrayList<TFMessage> returnList = this.getDeepCopyBucket();
		cmDataBucket.clear();
		cmDataBucketTf12.clear();
		cmDataBucketTf3.clear();
		tmDataBucket.clear();
		Profiler.tfMessageCount += returnList.size();
		return returnList;
	}

	TFTimeStamp currentTimeStamp = null;

	private ArrayList<TFMessage> getDeepCopyBucket() {
		ArrayList<TFMessage> returnList = new ArrayList<TFMessage>();
		returnList.addAll(this.tmDataBucket);
		return returnList;
	}

	/**
	 * Inserts the pending timestamp just before the message at lastMessageIndex, so that message
	 * shifts one place later. First it skips timestamps more than 500 major frames older than the
	 * message. Example: message frame 1200, timestamp 600 (gap 600) is dropped; if the next one is
	 * 900 (gap 300), it is kept and inserted, since 900 <= 1200.
	 */
	private void appendTimeStamp(int lastMessageIndex) {
		TFMessage tfMessage = this.tmDataBucket.get(lastMessageIndex);
		if (currentTimeStamp != null) {
			while (tfMessage.frameNumMajor - currentTimeStamp.frameNumMajor > 500 && this.deviceConfig.rawTraceSource.hasNextTimeStamp()) {
				currentTimeStamp = new TFTimeStamp(deviceConfig, this.deviceConfig.rawTraceSource.getNextTimeStamp());
			}
			if (currentTimeStamp.frameNumMajor <= tfMessage.frameNumMajor) {
				this.tmDataBucket.add(lastMessageIndex, currentTimeStamp);
			} else {
				// The timestamp is later than this message, so it is kept for a later message and
				// not advanced.
				return;
			}
		}
		// Update next time stamp ready for next trace message arrival
		if (this.deviceConfig.rawTraceSource.hasNextTimeStamp()) {
			currentTimeStamp = new TFTimeStamp(deviceConfig, this.deviceConfig.rawTraceSource.getNextTimeStamp());
		} else {
			currentTimeStamp = null;
		}
	}

	/** 
	 * Add tfMessage instances for rawTrace to tmDataBucket.
	 * @param rawTraceWord
	 * @param ignoreTimeStamps
	 */
	private void processRawtoTm(RawTraceWord rawTraceWord, boolean ignoreTimeStamps) {
		// The frame number encodes the word address, scaled by frameMultiplier, plus the bit
		// offset past the header. Messages are decoded from msgStartBit, which the word supplies.
		if(rawTraceWord == null) {
			return;
		}
		long frameNum=-1;
		int lastBucketIndex = tmDataBucket.size()-1;
		TFMessage tfMessage;

		BigInteger twData = rawTraceWord.tfData;
		int msgStartBit = rawTraceWord.startBit;
		if(remainderTwDataCore.equals(BI_M1) == false) {
			// Frame of the pending partial message, based on where it began in its earlier word.
			frameNum = remainderAddressCore*MipsDequeEngine.frameMultiplier + remainderBitPosCore + (twHeaderWidth); 			
			// With start bit 0 the remainder bits are not merged. A message is built from this
			// word alone, stamped with this word's frame, and the start bit moves past it so
			// the loop below does not rebuild it.
			if(msgStartBit == 0) { //build TfMessage at this word's frame from this word's data and shift start bit
				// Replaces the remainder frame, because the pending bits are not used when the new
				// word starts at bit 0.
				frameNum = rawTraceWord.addr*MipsDequeEngine.frameMultiplier + msgStartBit + (twHeaderWidth);
				tfMessage = CoreTFFactory.createTfMsg(deviceConfig, frameNum, twData, 0, false,twDataLength);
				if(tfMessage != null) {
					// Timestamp placement is done for the previous last message before the new one
					// is added.
					if(ignoreTimeStamps == false && hasTimeStampData && lastBucketIndex >= 0) {
						appendTimeStamp(lastBucketIndex);
					}
					addTfMessage(tfMessage);
					lastBucketIndex = tmDataBucket.size() - 1;
					// Advances by the message length, one bit less when trace is not cycle
					// accurate. The same rule is applied in the main loop.
					msgStartBit = msgStartBit + tfMessage.msgBitCount + (deviceConfig.cycleAccurateTrace?0:-1);	
				}
			}
			else {
				//combine the remainder bits with the first msgStartBit bits of this word
				BigInteger rem = twData.and((BigInteger.ONE.shiftLeft(msgStartBit)).subtract(BigInteger.ONE));
				BigInteger shifted = rem.shiftLeft(twDataLength-remainderBitPosCore);
				
				BigInteger test = shifted.or(remainderTwDataCore);
				tfMessage = CoreTFFactory.createTfMsg(deviceConfig, frameNum, test, 0, true, twDataLength ); 
				if(tfMessage != null) {
					if(ignoreTimeStamps == false && hasTimeStampData && lastBucketIndex >= 0) {
						appendTimeStamp(lastBucketIndex);
					}
					addTfMessage(tfMessage);
					lastBucketIndex = tmDataBucket.size() - 1;
				}
			}
		}
		// Decodes messages back to back. The factory returns null when the remaining bits do not
		// hold a full message, which ends the loop.
		while(msgStartBit < twDataLength) {
			frameNum = rawTraceWord.addr*MipsDequeEngine.frameMultiplier + msgStartBit + (twHeaderWidth); 			
			tfMessage = CoreTFFactory.createTfMsg(deviceConfig, frameNum, twData, msgStartBit, false, twDataLength ); 
			if(tfMessage != null) {
				msgStartBit = msgStartBit + tfMessage.msgBitCount + (deviceConfig.cycleAccurateTrace?0:-1);
				if(ignoreTimeStamps == false && hasTimeStampData && lastBucketIndex >= 0) {
					appendTimeStamp(lastBucketIndex);
				}
				addTfMessage(tfMessage);
				lastBucketIndex = tmDataBucket.size() - 1;
			}
			else {
				break;
			}	
		}

		// An exact fit leaves nothing pending. Otherwise the unused high bits and their address
		// are saved for the next word.
		if(msgStartBit == twDataLength) {
			remainderTwDataCore = BI_M1;
			remainderBitPosCore = -1;
			remainderAddressCore = -1;
		}
		else {
			remainderTwDataCore = twData.shiftRight(msgStartBit);
			remainderBitPosCore = msgStartBit;
			remainderAddressCore = rawTraceWord.addr;
		}
	}
	
	/**
	 *  Add trace message to tmDataBucket and dataStreamProcessor.
	 * @param tfm - trace message
	 */
	private void addTfMessage(TFMessage tfm) {
		// The same message object goes to both the block bucket and the stream processor, tagged
		// with the configured source.
		tfm.srcId = deviceConfig.srcId;
		this.tmDataBucket.add(tfm);
		this.dataStreamProcessor.addTfMessage(tfm);			
	}

	private static final BigInteger BI_M1 = BigInteger.valueOf(-1);
	private void processRawtoTmCm2(DeviceConfiguration deviceConfig
			, RawTraceWord rawTraceWord) {
		long frameNum = -1;
		if(rawTraceWord != null) {
			int dataBitPos = 0; /* start bit of data in twFrame */	
			// The tag is read from the low bits of the raw word through the source's tag mask.
			int tagValue = rawTraceWord.data.intValue() & deviceConfig.rawTraceSource.getTagMask();
				
			BigInteger dataMask = (BigInteger.ONE.shiftLeft(twDataLength)).subtract(BigInteger.ONE);
			// Drops the tag and source header and keeps exactly twDataLength data bits.
			BigInteger twData = rawTraceWord.data.shiftRight(twHeaderWidth).and(dataMask);

			// The tag counts 4-bit units, one-based. For example, tag 1 starts at bit 0 and tag 3
			// starts at bit 8.
			dataBitPos = (tagValue-1) * 4;

			if(remainderTwDataCm.equals(BI_M1) == false) {
				frameNum = remainderAddressCm*MipsDequeEngine.frameMultiplier + remainderBitPosCm + (twHeaderWidth); 			
				// Unlike the core path, the whole data word is shifted above the pending bits,
				// with no mask by start bit.
				BigInteger shifted = twData.shiftLeft(twDataLength-remainderBitPosCm);
				
				BigInteger test = shifted.or(remainderTwDataCm);
				Cm2TfMessage msg = CM2TFFactory.createTfMsg(deviceConfig, frameNum, test, 0, twDataLength);	
				if(msg != null) {
					// Only messages for the configured source port join cmDataBucket and later
					// alignment. Every decoded message goes to cmDataBucketAllSrcPorts.
					if(deviceConfig.srcId == msg.srcPort) {
						cmDataBucket.add(msg);
					}
					cmDataBucketAllSrcPorts.add(msg);
				}
			}

			int tmpBitPos = dataBitPos;
			while(tmpBitPos < twDataLength) {
				frameNum = rawTraceWord.addr*MipsDequeEngine.frameMultiplier + tmpBitPos + (twHeaderWidth); 			
				Cm2TfMessage msg = CM2TFFactory.createTfMsg(deviceConfig, frameNum, twData, tmpBitPos, twDataLength);	
				if(msg == null) {
					break;
				}
				// CM messages advance by their exact bit count, with no cycle-accurate adjustment.
				tmpBitPos += msg.msgBitCount;
				if(deviceConfig.srcId == msg.srcPort) {
					cmDataBucket.add(msg);
				}
				cmDataBucketAllSrcPorts.add(msg);
			}

			if(tmpBitPos == twDataLength) {
				remainderTwDataCm = BI_M1;
				remainderBitPosCm = -1;
				remainderAddressCm = -1;
			}
			else {
				remainderTwDataCm = twData.shiftRight(tmpBitPos);
				remainderBitPosCm = tmpBitPos;
				remainderAddressCm = rawTraceWord.addr;
			}
		}
	}

	/**
	 * Same framing, tag and remainder rules as processRawtoTmCm2, but the messages are CM35 ones.
	 * All of them go into cm35Bucket with no source-port filter.
	 */
	private void processRawtoTmCm35(RawTraceWord rawTraceWord) {
		long frameNum = -1;
		if(rawTraceWord != null) {
			int dataBitPos = 0; /* start bit of data in twFrame */	
			int tagValue = rawTraceWord.data.intValue() & deviceConfig.rawTraceSource.getTagMask();
			
			BigInteger dataMask = (BigInteger.ONE.shiftLeft(twDataLength)).subtract(BigInteger.ONE);
			BigInteger twData = rawTraceWord.data.shiftRight(twHeaderWidth).and(dataMask);

			dataBitPos = (tagValue-1) *4;

			if(remainderTwDataCm.equals(BI_M1) == false) {
				frameNum = remainderAddressCm*MipsDequeEngine.frameMultiplier + remainderBitPosCm + (twHeaderWidth); 			
				BigInteger shifted = twData.shiftLeft(twDataLength-remainderBitPosCm);
				BigInteger test = shifted.or(remainderTwDataCm);
				Cm35TfMessage msg = CM35TFFactory.createTfMsg(frameNum, test, 0, twDataLength);	
				if (msg != null) cm35Bucket.add(msg);
			}

			int tmpBitPos = dataBitPos;
			while(tmpBitPos < twDataLength) {
				frameNum = rawTraceWord.addr*MipsDequeEngine.frameMultiplier + tmpBitPos + (twHeaderWidth); 			
				Cm35TfMessage msg = CM35TFFactory.createTfMsg(frameNum, twData, tmpBitPos, twDataLength);	
				if(msg == null) {
					break;
				}
				tmpBitPos += msg.msgBitCount;
				msg.toStringBinaryFields();
				cm35Bucket.add(msg);
			}

			if(tmpBitPos == twDataLength) {
				remainderTwDataCm = BI_M1;
				remainderBitPosCm = -1;
				remainderAddressCm = -1;
			}
			else {
				remainderTwDataCm = twData.shiftRight(tmpBitPos);
				remainderBitPosCm = tmpBitPos;
				remainderAddressCm = rawTraceWord.addr;
			}
		}
	}
	/***
	 *   begin - code for aligning cm/tm messages with Lsm Bits
	 **/
	private void refreshAllSubLists() {
		TFMessage tfm_lsu_2_back = null;
		TFMessage tfm_lsu_1_back = null;
		tmLsmDataBucket.clear();
		for(TFMessage tm : tmDataBucket) {
			if(tm.cosId > -1) {
				tmLsmDataBucket.add(tm);
				tm.lsu2ndBackReference = tfm_lsu_2_back;
			}
			if(tm.isLsuInstruction) {
				tfm_lsu_2_back = tfm_lsu_1_back;
				tfm_lsu_1_back = tm;
			}
		}
		cmDataBucketTf12.clear();
		cmDataBucketTf3.clear();
		for(Cm2TfMessage cm : cmDataBucket) {
			if(cm instanceof CM_TF2 || cm instanceof CM_TF1) {
				cmDataBucketTf12.add(cm);
			}	
			else if(cm instanceof CM_TF3) {
				cmDataBucketTf3.add(cm);
			}
		}		
	}

	/**
	 * Candidate shifts in order of growing distance from zero, up to plus or minus 10, so the
	 * smallest matching shift wins and 0 wins ties.
	 */
	int offsetValues[] = {0,1,-1,2,-2,3,-3,4,-4,5,-5,6,-6,7,-7,8,-8,9,-9,10,-10};

	/**
	 * Returns the first offset at which TF1/TF2 and TF3 cosIds agree, or 255 if none of them does.
	 */
	private int getCmTf12Tf3Offset() {
		for(int i=0;i<offsetValues.length;i++) {
			if(testCm12Cm3CosIdAlignment(offsetValues[i])) {
				return offsetValues[i];
			}
		}
		return 255;
	}

	/**
	 * Compares only the middle third of the TF1/TF2 list. For example, with 9 messages, indexes 3
	 * to 5 are checked against TF3 at index+offset. With fewer than three messages the window is
	 * empty, so any offset passes. Running past the end of TF3 fails the test.
	 */
	private boolean testCm12Cm3CosIdAlignment(int offset) {
		int startIdx = cmDataBucketTf12.size()/3;
		int endIdx = startIdx*2;
		if(endIdx >= cmDataBucketTf12.size()) {
			endIdx = cmDataBucketTf12.size()-1;
		}
		for(int i=startIdx;i<endIdx;i++) {
			if(i >= cmDataBucketTf12.size() || (i + offset) >= cmDataBucketTf3.size()) {
				return false;
			}

			// indexes before the start of the list are skipped
			if(i < cmDataBucketTf12.size() && (i + offset) >= 0 && (i + offset) < cmDataBucketTf3.size()
					&& cmDataBucketTf12.get(i).cosId != cmDataBucketTf3.get(i + offset).cosId) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Same search as getCmTf12Tf3Offset, this time matching the cosId of each tmLsmDataBucket
	 * entry against the TF1/TF2 list.
	 */
	private int getTmLsuCmOffset() {
		for(int i=0;i<offsetValues.length;i++) {
			if(testTmLsuCmTf2CodIsAlignment(offsetValues[i])) {
				return offsetValues[i];
			}
		}
		return 255;
	}

	private boolean testTmLsuCmTf2CodIsAlignment(int offset) {
		// With no TF1/TF2 messages no offset can match, so the caller gets 255.
		if(cmDataBucketTf12.isEmpty()) {
			return false;
		}
		int startIdx = tmLsmDataBucket.size()/3;
		int endIdx = startIdx*2;
		if(endIdx >= tmLsmDataBucket.size()) {
			endIdx = tmLsmDataBucket.size()-1;
		}
		// Middle-third window over tmLsmDataBucket. Indexes that map below zero in the CM list are
		// skipped instead of failing the test.
		for(int i=startIdx;i<endIdx;i++) {
			if((i + offset) >= cmDataBucketTf12.size()) {
				return false;
			}
			if((i + offset) >= 0 && tmLsmDataBucket.get(i).cosId != cmDataBucketTf12.get(i + offset).cosId) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Links each TF1/TF2 message to the TF3 message at index+offset, when that index is inside the
	 * TF3 list.
	 */
	private void associateCmTf12Tf3Msgs(int cm_tf12_3offset) {
		for(int i=0;i<cmDataBucketTf12.size();i++) {
			Cm2TfMessage cmTfm12 = cmDataBucketTf12.get(i);
			int cmtf3Index = i + cm_tf12_3offset;
			if(cmtf3Index >= 0 && cmtf3Index < cmDataBucketTf3.size()) {
				Cm2TfMessage cmTfm3 = cmDataBucketTf3.get(cmtf3Index);
				cmTfm12.associatedMessage = cmTfm3;
			}
		}	
	}

	/**
	 * The CM message is attached to the load/store message two back from the cosId-carrying
	 * message, not to that message itself.
	 */
	private void associateTmLsmWithCmTf12Msgs(int tmCmOffset) {
		for(int i=0;i<tmLsmDataBucket.size();i++) {
			TFMessage tfm = tmLsmDataBucket.get(i);
			int cmIndex = i + tmCmOffset;
			if(cmIndex >= 0 && cmIndex < cmDataBucketTf12.size()) {
				Cm2TfMessage cmTfm = cmDataBucketTf12.get(cmIndex);
				if(tfm.lsu2ndBackReference != null) {
					tfm.lsu2ndBackReference.associatedCmMessage = cmTfm;
				}
			}
		}
	}

	/**
	 *   end - code for aligning cm/tm messages with Lsm Bits
	 **/
	public synchronized ArrayList<Cm2TfMessage> getNext2xUnalignedCmMessageBlock() throws Exception {
		// Returns the working list itself; its contents are cleared on the next call, so callers
		// that keep them must copy first.
		cmDataBucketAllSrcPorts.clear();
		while(deviceConfig.rawTraceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null 
					&& MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			RawTraceWord rtw = deviceConfig.rawTraceSource.getNextTraceWord();
			if (null == rtw) {
				break;
			}
			if(rtw.src == 15) {
				processRawtoTmCm2(deviceConfig, rtw);
			}
			// Stops near 200 messages; one word can push the count past that.
			if(cmDataBucketAllSrcPorts.size() >= 200) {
				break;
			}
		}
		return cmDataBucketAllSrcPorts;
	}

	public synchronized ArrayList<CmTfMessage> getNext35UnalignedCmMessageBlock() throws Exception {
		// Same reuse rule as getNext2xUnalignedCmMessageBlock: the returned bucket is cleared on
		// the next call.
		cm35Bucket.clear();
		while(deviceConfig.rawTraceSource.hasNext()) {
			if (MipsDequeEngine.stdinReadThread != null 
					&& MipsDequeEngine.stdinReadThread.abortRequested()) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
			RawTraceWord rtw = deviceConfig.rawTraceSource.getNextTraceWord();
			if (null == rtw) {
				break;
			}
			if(rtw.src == 15) {
				processRawtoTmCm35(rtw);
			}
			if(cm35Bucket.size() >= 200) {
				break;
			}
		}
		return cm35Bucket;
	}


	/**
	 * Shared by every manager. It is created from the first word read and is then only updated.
	 */
	static TmBufferInfo currentBufferInfo = null;
	private static synchronized void installBufferInfo(TmBufferInfo tmp) {
		currentBufferInfo = tmp;
	}
	/**
	 * Reads up to blockSize words. With blockSize 0 the decrement never reaches zero, so it reads
	 * until the source ends. The result can be null if no word has ever been read.
	 */
	public TmBufferInfo getTMBufferInfo(int blockSize) throws Exception {
		int countDown = blockSize;
		while(this.deviceConfig.rawTraceSource.hasNext()) {
			RawTraceWord rawTraceWord = this.deviceConfig.rawTraceSource.getNextTraceWord();
			if (null == rawTraceWord) {
				break;
			}
			if(currentBufferInfo == null) {
				TmBufferInfo tmp = new TmBufferInfo(deviceConfig);
				tmp.rawFrameRange.startFrame = rawTraceWord.addr;
				tmp.srcId = (int) deviceConfig.srcId;
				installBufferInfo(tmp);
			}
			else {
				// The first word sets the start frame and each later word moves the end frame.
				currentBufferInfo.rawFrameRange.endFrame = rawTraceWord.addr;
			}
			long srcId = 0;
			// Without a source field in the words every word is counted as source 0, and that
			// value indexes the per-source word counters.
			if (this.deviceConfig.rawTraceSource.getSrcFieldBitCount() > 0) {
				srcId = rawTraceWord.src;
			}
			int src = (int)srcId;
			currentBufferInfo.rawTraceWordCountAccum[src]++;
			if(src == deviceConfig.srcId) {
				// When the configured source is 0xf, its words are decoded as CM messages and
				// their count and frames are recorded. The bucket is then emptied so the next word
				// is counted fresh.
				if(deviceConfig.srcId == 0xf) { // cm message
					if(MipsDequeEngine.cmRev == 35) {
						processRawtoTmCm35(rawTraceWord);
						if(cm35Bucket.size() > 0) {
							currentBufferInfo.traceMessageCount += cm35Bucket.size();
							if(currentBufferInfo.startOfTraceFrame == -1) {
								CmTfMessage tf = cm35Bucket.get(0);
								if(tf != null) {
									currentBufferInfo.startOfTraceFrame = tf.frameNumMajor;
								}
							}
							CmTfMessage tf = cm35Bucket.get(cm35Bucket.size()-1);
							if(tf!= null && 
									tf.frameNumMajor > currentBufferInfo.lastTraceFrame) {
								currentBufferInfo.lastTraceFrame = tf.frameNumMajor;
							}
							cm35Bucket.clear();
						}
					}
					else {
						processRawtoTmCm2(deviceConfig, rawTraceWord);
						// Counts only messages that matched the configured source port, because
						// cmDataBucket is filtered that way.
						currentBufferInfo.traceMessageCount += cmDataBucket.size();
						if(currentBufferInfo.startOfTraceFrame == -1 && !cmDataBucket.isEmpty()) {
							Cm2TfMessage tf = cmDataBucket.get(0);
							if(tf != null) {
								currentBufferInfo.startOfTraceFrame = tf.frameNumMajor;
							}
						}
						cmDataBucket.clear();
					}
				}
				else { // core message
					// Timestamps are skipped here, since only counts and frames are needed.
					processRawtoTm(rawTraceWord, true);
				}
			}
			if(--countDown == 0) {
				break;
			}
		}
		
		if(tmDataBucket.isEmpty()) {
			return currentBufferInfo;
		}
		// Scans the decoded core messages for the start of trace. An IPC or branch-destination
		// message marks it directly. A TPC message with tMode 1 marks it only after a branch
		// destination has been seen.
		Iterator<TFMessage> buckIt = tmDataBucket.iterator();
		while(buckIt.hasNext()) {
			TFMessage tfm = buckIt.next();
			if(tfm.isIPC || tfm.isBranchDestinationTmoas) {
				if(tfm.isIPC) {
					currentBufferInfo.ipcSyncPoints.add(tfm.frameNumMajor);
				}
				currentBufferInfo.foundStartOfTraceInd = true; 
				if(currentBufferInfo.startOfTracePc == -1) {
					findStartOfTracePc(tfm);
				}
			}
			else if(tfm instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				if(tf3.isTPC) {
					currentBufferInfo.tpcCount++;
					if((currentBufferInfo.foundStartOfTraceInd == false) &&
							currentBufferInfo.lastBranch > 0 && tf3.tMode == 1) {
						currentBufferInfo.foundStartOfTraceInd = true;
						if(currentBufferInfo.startOfTracePc == -1) {
							findStartOfTracePc(tfm);
						}
					}
				}					
			}
			// A branch frame is recorded only before any IPC sync point and before the start of
			// trace is found. Because this runs after the TF3 check, the branch counts for later
			// TPC messages only.
			if(currentBufferInfo.ipcSyncPoints.size() <= 0 && 					
					tfm.isBranchDestination && currentBufferInfo.foundStartOfTraceInd == false) {
				currentBufferInfo.lastBranch = tfm.frameNumMajor;
			}
		}
		// Core messages are counted once per call here, and the bucket is then cleared so the next
		// call starts empty.
		currentBufferInfo.traceMessageCount+=tmDataBucket.size();
		tmDataBucket.clear();
		return currentBufferInfo;
	}

	/**
	 * Looks at up to 25 messages at or after the marker's frame. The first TF3 TPC with tEnd 1
	 * supplies the PC, while the start frame is taken from the marker message, not from the TPC.
	 */
	private void findStartOfTracePc(TFMessage tfm) {
		if(currentBufferInfo.startOfTracePc != -1) {
			return;
		}
		Iterator<TFMessage> tpcIter = tmDataBucket.iterator();
		int tooFar = 25;
		while(tpcIter.hasNext() && tooFar > 0) {
			TFMessage tm = tpcIter.next();
			if(tm.frameNumMajor < tfm.frameNumMajor) {
				continue;
			}
			if(tm instanceof TF3) {
				TF3 tpc = (TF3)tm;
				if(tpc.isTPC && (tpc.tEnd == 1)) { 
					currentBufferInfo.startOfTracePc = tpc.ad;
					currentBufferInfo.startOfTraceFrame = tfm.frameNumMajor;
					return; 
				}
			}
			tooFar--;
		}
	}

}
