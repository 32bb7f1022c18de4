/*
 * Receives raw trace data over one TCP connection, hands it out as fixed-width trace words, and
 * sends packed output back over the same connection. The peer sends chunks, each a 4-byte length
 * followed by that many bytes. hasNext refills the buffer one chunk at a time and keeps any
 * unconsumed tail, while getNextTraceWord takes srcDataWidth/8 bytes per word. Every socket read
 * goes through read, which sets the shared closed flag on end of stream, interrupt or I/O error;
 * FillBuffer sets finished once no further chunk can be read.
 */
package com.selnerel.trace.dq.socket;

import com.selnerel.elf.core.ByteUtils;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceSource;
import com.selnerel.trace.dq.util.ProfilingTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TraceSourceSocket extends TraceSource {

	int port;
	Socket socket = null;
	InputStream raw_data;
	
	byte[] raw_buffer;
	int buffer_size = 0;
	int offset = 0;
	boolean finished = false;
	private boolean closed = false;
	/**
	 * Sequence number given to each returned word; it starts at zero and goes up by one per word.
	 */
	private int addr;
	
	public TraceSourceSocket(int port) {
		this.port = port;
		
		try {
			socket = wait_connect(port);
			raw_data  = socket.getInputStream();

			raw_buffer = new byte[2060];
			addr = 0;
		} catch (IOException e) {
			System.out.printf("Unable to create socket: %s", e.getMessage());
			System.exit(1);
		}
	}
	
	public TraceSourceSocket(ServerSocket server, DeviceConfiguration sc) {
		this.port = server.getLocalPort();
		sc.calculateSrcFieldItems(this);
		
		try {
			socket = wait_connect(server);
			raw_data  = socket.getInputStream();

			raw_buffer = new byte[2060];
			addr = 0;
		} catch (IOException e) {
			System.out.printf("Unable to create socket: %s", e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Accepts a single client and then closes the listening socket, so no further clients are
	 * accepted on it.
	 */
	static Socket wait_connect(ServerSocket server) throws IOException{
		try {
			return server.accept();
		} finally {
			server.close();
		}
	}
	
	static Socket wait_connect(int port) throws IOException{
		ServerSocket server = new ServerSocket(port);
		return wait_connect(server);
	}
	
	@Override
	public FrameRange getRawBufferRange() {
		// This is a lie. There is no way to know, so we just return a maximum value.
		return new FrameRange(0,2000000000);
	}

	@Override
	public long getRawFrameCount() {
		// This is a lie. There is no way to know, so we just return a maximum value.
		return 2000000000;
	}
	
	@Override
	public RawTraceWord getNextTraceWord() throws DQException {
		int data_size = srcDataWidth / 8;
		
		if(hasNext()){
			
			ProfilingTools.incWords();
			
			byte[] ldata = new byte[data_size];
			
			// Each 8-byte piece is read as little-endian and placed from the end of ldata
			// backwards, so the first piece becomes the least significant; for a 16-byte word the
			// first piece fills ldata[8..15] and the second ldata[0..7].
			for(int i=0; i < data_size; i += 8){
				//Swap the piece
				byte[] Dataarray = Arrays.copyOfRange(raw_buffer, offset, offset+data_size);
				long tmp = toLittleEndianU64(Dataarray, 0);
				offset += 8;
				int ldata_off = data_size - (i + 8);
				ByteBuffer b = ByteBuffer.wrap(ldata, ldata_off, 8);
				b.putLong(ldata_off, tmp);
			}
			
			// Signum 1 keeps the value unsigned even when the top bit of ldata is set.
			BigInteger data = new BigInteger(1, ldata);
			return new RawTraceWord(addr++, data, this);
		}
		
		return null;
	}
	
	/**
	 * Blocks until all four header bytes arrive; a closed connection yields 0, which FillBuffer
	 * treats as the end of the data.
	 */
	private int read_chunklen(){
		int hdrsize = 4;
		byte[] hdr = new byte[hdrsize];

		int amount_read = 0;
		
		while(amount_read != 4 && !closed){
			amount_read += read(hdr, amount_read, 4-amount_read);
		}
		if(closed){
			return 0;
		}
		
		int chunklen = (int)ByteUtils.toU32Long(hdr, 0, false);
		
		return chunklen;
	}
	
	private void FillBuffer(){
		if(finished){
			return;
		}
		
		// Bytes not yet consumed are copied to the front of the new buffer, so a word split across
		// two chunks is joined.
		int length = buffer_size - offset;
		int buff_len = read_chunklen();
		// A non-positive length, or one that would overflow the combined size, ends the stream for
		// good.
		if(buff_len <= 0 || buff_len > Integer.MAX_VALUE - length){
			finished = true;
			return;
		}
		
		int tot_len = buff_len + length;
		// Grow the buffer as the chunk data arrives rather than trusting
		// the announced length for the whole allocation up front.
		int initial = (int)Math.min((long)tot_len, (long)length + 2060);
		// For example, with 4 leftover bytes and a 10000-byte chunk, tot_len is 10004; the buffer
		// starts at 2064 and doubles to 4128 and 8256 before being capped at 10004.
		byte[] new_buffer = new byte[initial];
		for(int i=0; i < length; i++){
			new_buffer[i] = raw_buffer[offset + i];
		}
		
		// If the connection closes mid-chunk, the buffer keeps only the bytes actually received.
		while(length != tot_len && !closed){
			if(length == new_buffer.length){
				int grown = (int)Math.min((long)tot_len, 2L * new_buffer.length);
				new_buffer = Arrays.copyOf(new_buffer, grown);
			}
			length += read(new_buffer, length, new_buffer.length - length);
		} 
		
		raw_buffer = new_buffer;
		buffer_size = length;
		offset = 0;
	}
	
	/**
	 * Returns at most length bytes and possibly fewer, so callers loop until they have what they
	 * need.
	 */
	private int read(byte[] data, int offset, int length){
		try {
			InputStream s = socket.getInputStream();
			
			// Waits in 10 ms steps until data is available; end of stream, an interrupt or an I/O
			// error marks the connection closed and returns 0.
			socket.setSoTimeout(10);
			while(true){
				try {
					int amount = s.read(data, offset, length);
					if(amount < 0){
						closed = true;
						return 0;
					}
					return amount;
				} catch (SocketTimeoutException e) {
					if(Thread.currentThread().isInterrupted()){
						closed = true;
						return 0;
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			closed = true;
		}
		
		return 0;
	}
	
	/**
	 * Byte i supplies bits i*8 to i*8+7, so data[offset] is the least significant byte.
	 */
	private static long toLittleEndianU64(byte[] data, int offset) {
		long val = 0; 
		for(int i=0; i < 8; i++){
			long b = ((data[i+offset]) & 0xFF);
			val += (b << (i*8));
		}
		
		return (val & 0xffffffffffffffffl);
	}
	
	@Override
	public boolean hasNext() throws DQException {
		int data_size = srcDataWidth / 8;
		
		if(buffer_size - offset >= data_size){
			return true;
		}
		
		// Refills only when fewer than a word's bytes remain; false means the refill brought none.
		FillBuffer();
		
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
	
	/**
	 * A failed write is printed and marks the connection closed, which also stops later reads.
	 */
	void write_data(byte[] data, int amount){
		try {
			OutputStream s = socket.getOutputStream();
			s.write(data, 0, amount);
		} catch (IOException e) {
			e.printStackTrace();
			closed = true;
		}
	}

	/**
	 * Writes datasize bytes, most significant first; 0x01020304 with datasize 4 gives 01 02 03 04,
	 * and higher bits of value are dropped.
	 */
	private int WriteInt(byte[] buffer, long value, int offset, int datasize){
		int shift = (datasize-1)*8;
		for(int i=0; i != datasize; i++){
			buffer[i+offset] = (byte) (value >> shift);
			shift -= 8;
		}
		
		return offset + datasize;
	}
	
	public int WriteInt32(byte[] buffer, int value, int offset){
		return WriteInt(buffer, value, offset, 4);
	}
	
	public int WriteInt64(byte[] buffer, long value, int offset){
		return WriteInt(buffer, value, offset, 8);
	}
	
	public boolean wait_response(){
		//Create a dummy buffer for the reponse
		byte[] buffer = new byte[4];
		int amount_needed = 4;
		int amount_read = 0;
		
		// Returns true once all 4 reply bytes arrive, or false if the connection ends first; their
		// content is discarded.
		while(amount_read != amount_needed && !closed){
			amount_read += read(buffer, amount_read, amount_needed - amount_read);
		}
		
		return amount_read == amount_needed;
	}
}
