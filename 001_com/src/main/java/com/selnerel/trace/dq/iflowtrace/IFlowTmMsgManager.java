/*
 * Turns raw trace words pulled from a trace source into decoded iFlow TF messages, which are
 * handed out in blocks. getNextTFMessageBlockbyCore feeds each word to processRawtoTm. That method
 * finds the first message bit with computeTmStart and decodes messages back to back through
 * decodeTFMessage and decodeMsgType. Undecoded tail bits are kept in the remainder fields so that
 * the next word can finish a message split across two words. That state carries over between
 * calls, so words must arrive in source order. Type detection reads the shared device
 * configuration held by MipsDequeEngine.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.model.ITraceSource;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

public class IFlowTmMsgManager {
	ITraceSource traceSource = null;
	static long TAG_BIT_CNT = 6;
	static long traceWordDataLength = 64;
	/**
	 * A value of -1 in both fields means nothing is pending; otherwise the data holds the leftover
	 * bits shifted down to bit 0, and the position is where they began in the previous word.
	 */
	long remainderTraceWordData = -1;
	long remainderTraceWordBitPos = -1;

	int CoreNumber = -1;
	boolean bAbortProcessing = false;
	ArrayList<IflowTFMessage> tmDataBucket = new ArrayList<IflowTFMessage>();

	public IFlowTmMsgManager(DeviceConfiguration deviceConfig, ITraceSource tracesrc) {
		this.traceSource = tracesrc;
		CoreNumber = (int) deviceConfig.srcId;

	}

	public void setTraceSource_TraceFile(File tdf) {
	}

	/**
	 * Stops when the source is exhausted, returns a null word, or the bucket reaches 5000
	 * messages. The size is checked only after a whole word is processed, so a block can exceed
	 * 5000. Returns a copy and then clears the bucket.
	 */
	public synchronized ArrayList<IflowTFMessage> getNextTFMessageBlockbyCore() throws DQException {
		RawTraceWord raw_tw;
		while (traceSource.hasNext() == true) {
			raw_tw = traceSource.getNextTraceWord();
			if (raw_tw == null)
				break;
			processRawtoTm(raw_tw);
			if (tmDataBucket.size() >= 5000)
				break;
		}

		ArrayList<IflowTFMessage> ret_list = new ArrayList<IflowTFMessage>();
		ret_list.addAll(tmDataBucket);
		tmDataBucket.clear();

		return ret_list;
	}

	private void processRawtoTm(RawTraceWord rawinfo) {
		int tmpBitPos;
		long FrameNum = -1;
		long twData;
		IflowTFMessage msg;
		if (rawinfo == null) {
			return;
		}
		int traceWordDataBitStartPos = 0;
		twData = rawinfo.data.longValue();

		traceWordDataBitStartPos = computeTmStart(rawinfo.data);
		
		if (this.remainderTraceWordData != -1) {
			// The split message belongs to the previous word, so its frame number uses addr - 1
			// plus the bit offset where the tail started.
			FrameNum = (rawinfo.addr - 1) * MipsDequeEngine.frameMultiplier + this.remainderTraceWordBitPos;
			long new_Data = (twData >>> TAG_BIT_CNT); // strip the tag bits
			// Example: with a tail starting at bit 40, the stripped new data is shifted left by 64
			// - 40 = 24 so that it sits just above the 24 saved tail bits.
			long result_TW = new_Data << (traceWordDataLength - remainderTraceWordBitPos);
			result_TW = result_TW | this.remainderTraceWordData;

			// The spliced value is decoded from bit 0; if the message still does not fit, it is
			// dropped rather than carried further.
			msg = decodeTFMessage(FrameNum, result_TW, 0);
			if (msg != null)
				this.tmDataBucket.add(msg);
		}
		tmpBitPos = traceWordDataBitStartPos;
		// Each decoded message advances the position by its own bit count; a null result ends the
		// scan and leaves the rest as the new remainder.
		while (tmpBitPos < traceWordDataLength) {

			FrameNum = rawinfo.addr * MipsDequeEngine.frameMultiplier + tmpBitPos;
			msg = decodeTFMessage(FrameNum, twData, tmpBitPos);
			if (msg != null) {
				this.tmDataBucket.add(msg);
				tmpBitPos += msg.msgBitCount;
			} else {
				//The message does not fit in the remaining bits of this TW.
				//It will be decoded later, together with the next TW.
				break;
			}

		}
		if (tmpBitPos >= traceWordDataLength) {
			//The entire TW has been consumed.
			this.remainderTraceWordData = -1;
			this.remainderTraceWordBitPos = -1;
		} else {
			this.remainderTraceWordData = (twData >>> tmpBitPos);
			this.remainderTraceWordData &= 0xefffffffffffffffL;
			this.remainderTraceWordBitPos = tmpBitPos;
		}
	}

	/**
	 * The word is arithmetically shifted so that the message starts at bit 0, and the type code
	 * selects the message class. A message is returned only if its start plus its length is at
	 * most 64 bits. Null covers both an overrun and INVALID or unmatched types, and the caller
	 * treats them alike.
	 */
	private static IflowTFMessage decodeTFMessage(long frameNumMajor, long twDATA, int tw_data_bit_pos) {
		IflowTFMessage tf_msg = null;
		int messageLength = 0;
		long rawMsgData = twDATA >> (long) tw_data_bit_pos;
		switch (decodeMsgType(rawMsgData)) {			
			case ITF1 :
				ITF1 tf1msg;
				tf1msg = new ITF1(frameNumMajor);
				tf_msg = tf1msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF2 :
				ITF2 msg;
				msg = new ITF2(frameNumMajor);
				tf_msg = msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF3_8 :
				ITF3_8 tf3msg;
				tf3msg = new ITF3_8(frameNumMajor, rawMsgData);
				tf_msg = tf3msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF3_16 :
				ITF3_16 tf_3_16msg;
				tf_3_16msg = new ITF3_16(frameNumMajor, rawMsgData);
				tf_msg = tf_3_16msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF3_32 :
				ITF3_32 tf3_32msg;
				tf3_32msg = new ITF3_32(frameNumMajor, rawMsgData);
				tf_msg = tf3_32msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF4 :
				ITF4 tf4msg;
				tf4msg = new ITF4(frameNumMajor, rawMsgData);
				tf_msg = tf4msg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF_SDC :
				ITF_SDC tf_sdcmsg;
				tf_sdcmsg = new ITF_SDC(frameNumMajor, rawMsgData);
				tf_msg = tf_sdcmsg;
				messageLength = tf_msg.msgBitCount;
				break;	
			case ITF_SUTM :
				ITF_SUTM tf_utmmsg;
				tf_utmmsg = new ITF_SUTM(frameNumMajor, rawMsgData);
				tf_msg = tf_utmmsg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF_SBM :
				ITF_SBM tf_sbmmsg;
				tf_sbmmsg = new ITF_SBM(frameNumMajor, rawMsgData);
				tf_msg = tf_sbmmsg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF_SFDT :
				ITF_SFDT tf_fdtmsg;
				tf_fdtmsg = new ITF_SFDT(frameNumMajor, rawMsgData);
				tf_msg = tf_fdtmsg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF_SFCR :
				ITF_SFCR tf_fcrmsg;
				tf_fcrmsg = new ITF_SFCR(frameNumMajor, rawMsgData);
				tf_msg = tf_fcrmsg;
				messageLength = tf_msg.msgBitCount;
				break;
			case ITF_SPMC :
				ITF_SPMC tf_spmc;
				tf_spmc = new ITF_SPMC(frameNumMajor, rawMsgData);
				tf_msg = tf_spmc;
				messageLength = tf_msg.msgBitCount;
				break;	
			case INVALID :
				messageLength = 61;
				break;
			default :
				break;
		}
		if (messageLength + tw_data_bit_pos <= traceWordDataLength) {
			return tf_msg;
		} else
			return null;

	}

	/**
	 * The tests run in order and their masks overlap, so order matters. In the default mode, low
	 * bits 0011 fail ITF1 and ITF2 and then match ITF3_8. In the EST mode, low bits 010 give
	 * ITF_SUTM and 0111 give ITF_SFCR.
	 */
	private static MSG_TYPE_ITF decodeMsgType(long data) {
		long val = data;
		if(!MipsDequeEngine.deviceConfiguration.tmIflowEst)
		{
			if ((val & 0x01) == 0x0)
				return MSG_TYPE_ITF.ITF1;
			if ((val & 0x03) == 0x01)
				return MSG_TYPE_ITF.ITF2;
			if ((val & 0x00F) == 0x03)
				return MSG_TYPE_ITF.ITF3_8;
			if ((val & 0x00F) == 0x0B)
				return MSG_TYPE_ITF.ITF3_16;
			if ((val & 0x00F) == 0x07)
				return MSG_TYPE_ITF.ITF3_32;
			if ((val & 0x00F) == 0x0F)
				return MSG_TYPE_ITF.ITF4;
		}
		else
		{
			if ((val & 0x03) == 0x00)
				return MSG_TYPE_ITF.ITF_SDC;
			else if ((val & 0x07) == 0x02)
				return MSG_TYPE_ITF.ITF_SUTM;
			else if ((val & 0x03) == 0x01)
				return MSG_TYPE_ITF.ITF_SBM;
			else if ((val & 0x07) == 0x06)
				return MSG_TYPE_ITF.ITF_SPMC;
			else if ((val & 0x07) == 0x03)
				return MSG_TYPE_ITF.ITF_SFDT;
			else if ((val & 0xF) == 0x07)
				return MSG_TYPE_ITF.ITF_SFCR;
			else if ((val & 0xF) == 0x0F)
				return MSG_TYPE_ITF.ITF4;
		}
		
		return MSG_TYPE_ITF.INVALID;
	}

	private int TWSTART = 6;
	private static final BigInteger BI_0X3F = BigInteger.valueOf(63);

	/**
	 * The low 6 bits act as an escape code, and a value of 0 means messages start at bit 0. On V2
	 * and V3, codes 58 to 61 map to 6 + 0, 16, 32 or 48, so 59 gives 22, and other codes give 6 +
	 * esc. Otherwise, codes of 48 and up use their low two bits times 16, so 50 gives 38.
	 */
	private int computeTmStart(BigInteger tw) {

		int esc = tw.and(BI_0X3F).intValue();
		if (esc == 0)
			return 0;

		if (MipsDequeEngine.deviceConfiguration.isIflowV2 || MipsDequeEngine.deviceConfiguration.isIflowV3) {
			return TWSTART + (esc == 58 ? 0 : esc == 59 ? 16 : esc == 60 ? 32 : esc == 61 ? 48 : esc);
		} else
			return TWSTART + (esc >= 48 ? (esc & 0x03) << 4 : esc);
	}

	/**
	 * decodeMsgType never returns ITF_ISA_EST, so that value reaches the default branch only if it
	 * is supplied some other way.
	 */
	private enum MSG_TYPE_ITF {
		INVALID, ITF1, ITF2, ITF3_8, ITF3_16, ITF3_32, ITF4,ITF_SDC,ITF_SUTM,ITF_SBM,ITF_SFDT,ITF_SFCR,ITF_ISA_EST,ITF_SPMC 
	};

}
