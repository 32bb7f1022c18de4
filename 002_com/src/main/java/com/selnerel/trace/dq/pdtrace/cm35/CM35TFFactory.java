package com.selnerel.trace.dq.pdtrace.cm35;

import java.math.BigInteger;

/**
 * Recognises the CM 3.5 trace messages in the CM trace word data and builds them. The type tag is
 * read from bit 0 up, with the CM2 prefix code (CM2TFFactory): the number of 0 bits before the
 * first 1 bit names the type. Tags below are written highest bit first (CM35_TF3, 10, has bit 0
 * clear and bit 1 set):
 * <pre>
 *   1       CM35_TF1      1000    CM35_TF4
 *   10      CM35_TF3      10000   CM35_TF5
 *   100     CM35_TF2      100000  CM35_TF6
 * </pre>
 */
public class CM35TFFactory {

	/**
	 * @param frameNumMajor frame number given to the message
	 * @param twData trace word data (tag and source field removed)
	 * @param dataBitPos first bit of the message in twData
	 * @param twDataLength bit length of the data of one trace word
	 * @return the message, or null when the tag is incomplete or names no type, or when the
	 *         message would run past twDataLength
	 */
	public static Cm35TfMessage createTfMsg(long frameNumMajor, BigInteger twData, int dataBitPos, int twDataLength) {
		BigInteger msgData = twData.shiftRight(dataBitPos);
		Cm35TfMessage tfMsg;
		// -1 when no bit is set: the tag is not complete.
		switch (msgData.getLowestSetBit()) {
		case 0:
			tfMsg = new CM35_TF1(frameNumMajor, msgData);
			break;
		case 1:
			tfMsg = new CM35_TF3(frameNumMajor, msgData);
			break;
		case 2:
			tfMsg = new CM35_TF2(frameNumMajor, msgData);
			break;
		case 3:
			tfMsg = new CM35_TF4(frameNumMajor, msgData);
			break;
		case 4:
			tfMsg = new CM35_TF5(frameNumMajor, msgData);
			break;
		case 5:
			tfMsg = new CM35_TF6(frameNumMajor, msgData);
			break;
		default:
			return null;
		}
		if (tfMsg.msgBitCount + dataBitPos > twDataLength) {
			return null;
		}
		return tfMsg;
	}
}
