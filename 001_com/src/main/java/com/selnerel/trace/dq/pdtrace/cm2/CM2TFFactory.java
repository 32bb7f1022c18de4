/*
 * Works out which CM2 trace-format message starts at a given bit of a trace word and builds it.
 * createTfMsg shifts the message down to bit 0, gets its type from decodeMsgTypeCm2, and builds
 * the matching message, which masks itself to its own width. It returns the message only if that
 * width still fits in the trace word; an unknown tag or an overrun gives null.
 */
package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

public class CM2TFFactory {
	private static final int MSG_TYPE_CM_TF1 = 10;
	private static final int MSG_TYPE_CM_TF2 = 11;
	private static final int MSG_TYPE_CM_TF3 = 12;
	private static final int MSG_TYPE_CM_TF4 = 13;

	
	/**
	 * Only the low 64 bits left after the shift reach the constructors. Example: dataBitPos 50, a
	 * 20-bit message and twDataLength 64 give 70 > 64, so null is returned.
	 */
	public static Cm2TfMessage createTfMsg ( DeviceConfiguration deviceConfig, long frameNumMajor, BigInteger twData, int dataBitPos, int twDataLength) {
		int msgLength = 0;
		Cm2TfMessage tfMsg = null;
		BigInteger msgData = twData.shiftRight(dataBitPos);

		switch(decodeMsgTypeCm2(msgData.intValue())) {
		case MSG_TYPE_CM_TF1: {
			CM_TF1 tf1msg = new CM_TF1(deviceConfig, frameNumMajor, msgData.longValue());
			tfMsg = tf1msg;
			msgLength = tfMsg.msgBitCount;			
		} break;
		case MSG_TYPE_CM_TF2: {
			CM_TF2 tf2msg = new CM_TF2(deviceConfig, frameNumMajor, msgData.longValue());
			tfMsg = tf2msg;
			msgLength = tfMsg.msgBitCount;			
		} break;
		case MSG_TYPE_CM_TF3: {
			CM_TF3 tf3msg = new CM_TF3(deviceConfig, frameNumMajor, msgData.longValue());
			tfMsg = tf3msg;
			msgLength = tfMsg.msgBitCount;			
		} break;
		case MSG_TYPE_CM_TF4: {
			CM_TF4 tf4msg = new CM_TF4(deviceConfig, frameNumMajor, msgData.longValue());
			tfMsg = tf4msg;
			msgLength = tfMsg.msgBitCount;			
		} break;
		// tfMsg stays null and msgLength 0 here, so the length check passes and null is returned.
		default: {	// Unknown Rsvd message.
		} break;
		}
		
		// Make sure message length consistent w/ available bits.
		if ((msgLength+dataBitPos) <= twDataLength) {
			return tfMsg;
		} else {
			return null;
		}
	}


	// Decode message type in CM2.
	private static int decodeMsgTypeCm2(int msgBits) {
		// Bit 0 is tested first, so a set bit 0 always means TF1; low bits 110 give TF3, 100 give
		// TF2 and 000 give -1. With cmVersion 3 every word gives -1.
		if (MipsDequeEngine.targetConfiguration.cmVersion != 3) {
			int val = msgBits & 0x07;
			if ((val & 0x01) == 0x01) {
				return MSG_TYPE_CM_TF1;
			} else if ((val & 0x03) == 0x02) {
				return MSG_TYPE_CM_TF3;
			} else if ((val & 0x07)== 0x04) {
				return MSG_TYPE_CM_TF2;
			}
		}
		return -1;
	}
}
