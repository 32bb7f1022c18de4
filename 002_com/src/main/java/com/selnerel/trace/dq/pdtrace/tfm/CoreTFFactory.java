package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * Recognises the PDtrace core TF messages in the trace word data and builds them.
 * <p>
 * A message starts with its header, read from bit 0 up: the number of 0 bits before the first 1
 * bit names the format, the same prefix code the CM trace uses (CM2TFFactory). Headers below are
 * written highest bit first, so TF2 (10) has bit 0 clear and bit 1 set:
 * <pre>
 *   1      TF1  (1 bit, idle cycle)
 *   10     TF2  (header 2 bits, fields from bit 2)
 *   100    TF3, TF4, TF8 or TF8SDBID (header 3 bits, fields from bit 3; the TType, TEnd and TMode
 *               fields choose, see TF3.getTF3or4or8)
 *   1000   TF6  (header 4 bits, fields from bit 4)
 *   10000  TF5  (5 bits, overflow)
 * </pre>
 * Without cycle-accurate trace there is no TF1, and the stream leaves out the 0 in bit 0 that
 * every other header has. The factory puts that bit back (the data moves up one bit)
 * so the message classes always see the whole header, and msgBitCount counts it: that is why
 * PdtraceTmMsgManager moves on by msgBitCount - 1 in that mode.
 */
public class CoreTFFactory {

	/**
	 * Long TF5 format: on TCB revision 1 cores with XIC, TF5 is followed by an InsComp-wide field
	 * (3 + enhancedInscompDelta bits). Set by PdtraceTmMsgManager.
	 */
	public static boolean isTf5Long = false;

	/** Longest message built so far, in bits; sets the number of data columns in terse output. */
	public static int maxMsgLength = 0;

	/** Messages built. */
	public static long tfMessageCounter = 0;

	/** Messages built from the end of one trace word and the start of the next. */
	public static long tfWrapMessageCounter = 0;

	/** Number of 0 bits before the first 1 bit of each header. */
	private static final int HDR_TF1 = 0;
	private static final int HDR_TF2 = 1;
	private static final int HDR_TF3 = 2;
	private static final int HDR_TF6 = 3;
	private static final int HDR_TF5 = 4;

	/**
	 * Builds the message that starts at startBit of data.
	 *
	 * @param deviceConfig configuration of the traced device
	 * @param frameNumMajor frame number given to the message
	 * @param data trace word data (tag and source field removed)
	 * @param startBit first bit of the message in data
	 * @param isWrappedAcrossWords true when data holds the rest of the previous word with the start
	 *            of the current word above it; the message may then be longer than one word
	 * @param dataLength bit length of the data of one trace word
	 * @return the message, or null when the bits from startBit hold no whole message: the header
	 *         is incomplete or matches no format, or the message runs past the data
	 */
	public static TFMessage createTfMsg(DeviceConfiguration deviceConfig, long frameNumMajor, BigInteger data,
			int startBit, boolean isWrappedAcrossWords, int dataLength) {
		BigInteger msgData = data.shiftRight(startBit);
		int availableBits = (isWrappedAcrossWords ? 2 * dataLength : dataLength) - startBit;
		if (!deviceConfig.cycleAccurateTrace) {
			msgData = msgData.shiftLeft(1);
			availableBits++;
		}
		msgData = msgData.and(BigInteger.ONE.shiftLeft(availableBits).subtract(BigInteger.ONE));

		TFMessage tfm;
		// -1 when all available bits are 0: the header is not complete yet.
		switch (msgData.getLowestSetBit()) {
		case HDR_TF1:
			tfm = new TF1(deviceConfig, frameNumMajor, msgData);
			break;
		case HDR_TF2:
			tfm = new TF2(deviceConfig, frameNumMajor, msgData);
			break;
		case HDR_TF3:
			switch (TF3.getTF3or4or8(msgData)) {
			case 4:
				tfm = new TF4(deviceConfig, frameNumMajor, msgData);
				break;
			case 8:
				if (deviceConfig.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6500) {
					tfm = new TF8SDBID(frameNumMajor, msgData);
				} else {
					tfm = new TF8(frameNumMajor, msgData);
				}
				break;
			default:
				tfm = new TF3(deviceConfig, frameNumMajor, msgData);
				break;
			}
			break;
		case HDR_TF6:
			tfm = new TF6(frameNumMajor, msgData);
			break;
		case HDR_TF5:
			tfm = new TF5(frameNumMajor, msgData);
			if (isTf5Long) {
				tfm.msgBitCount += 3 + deviceConfig.enhancedInscompDelta;
				tfm.frameValue = msgData.and(BigInteger.ONE.shiftLeft(tfm.msgBitCount).subtract(BigInteger.ONE));
			}
			break;
		default:
			return null;
		}

		if (tfm.msgBitCount > availableBits) {
			return null;
		}

		tfMessageCounter++;
		if (isWrappedAcrossWords) {
			tfWrapMessageCounter++;
		}
		maxMsgLength = Math.max(maxMsgLength, tfm.msgBitCount);
		return tfm;
	}

	/**
	 * Clears the counters and the format flag between runs.
	 */
	public static void reset() {
		isTf5Long = false;
		maxMsgLength = 0;
		tfMessageCounter = 0;
		tfWrapMessageCounter = 0;
	}
}
