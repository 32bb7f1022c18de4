/*
 * Reads a raw trace stream from one accepted socket connection and serves it as trace words, and
 * uses the same connection to send packed results back. The stream is a sequence of chunks, each
 * prefixed by a 4-byte length. A length of 0xffffffff is followed by a new word address and the
 * real length, and a zero length or end of stream stops reading. hasNext refills raw_buffer chunk
 * by chunk, keeping any unread tail, and getNextTraceWord cuts srcDataWidth/8 bytes at a time into
 * RawTraceWord objects. WriteInt32, WriteInt64 and write_data encode and send replies, and
 * wait_response waits for a 4-byte acknowledgement.
 */
package com.selnerel.trace.dq.socket;

import com.selnerel.elf.core.ByteUtils;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceSource;
import com.selnerel.trace.dq.util.Profiler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TraceSourceSocket extends TraceSource {

	int port;
	Socket socket=null;
	InputStream raw_data;
	byte[] raw_buffer;
	int buffer_size = 0;
	/**
	 * offset is the next unread byte in raw_buffer and buffer_size the count of valid bytes; both
	 * start at 0, so the first hasNext call triggers a read.
	 */
	int offset = 0;
	boolean finished = false;
	/**
	 * Running address given to each trace word; a 0xffffffff chunk header replaces it.
	 */
	private int addr;
	public TraceSourceSocket(int port) {
		super();
		this.port = port;
		try {
			this.socket = wait_connect(port);
			this.raw_data = socket.getInputStream();
			this.raw_buffer = new byte[2060];
			this.addr = 0;
		} catch (IOException e) {
			System.out.printf("Unable to create socket: %s", e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Calls calculateSrcFieldItems before blocking in accept; if the connection fails, the process
	 * prints the error and exits.
	 */
	public TraceSourceSocket(ServerSocket server,DeviceConfiguration sc) {
		super();
		this.port = server.getLocalPort();
		sc.calculateSrcFieldItems(this);
		try {
			this.socket = wait_connect(server);
			this.raw_data = socket.getInputStream();
			this.raw_buffer = new byte[2060];
			this.addr = 0;
		} catch (IOException e) {
			System.out.printf("Unable to create socket: %s", e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The listening socket is closed after one accept, so each server socket yields exactly one
	 * connection.
	 */
	static Socket wait_connect(ServerSocket server) throws IOException {
		try {
			return server.accept();
		} finally {
			server.close();
		}
	}
	static Socket wait_connect(int port) throws IOException {
		ServerSocket server = new ServerSocket(port);
		return wait_connect(server);
	}

	@Override
	public FrameRange getRawBufferRange() {
		// Fixed bounds, independent of how much data actually arrives.
		return new FrameRange(0L, 2000000000L);
	}

	@Override
	public long getRawFrameCount() {
		return 2000000000L;
	}

	// Builds each trace word from 64-bit little-endian chunks; the first chunk
	// received ends up in the least significant position.
	@Override
	public RawTraceWord getNextTraceWord() throws DQException {
		// A 128-bit source width gives 16 bytes per word, read as two 8-byte chunks.
		int data_size = srcDataWidth / 8;
		while (hasNext()) {
			Profiler.incWords();
			byte[] ldata = new byte[data_size];
			for(int i=0;i<data_size;i+=8) {
				byte[] Dataarray = Arrays.copyOfRange(this.raw_buffer, offset, offset+data_size);
				long tmp = toLittleEndianU64(Dataarray, 0);
				offset += 8;
				int ldata_off = data_size - (i+8);
				// Each chunk is decoded little-endian and then stored with ByteBuffer's big-endian
				// putLong, so bytes 01 00 00 00 00 00 00 00 become 00 00 00 00 00 00 00 01.
				ByteBuffer b = ByteBuffer.wrap(ldata, ldata_off,8);
				b.putLong(ldata_off, tmp);
			}
			BigInteger data=new BigInteger(1, ldata);
			try {
				return new RawTraceWord(addr++, data , this);
			} catch(java.lang.RuntimeException e) {
				// A word rejected as "bad-trace-word" is skipped, but its address has already been
				// consumed.
				if(e.getMessage().equals("bad-trace-word")) { continue; }
				throw e;
			}
		}
		return null;
	}
	
	/**
	 * Loops until all 4 bytes arrive; at end of stream it marks the source finished and returns 0.
	 */
	private int read_u32() {
		int hdrsize = 4;
		byte[] hdr = new byte[4];
		int amount_read = 0;
		while(amount_read != hdrsize) {
			int n = this.read(hdr, amount_read, hdrsize-amount_read);
			if(n < 0) { finished = true; return 0; }
			amount_read += n;
		}
		return (int) ByteUtils.toU32Long(hdr, 0, false);
	}
	private int read_chunklen() {
		int chunklen;
		chunklen = read_u32();
		if(chunklen == 0xffffffff) {
			// Next two words are addr and chunklen
			addr = read_u32();
			chunklen = read_u32();
		}
		return chunklen;
	}
	private void FillBuffer() {
		if(finished) { return; }
		int length = buffer_size - offset;
		int buff_len = read_chunklen();

		if(buff_len == 0) { 
			finished = true; return; 
		}
		// A negative length, or one that would overflow when added to the kept tail, ends the
		// stream instead of allocating.
		if(buff_len < 0 || buff_len > Integer.MAX_VALUE - length) {
			finished = true; return;
		}

		// The unread tail is copied to the front so a word split across two chunks stays
		// contiguous.
		byte[] new_buffer = new byte[buff_len + length];
		for(int i=0;i<length;i++) {
			new_buffer[i] = raw_buffer[offset + i];
		}
		raw_buffer = new_buffer;
		buffer_size = buff_len + length;
		offset = 0;
		int tot_len = buff_len + length;
		while(length != tot_len) {
			int n = this.read(raw_buffer, length, tot_len - length);
			// A short read keeps only the bytes that arrived; hasNext then fails once fewer than a
			// word remains.
			if(n < 0) { finished = true; buffer_size = length; break; }
			length += n;
		}
	}


	/**
	 * Returns -1 on an IOException, so callers treat errors the same as end of stream.
	 */
	private int read(byte[] data, int offset, int length) {
		try {
			InputStream s = socket.getInputStream();
			return s.read(data, offset, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Least significant byte first, e.g. bytes 02 01 00 00 00 00 00 00 give 0x0102.
	 */
	private static long toLittleEndianU64(byte[] data, int offset) {
		long val = 0;
		for(int i=0;i<8;i++) {
			long b = data[i + offset] & 0xff;
			val += b << ((i) * 8);
		}

		return val & 0xffffffffffffffffL;
	}
	@Override
	public boolean hasNext() throws DQException {
		int data_size = srcDataWidth / 8;
		if(buffer_size - offset >= data_size) { return true; }
		this.FillBuffer();
		return (buffer_size - offset >= data_size);
	}

	@Override
	public void setStartFrame(long StartFrame) {

	}

	@Override
	public boolean fullBufferProcessed() throws DQException {
		return false;
	}

	@Override
	public boolean hasNextTimeStamp() {
		return false;
	}

	@Override
	public RawTraceWord getNextTimeStamp() {
		return null;
	}

	@Override
	public boolean isValidTraceSrc() {
		return true;
	}

	@Override
	public boolean hasTimeStampData() {
		return false;
	}

	void write_data(byte[] data, int amount) {
		try {
			OutputStream s = socket.getOutputStream();
			s.write(data, 0, amount);
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new java.io.UncheckedIOException(e);
		}
	}
	
	/**
	 * Writes most significant byte first, e.g. 0x01020304 as 01 02 03 04, and returns the offset
	 * just past it.
	 */
	private int WriteInt(byte[] buffer, long value, int offset, int datasize) {
		int shift = (datasize-1) * 8;
		for(int i=0;i!=datasize;i++) {
			
			byte b = (byte) (value >> shift);
			buffer[i + offset] = b;
			shift -= 8;
		}
		return offset + datasize;
	}
	public int WriteInt32(byte[] buffer, int value, int offset) {
		return WriteInt(buffer, value, offset, 4);
	}
	public int WriteInt64(byte[] buffer, long value, int offset) {
		return WriteInt(buffer, value, offset, 8);
	}
	
	/**
	 * Only the arrival of 4 bytes matters; their content is ignored, and false means the stream
	 * ended first.
	 */
	public boolean wait_response() {
		byte[] buffer = new byte[4];
		int amount_needed = 4;
		int amount_read = 0;
		while(amount_read != amount_needed) {
			int n = this.read(buffer, amount_read, amount_needed-amount_read);
			if(n < 0) { return false; }
			amount_read += n;
		}
		
		return true;
	}
}
