package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.IRawTraceWord;
import com.selnerel.trace.dq.model.ITraceSource;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * One raw trace word as read from a trace source: its address (the raw frame number) and its
 * data. The word layout comes from the source: the tag in the lowest tagWidth bits, then the
 * source field, then the TF data. The tag gives where the first TF message of the word starts,
 * in 4-bit steps: tag 1 at bit 0 of the TF data, tag 3 at bit 8. Tag 0 (or a tag pointing at or
 * past the end of the TF data) means no message starts in this word, so all of it continues the
 * message of the previous word.
 * <p>
 * Raw dump formats (setOutputFormat), each line starting with the frame number:
 * <ol>
 * <li>raw: the whole word in hex, e.g. {@code 0000000005  0x00000000000012A1}</li>
 * <li>raw2: source, tag and the TF data in hex, e.g. {@code 0000000005  src  2  tag  1  0x0000000000012A}</li>
 * <li>raw3: source, tag and the TF data in binary, in 4-bit groups</li>
 * <li>raw4: source, tag, the frame number the decoder gives the first message starting in the
 * word (raw frame times MipsDequeEngine.frameMultiplier plus header width plus start bit, or
 * dashes when none starts) and the TF data in hex</li>
 * <li>systrace: source and the TF data as system trace fields: the custom field list
 * (setCustomFormat), or else the whole TF data as one hex field</li>
 * </ol>
 */
public class RawTraceWord implements IRawTraceWord {

	public final long addr;
	/** The whole word, including tag and source field. */
	public final BigInteger data;
	/** Source id from the source field; 0 when the word has no source field. */
	public final int src;
	/** Bit of the TF data where the first message starts; the TF data width if none starts. */
	public final int startBit;
	/** The word without tag and source field. */
	public final BigInteger tfData;
	private final int tag;

	private static int outputFormat = 1;
	private static ArrayList<Field> customFields = null;

	/**
	 * @param addr raw frame number of the word
	 * @param data the whole word as an unsigned value
	 * @param source the source that read the word; gives the word layout
	 */
	public RawTraceWord(long addr, BigInteger data, ITraceSource source) {
		this.addr = addr;
		// A word read as a signed long (live probe) is taken as unsigned.
		this.data = data.signum() < 0 ? data.and(mask(source.getSrcDataWidth())) : data;
		int tagWidth = source.getTagWidth();
		tag = this.data.intValue() & source.getTagMask();
		if (source.getSrcFieldBitCount() > 0) {
			src = (int) (this.data.shiftRight(tagWidth).longValue() & source.getSrcFieldMask());
		} else {
			src = 0;
		}
		tfData = this.data.shiftRight(source.getHeaderWidth()).and(source.getTfDataMask());
		int tfDataWidth = tfDataWidth(source);
		int start = (tag - 1) * 4;
		startBit = (tag == 0 || start > tfDataWidth) ? tfDataWidth : start;
	}

	@Override
	public long addr() {
		return addr;
	}

	@Override
	public BigInteger data() {
		return data;
	}

	/**
	 * Selects the raw dump format, 1 to 5 (raw, raw2, raw3, raw4, systrace), and drops any custom
	 * system trace field format; setCustomFormat is applied after this.
	 */
	public static synchronized void setOutputFormat(int format) {
		outputFormat = format;
		customFields = null;
	}

	/**
	 * Sets the system trace field format used by output format 5 (systrace): one field or a
	 * bracketed, comma-separated list of fields such as {@code h16}, {@code [h8,h32,h16]} or
	 * {@code [flags=:b8,hex=:h8,decimal=:d32,h16]}. A field is h (hex), b (binary) or d (unsigned
	 * decimal) followed by its width in bits, with an optional label before a ':' that is printed
	 * in front of the value. Fields are taken from the TF data in order, starting at bit 0; bits
	 * past the end of the TF data read as 0.
	 *
	 * @throws IllegalArgumentException if the format is not of that form
	 */
	public static synchronized void setCustomFormat(String format) {
		if (format == null) {
			throw new IllegalArgumentException("Missing stf field format");
		}
		String list = format.trim();
		if (list.startsWith("[") && list.endsWith("]")) {
			list = list.substring(1, list.length() - 1);
		}
		ArrayList<Field> fields = new ArrayList<Field>();
		for (String item : list.split(",", -1)) {
			fields.add(Field.parse(item.trim(), format));
		}
		customFields = fields;
	}

	/**
	 * @return the word as one line of the selected raw dump format
	 */
	@Override
	public String toString(ITraceSource source) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%010d", addr));
		int tfDataWidth = tfDataWidth(source);
		int format;
		ArrayList<Field> fields;
		synchronized (RawTraceWord.class) {
			format = outputFormat;
			fields = customFields;
		}
		switch (format) {
		case 2:
			appendSrcTag(sb);
			sb.append("  ");
			DataFormatter.appendHex(sb, tfData, tfDataWidth);
			break;
		case 3:
			appendSrcTag(sb);
			sb.append("  ");
			appendBinary(sb, tfData, tfDataWidth, true);
			break;
		case 4:
			appendSrcTag(sb);
			sb.append("  msg ");
			if (startBit < tfDataWidth) {
				long msgFrame = addr * MipsDequeEngine.frameMultiplier + source.getHeaderWidth() + startBit;
				sb.append(String.format("%012d", msgFrame));
			} else {
				sb.append("------------");
			}
			sb.append("  ");
			DataFormatter.appendHex(sb, tfData, tfDataWidth);
			break;
		case 5:
			sb.append(String.format("  src %2d ", src));
			if (fields == null) {
				sb.append(" ");
				DataFormatter.appendHex(sb, tfData, tfDataWidth);
			} else {
				int bit = 0;
				for (Field f : fields) {
					sb.append(" ");
					f.append(sb, tfData.shiftRight(bit));
					bit += f.width;
				}
			}
			break;
		default:
			sb.append("  ");
			DataFormatter.appendHex(sb, data, source.getSrcDataWidth());
			break;
		}
		return sb.toString();
	}

	private static int tfDataWidth(ITraceSource source) {
		return source.getSrcDataWidth() - source.getHeaderWidth();
	}

	private void appendSrcTag(StringBuilder sb) {
		sb.append(String.format("  src %2d  tag %2d", src, tag));
	}

	/**
	 * The low width bits of value, most significant first, zero-padded to the width; grouped puts
	 * a space between 4-bit groups counted from bit 0.
	 */
	private static void appendBinary(StringBuilder sb, BigInteger value, int width, boolean grouped) {
		for (int i = width - 1; i >= 0; i--) {
			sb.append(value.testBit(i) ? '1' : '0');
			if (grouped && i > 0 && (i % 4) == 0) {
				sb.append(' ');
			}
		}
	}

	private static BigInteger mask(int width) {
		return BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE);
	}

	/** One field of a custom system trace format. */
	private static final class Field {
		final String label;
		final char type;
		final int width;

		private Field(String label, char type, int width) {
			this.label = label;
			this.type = type;
			this.width = width;
		}

		static Field parse(String item, String format) {
			int colon = item.lastIndexOf(':');
			String label = colon < 0 ? "" : item.substring(0, colon);
			String spec = item.substring(colon + 1).trim().toLowerCase();
			if (spec.length() < 2 || "hbd".indexOf(spec.charAt(0)) < 0) {
				throw new IllegalArgumentException("Invalid stf field format: " + format);
			}
			int width;
			try {
				width = Integer.parseInt(spec.substring(1));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid stf field format: " + format);
			}
			if (width <= 0) {
				throw new IllegalArgumentException("Invalid stf field format: " + format);
			}
			return new Field(label, spec.charAt(0), width);
		}

		/** Appends the label and the field value taken from the low bits of value. */
		void append(StringBuilder sb, BigInteger value) {
			sb.append(label);
			switch (type) {
			case 'h':
				DataFormatter.appendHex(sb, value, width);
				break;
			case 'b':
				sb.append("0b");
				appendBinary(sb, value, width, false);
				break;
			default:
				sb.append(value.and(mask(width)).toString());
				break;
			}
		}
	}
}
