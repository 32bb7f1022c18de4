package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.pdtrace.cm.CmTfMessage;

import java.math.BigInteger;

/**
 * Base class of the CM 3.5 (coherence manager) trace messages. Each message type has a layout:
 * its fields from bit 0 up, the first being the type tag (see CM35TFFactory). The layout is set
 * per device by the type's configure, and the message is the sum of its field widths.
 */
public abstract class Cm35TfMessage extends CmTfMessage {

	/**
	 * Field names and widths, bit 0 first. A field with a unit shift is shown shifted left by it
	 * (an address counted in 8-byte units has unit shift 3).
	 */
	static final class Layout {
		final String[] names;
		final int[] widths;
		final int[] unitShifts;

		Layout(String[] names, int[] widths, int[] unitShifts) {
			this.names = names;
			this.widths = widths;
			this.unitShifts = unitShifts;
		}

		Layout(String[] names, int[] widths) {
			this(names, widths, new int[widths.length]);
		}

		/**
		 * @return this layout with the given fields added on top
		 */
		Layout with(String[] moreNames, int[] moreWidths) {
			int n = names.length;
			String[] allNames = new String[n + moreNames.length];
			int[] allWidths = new int[n + moreWidths.length];
			int[] allShifts = new int[n + moreWidths.length];
			System.arraycopy(names, 0, allNames, 0, n);
			System.arraycopy(moreNames, 0, allNames, n, moreNames.length);
			System.arraycopy(widths, 0, allWidths, 0, n);
			System.arraycopy(moreWidths, 0, allWidths, n, moreWidths.length);
			System.arraycopy(unitShifts, 0, allShifts, 0, n);
			return new Layout(allNames, allWidths, allShifts);
		}
	}

	private final Layout layout;
	private final long[] fields;

	protected Cm35TfMessage(long frameNumMajor, BigInteger msgData, Layout layout) {
		this.frameNumMajor = frameNumMajor;
		this.layout = layout;
		int bits = 0;
		for (int w : layout.widths) {
			bits += w;
		}
		msgBitCount = bits;
		rawData = msgData.and(BigInteger.ONE.shiftLeft(msgBitCount).subtract(BigInteger.ONE));
		frameValue = rawData.longValue();

		fields = new long[layout.widths.length];
		int shift = 0;
		for (int i = 0; i < fields.length; i++) {
			int w = layout.widths[i];
			fields[i] = rawData.shiftRight(shift).and(BigInteger.ONE.shiftLeft(w).subtract(BigInteger.ONE)).longValue();
			shift += w;
		}
	}

	@Override
	public int[] getFieldWidths() {
		return layout.widths;
	}

	/**
	 * Frame number, type and each field after the tag, e.g.
	 * {@code      12.345 CM35_TF1 src=0x2 cos=0x1 cmd=0x9 targ=0x0}.
	 */
	@Override
	public String getTmOutput() {
		StringBuilder sb = new StringBuilder();
		if (CmdLineArgs.formatForTest()) {
			sb.append("{");
		}
		sb.append(String.format(MipsDequeEngine.frameFormatter, (double) frameNumMajor / MipsDequeEngine.frameMultiplier));
		sb.append(" ");
		sb.append(getClass().getSimpleName());
		for (int i = 1; i < fields.length; i++) {
			sb.append(" ");
			sb.append(layout.names[i]);
			sb.append(String.format("=0x%1$X", fields[i] << layout.unitShifts[i]));
		}
		if (CmdLineArgs.formatForTest()) {
			sb.append("}");
		}
		return sb.toString();
	}
}
