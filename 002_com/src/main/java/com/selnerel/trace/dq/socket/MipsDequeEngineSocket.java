/*
 * Serves decoded MIPS trace over local sockets: setupTarget binds a trace socket and a memory
 * socket, prints their ports, then blocks until a client connects to the trace port.
 * outputTraceRecord then packs each record into a fixed-size big-endian binary record in a shared
 * buffer. Every 200 records, and on the last one, the buffer is flushed either back over the trace
 * socket or into a temporary file. With file output each record gains an ISA, ASID and
 * instruction-memory word, and the ISA is tracked per thread context in tc_last_isa. The last call
 * sends an all -1 terminator and waits for the client's 4-byte reply.
 */
package com.selnerel.trace.dq.socket;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.mem.MemorySourceSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MipsDequeEngineSocket extends MipsDequeEngine {

	// Configuration File
	File tcfFile = null;
	boolean outputBin = false;
	File curr_dir = new File(".");
	ArrayList<File> memFileList = new ArrayList<File>();
	int port;
	TraceSourceSocket outputter;
	Pattern pattern = Pattern.compile("C(\\d+)\\s+\\((\\d+)\\)");
	/**
	 * Size of the base record (8+8+8+4+4+4+4+4) without the 12-byte ISA/ASID/memory tail, and the
	 * number of bytes sent as the terminator.
	 */
	final int packet_size = 44;
	final int packet_buffer_count = 200;
	byte[] buffer;
	int packets = 0;
	OutputStream outputstream = null;
	HashMap<Integer, Integer> tc_last_asid = new HashMap<Integer, Integer>();
	/**
	 * Last ISA seen for each context key, taken from bits 16-23 of the packed fields, so records
	 * without mode information inherit the previous ISA.
	 */
	HashMap<Integer, Integer> tc_last_isa = new HashMap<Integer, Integer>();
	/**
	 * Maps an ISA code 0-4 to the CPU mode passed to the memory fetch, e.g. code 2 gives mode 1
	 * and code 3 gives mode 2.
	 */
	int[] isa_conv = new int[] { 0, 3, 1, 2, 4 };
	public MipsDequeEngineSocket() throws Exception {

		initTargetSpecific();
		if(CmdLineArgs.isOutputBinary() || CmdLineArgs.isOutputBinaryFile()) {
			outputBin = true;
			// Sized for the larger 56-byte file record even when only 44-byte socket records are
			// written, so one buffer serves both modes.
			final int packed_size = 8+8+8+4+4+4+4+4+12;
			buffer = new byte[packed_size*packet_buffer_count];
		}
	}
	boolean is_mode_change(TraceRecord record) { return record.recordType == TraceRecord.TRACETYPE_MODE_INIT || record.recordType == TraceRecord.TRACETYPE_MODE_CHANGE || record.recordType==TraceRecord.TRACETYPE_IPC_SYNC; }
	boolean is_iflow3_sync(TraceRecord record) { return record.recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO; }
	private int get_tc_isa(int tc) {
		Integer isa =  tc_last_isa.get(tc);
		if(isa == null) { isa = 0; }
		return isa;
	}
	
	/**
	 * Starts from the context's stored ISA, overrides it from the TMOAS on mode changes or from
	 * the sync data on IFLOW3 syncs, then stores the result back.
	 */
	private int extractISA(TraceRecord record, int fields, int tc) {
		int isa = get_tc_isa(tc);
		if(is_mode_change(record)) {
			ITmoas tmoas = record.getTmoas();
			isa= tmoas.getIsam();
		}
		else if(is_iflow3_sync(record)) {
			// ISA sits in bits 11-12 of the sync value, e.g. 0x1800 gives 3.
			isa = ((int)record.dataValue.longValue() >> 11) & 3;
		}
		// Code 2 is refined to 3 for the microMIPS ASE or 4 for nanoMIPS, which selects a
		// different entry in isa_conv.
		if(isa == 2) {
			if(record.deviceConfig.isMicromipsAse) { isa = 3; }
			else if(record.deviceConfig.isNanoMIPS) { isa = 4; }
		}
		tc_last_isa.put(tc, isa);
		return isa;
	}
	@Override
	protected void setupTarget() throws Exception {

		try {
			setupDeviceConfiguration(tcfFile);
			ServerSocket trace_socket = new ServerSocket();
			ServerSocket memory_socket = new ServerSocket();
			try {
				trace_socket.setReuseAddress(true);
				trace_socket.bind(new InetSocketAddress(port));
				memory_socket.setReuseAddress(true);
				// Port 0 lets the system pick both ports, otherwise memory uses the next port,
				// e.g. 5000 and 5001.
				memory_socket.bind(new InetSocketAddress(port==0?0:port+1));
			} catch (IOException e) {
				// Both sockets are closed so a failed bind leaves neither port held.
				memory_socket.close();
				trace_socket.close();
				throw e;
			}
			int memory_port = memory_socket.getLocalPort();
			int trace_port = trace_socket.getLocalPort();

			String filename = "";
			if(CmdLineArgs.isOutputBinaryFile()) {
				File tmpFile = File.createTempFile("trc", ".dqd");
				filename = tmpFile.getCanonicalPath();
				outputstream = new FileOutputStream(tmpFile);
				// File header is "MIPB" followed by a 4-byte version, then the raw records.
				String hdr = "MIPB";
				outputstream.write(hdr.getBytes("UTF8"));
				byte[] version = new byte[4];
				version[0] = 0;
				version[1] = 0;
				version[2] = 0;
				version[3] = 2;
				outputstream.write(version);
			}
			// Must be printed before TraceSourceSocket is constructed, because that constructor
			// blocks in accept and the client needs the trace port, memory port and file path
			// (empty without file output) to connect.
			System.out.printf("%d,%d\n%s\n", trace_port, memory_port, filename);
			TraceSourceSocket traceData = new TraceSourceSocket(trace_socket,primaryDeviceConfiguration);
			primaryDeviceConfiguration.rawTraceSource=traceData;
			primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);


			outputter = traceData;
			
			MemorySourceSocket mslt = new MemorySourceSocket(memory_socket, primaryDeviceConfiguration.isBigEndian, respectAsidMmid);
			mslt.clearCache();
			memoryManager.createTarget("dev0", mslt);
			binaryUtilties.createTarget(mslt);
			binaryUtilties.clearTargetCache(mslt);

		} catch (IOException e) {
			// Any IOException in setup, including file creation, is reported with this fixed
			// message.
			throw new Exception("Unable to open sockets for communication.");

		}
	}

	@Override
	protected void cleanupTarget() throws Exception {
	}

	private void initTargetSpecific() throws Exception {
		this.port = CmdLineArgs.getPort();
		this.tcfFile = CmdLineArgs.getConfigFile();

		if (tcfFile == null) {
			throw new Exception("Invalid or bad Trace Config File");
		}
	}
	@Override
	protected PdtraceTmMsgManager getTmMessageManager(
			DeviceConfiguration deviceConfig, int core) throws Exception {

		return null;
	}

	@Override
	protected void processSaveOffline() throws DQException, Exception {
	}
	@Override
	protected void processSaveOfflineMemoryOnly() throws DQException {
	}

	/**
	 * Narrows Integer or Long metadata to int; any other type, including null, yields 0.
	 */
	int as_int(Object o) {
		if(o instanceof Integer) { return (int)o; }
		else if(o instanceof Long) {  return (int)((long)o); }
		return 0;
	}
	/**
	 * Writes three ints: a string like "C1 (23)" gives counter 1 and event 23, a string containing
	 * "Cks" gives counter -2 with the cycle-counter divisor as event, anything else gives -1 and
	 * -1, and the third int is always -1.
	 */
	private int WritePerfCounter(DeviceConfiguration deviceConfig, byte[] buffer, String value, int offset) {
		int counter = -1;
		int event = -1;
		int divisor = deviceConfig.traceCycleCounterDivisor;
		if(value != "??" && !value.contains("Cks")) {
			Matcher m = pattern.matcher(value);
			if(m.matches()) {
				counter = Integer.parseInt(m.group(1));
				event = Integer.parseInt(m.group(2));
			}
		}
		else { if(value.contains("Cks")) {
			counter = -2;
			event = divisor;
		}}
		offset = outputter.WriteInt32(buffer,  counter, offset);
		offset = outputter.WriteInt32(buffer, event, offset);
		offset = outputter.WriteInt32(buffer, -1, offset);
		return offset;
	}
	
	/**
	 * Writes frame, address and low 64 bits of the value, then type and fields, then three ints
	 * chosen by the kind of metadata; a null value is written as -1.
	 */
	private int BuildOutputRecord(TraceRecord record, int offset, int fields) {

		offset = outputter.WriteInt64(buffer, record.framenum, offset);
		offset = outputter.WriteInt64(buffer, record.addr, offset);
		// Remembered so the low 64 bits can be written again in the last branch.
		int value_offset = offset;
		offset = outputter.WriteInt64(buffer, record.dataValue == null ? -1 : record.dataValue.longValue(), offset);
		offset = outputter.WriteInt32(buffer, record.recordType, offset);
		offset = outputter.WriteInt32(buffer, fields, offset);
		if(record.metaData instanceof String) {
			offset = WritePerfCounter(record.deviceConfig, buffer, (String) record.metaData, offset);
		}
		else if(record.recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO) { // IFLOW3
			offset = outputter.WriteInt32(buffer, as_int(record.metaData), offset);
			offset = outputter.WriteInt32(buffer, as_int(record.metaData2), offset);
			offset = outputter.WriteInt32(buffer, as_int(record.metaData3), offset);
		}
		else if(record.dataValue == null) {
			offset = outputter.WriteInt32(buffer, as_int(-1), offset);
			offset = outputter.WriteInt32(buffer, as_int(-1), offset);
			offset = outputter.WriteInt32(buffer, as_int(-1), offset);
		}
		else {
			long value = record.dataValue.longValue();
			outputter.WriteInt64(buffer, value, value_offset);
			// Bits 64-95 and 96-127 of the data value, so up to 128 bits are carried across the
			// 8-byte value and the next two ints.
			int val64 = record.dataValue.shiftRight(64).intValue();
			int val96 = record.dataValue.shiftRight(96).intValue();
			offset = outputter.WriteInt32(buffer, as_int(val64), offset);
			offset = outputter.WriteInt32(buffer, as_int(val96), offset);
			offset = outputter.WriteInt32(buffer, as_int(0), offset);
		}
		return offset;
	}
	boolean IsModeChangeOrInit(TraceRecord record) {
		return record.recordType == TraceRecord.TRACETYPE_MODE_INIT || record.recordType == TraceRecord.TRACETYPE_MODE_CHANGE || record.recordType == TraceRecord.TRACETYPE_IPC_SYNC || record.recordType == TraceRecord.TRACETYPE_CID;
	}
	/**
	 * Builds a 44-byte record from the TMOAS, putting ASID, guest ID and CID in the three trailing
	 * ints instead of value words.
	 */
	int BuildModeChange(TraceRecord record, int offset, int fields) {
		int value = 0;
		ITmoas tmoas = record.getTmoas();
		int contextID = tmoas.getContextId();
		// Replaces bits 16-23 of the packed fields with the context ID, e.g. context 2 turns
		// 0x00050010 into 0x00020010.
		fields &= ~0xff0000;
		fields |= contextID << 16;
				
		int cpuMode = tmoas.getPom();
		int isa = tmoas.getIsam();
		int asid = tmoas.getAsid();
		int gid = tmoas.getGuestid();
		int cid = 0;
		// Value layout: CPU mode in bits 8-10, ISA in bits 11-12, and bit 31 set when the source
		// message carries a CID.
		value = ((cpuMode & 0x7) << 8);
		value |= (isa & 3) << 11;
		if(record.recordType == TraceRecord.TRACETYPE_CID) {
			TF3 tf3 = (TF3) record.sourceTfm;
			cid = ((int)tf3.cidValue);
		}
		else { if(record.sourceTfm instanceof TFMessage) {
			TFMessage tfm = (TFMessage) record.sourceTfm;
			if (tfm.cid != null) {
				TF3 tf3 = tfm.cid;
				cid = (int) tf3.cidValue;
				value |= 0x80000000;
			}
		}}
		offset = outputter.WriteInt64(buffer, record.framenum, offset);
		offset = outputter.WriteInt64(buffer, record.addr, offset);
		offset = outputter.WriteInt64(buffer, value, offset);
		offset = outputter.WriteInt32(buffer, record.recordType, offset);
		offset = outputter.WriteInt32(buffer, fields, offset);
		offset = outputter.WriteInt32(buffer, as_int(asid), offset);
		offset = outputter.WriteInt32(buffer, as_int(gid), offset);
		offset = outputter.WriteInt32(buffer, as_int(cid), offset);

		return offset;
	}

	@Override
	protected boolean outputTraceRecord(ITraceRecord rec, boolean is_last) {
		TraceRecord record = (TraceRecord) rec;
		if(!outputBin) { return false; }
		
		int fields = record.pack_fields();
		// Records with the macro bit set are not sent
		final int macro_mask = 0x10;
		boolean macro = (fields & macro_mask)!=0;
		// A macro record is dropped unless it is the last one, in which case it is not encoded but
		// still triggers the flush and terminator.
		if(macro && !is_last) { return true; }
		int packed_size = 8+8+8+4+4+4+4+4;
		// File records are 56 bytes; socket records are 44 bytes.
		if(outputstream != null) { packed_size += 12; }
		
		// Records are laid out back to back, e.g. the fourth buffered 56-byte record starts at
		// 3*56 = 168.
		int offset = packets * packed_size;
		if(macro) { }
		else if(IsModeChangeOrInit(record)) {
			offset = BuildModeChange(record, offset, fields);
		}
		else {
			offset = BuildOutputRecord(record, offset, fields);
		}
		if(outputstream != null && !macro) {
			int tc = ((fields>>16) & 0xff);
			int isa = extractISA(record, fields, tc);		
			offset = outputter.WriteInt32(buffer, isa, offset);
			offset = outputter.WriteInt32(buffer, record.ASID, offset);
			// Stays all ones for records other than PC records, which fetch the instruction word
			// at the record address.
			long mem = 0xffffffff;
			
			if(record.recordType == TraceRecord.TRACETYPE_PC) {
				int cpuMode = isa_conv[isa];
				mem = memoryManager.fetchTargetMemory(record.addr, record.ASID, cpuMode);
				if(!rec.getDeviceConfig().isBigEndian) {
					// Compressed ISAs on little-endian targets swap the two 16-bit halves, e.g.
					// 0x12345678 becomes 0x56781234.
					if(cpuMode == 1 || cpuMode == 2 || cpuMode == 4) { // swap halfwords for compressed ISAs
						int hi = (((int)mem) >> 16) & 0xffff;
						int lo = (((int)mem)) & 0xffff;
						mem = (lo << 16) | (hi);
					}
				}
			}
			offset = outputter.WriteInt32(buffer, (int) mem, offset);
		}
		if(!macro) { packets += 1; }
		if(packets == packet_buffer_count || is_last) {
			if(outputstream != null) {
				try {
					outputstream.write(buffer, 0, offset);
					// On the last record the file is complete and is closed; a write failure also
					// closes it.
					if(is_last) { outputstream.close(); }
				} catch (IOException e) {
					e.printStackTrace();
					try { outputstream.close(); } catch (IOException ce) { }
				}
			}
			else {
				outputter.write_data(buffer, offset);
			}
			packets = 0;
		}
		// The terminator reuses the start of the buffer, so it must come after the flush above has
		// sent the buffered records.
		if(is_last) {
			offset = outputter.WriteInt64(buffer, -1, 0);
			offset = outputter.WriteInt64(buffer, -1, offset);
			offset = outputter.WriteInt64(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			
			// The terminator is always sent over the socket, even with file output, and
			// wait_response blocks until the client answers with 4 bytes or the stream ends.
			outputter.write_data(buffer, packet_size);
			outputter.wait_response();
		}
		return true;
	}
}
