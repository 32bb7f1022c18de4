/*
 * Builds a binary request by queuing typed fields and then serializing them into one little-endian
 * byte array for the server. Callers pack fields in wire order; getBytes sizes the buffer with
 * calcSize and then writes each field, both passes aligning ints and longs to 4 bytes so the sizes
 * agree. The array is built once and cached, so fields packed after the first getBytes or write
 * are not sent.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WireRequest {
	/**
	 * Holds one queued value; the constructor that runs sets the type tag, and len only matters
	 * for fixed-length strings.
	 */
	class Field
	{
		static final int TYPE_INT = 0;
		static final int TYPE_NTS = 1;
		static final int TYPE_BYTE = 2;
		static final int TYPE_LONG = 3;
		static final int TYPE_FIXED_LENGTH_STRING = 4;
		
		int type;
		Object val;
		int len;
		
		Field(int val) { type=TYPE_INT; this.val=new Integer(val); }
		Field(byte val) { type=TYPE_BYTE; this.val=new Byte(val); }
		Field(String val) { type=TYPE_NTS; this.val=val; }
		Field(int len, String val) { type=TYPE_FIXED_LENGTH_STRING; this.len=len; this.val=val; }
		Field(long val) { type=TYPE_LONG; this.val=new Long(val); }
	}
	HdiServer server;
	ArrayList<Field> fields = new ArrayList<Field>();
	/**
	 * Null until the first getBytes, then reused as is.
	 */
	byte [] bytes;
	
	public WireRequest(HdiServer of_server)
	{
		server = of_server;
	}

	public void packInt(int val)
	{
		fields.add(new Field(val));
	}
	public void packLong(long val)
	{
		fields.add(new Field(val));
	}
	
	public void packByte(byte val)
	{
		fields.add(new Field(val));
	}
	
	public void packNullTerminatedString(String val)
	{
		fields.add(new Field(val));
	}

	public void packFixedLengthString(int len, String val)
	{
		fields.add(new Field(len, val));
	}

	public byte[] getBytes()
	{
		if(bytes == null)
		{
			// calcSize must match the layout below; alignment gaps stay zero because a new Java
			// array is zero-filled.
			bytes = new byte[calcSize()];
			int offset = 0;
			for(Field f : fields)
			{
				switch(f.type)
				{
				case Field.TYPE_INT:					
					//4 byte aligned
					offset = align(offset, 4);
					
					//little endian
					{
						// For example, an int 0x11223344 packed after one byte moves offset from 1
						// to 4 and fills bytes 4..7 with 44 33 22 11.
						int ival = ((Integer)f.val).intValue();
						bytes[offset++] = (byte)((ival>>0) & 0xff);
						bytes[offset++] = (byte)((ival>>8) & 0xff);
						bytes[offset++] = (byte)((ival>>16) & 0xff);
						bytes[offset++] = (byte)((ival>>24) & 0xff);
					}
					break;
				case Field.TYPE_BYTE:
					bytes[offset++] = (Byte)f.val;
					break;
				case Field.TYPE_NTS:
					try {
						byte [] stringbytes = ((String)f.val).getBytes("UTF-8");
						for(byte b : stringbytes)
							bytes[offset++] = b; 
						bytes[offset++] = 0;
					} catch (UnsupportedEncodingException e) {
					}
					break;
				case Field.TYPE_FIXED_LENGTH_STRING:
					try 
					{
						if(f.len > 0) //cannot pad, cannot null-terminate if len is 0
						{
							byte [] stringbytes = ((String)f.val).getBytes("UTF-8");
							boolean endOfSourceStringReached = false;
							// Copies at most len-1 bytes and stops at the string's end or an
							// embedded zero, then zero-fills; len 4 with "abcdef" gives a, b, c,
							// 0.
							for(int i = 0; i < f.len-1; i++)
							{
								if(i >= stringbytes.length || stringbytes[i] == 0)
									endOfSourceStringReached = true;
								
								if(endOfSourceStringReached)
									bytes[offset] = 0;
								else
									bytes[offset] = stringbytes[i];
								offset++;
							}
							bytes[offset++] = 0; // Ensure necessarily terminator and that string is ZERO terminated
						}
					} catch (UnsupportedEncodingException e) {
					}
					break;
				// Longs are aligned to 4 bytes like ints, not to 8.
				case Field.TYPE_LONG:
					//4 byte aligned
					offset = align(offset, 4);
					
					//little endian
					{
						long lval = ((Long)f.val).longValue();
						bytes[offset++] = (byte)((lval>>0) & 0xff);
						bytes[offset++] = (byte)((lval>>8) & 0xff);
						bytes[offset++] = (byte)((lval>>16) & 0xff);
						bytes[offset++] = (byte)((lval>>24) & 0xff);
						bytes[offset++] = (byte)((lval>>32) & 0xff);
						bytes[offset++] = (byte)((lval>>40) & 0xff);
						bytes[offset++] = (byte)((lval>>48) & 0xff);
						bytes[offset++] = (byte)((lval>>56) & 0xff);
					}
					break;

				}
			}
		}
		return bytes;
	}

	int calcSize()
	{
		int size = 0;
		for(Field f : fields)
		{
			switch(f.type)
			{
			case Field.TYPE_INT:
				size = align(size, 4);
				size += 4;
				break;
			case Field.TYPE_BYTE:
				size += 1;
				break;
			case Field.TYPE_NTS:
				// Counts UTF-8 bytes rather than characters so multibyte text fits, plus one for
				// the terminator.
				size += ((String)f.val).getBytes(StandardCharsets.UTF_8).length+1;
				break;
			case Field.TYPE_FIXED_LENGTH_STRING:
				// Exactly len bytes, matching len-1 copied bytes plus the terminator; len 0 adds
				// nothing.
				size += f.len;
				break;
			case Field.TYPE_LONG:
				size = align(size, 4);
				size += 8;
				break;
			}
		}
		return size;
	}

	/**
	 * Rounds val up to the next multiple of alignment, e.g. align(5, 4) is 8 and align(8, 4) stays
	 * 8.
	 */
	int align(int val, int alignment)
	{
		int rem = val % alignment;
		if(rem != 0)
			val += (alignment - rem);
		return val;
	}

	public void write() throws HdiException {
		getBytes();
		server.write(bytes, 0, bytes.length);
	}


}
