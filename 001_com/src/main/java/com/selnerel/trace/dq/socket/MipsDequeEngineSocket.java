package com.selnerel.trace.dq.socket;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;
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

/**
 * Streams decoded trace records as fixed-size binary packets, either back over the trace socket or
 * into a temporary file that starts with a "MIPB" header.
 */
public class MipsDequeEngineSocket extends MipsDequeEngine
{
	File tcfFile = null;
	boolean  outputBin  = false;
	
	File curr_dir = new File(".");
	ArrayList<File> memFileList = new ArrayList<File>();
	
	int port;
	TraceSourceSocket outputter;
	
	//Pattern used to extact perfomance counters from info when the information is just DC4[0x82]
	//and not the text interpretation. 
	Pattern pattern = Pattern.compile("C(\\d+)\\s+\\((\\d+)\\)");
	
	/**
	 * A socket packet is 8+8+8+4+4 bytes plus three 4-byte words, 44 in all; file packets add ISA,
	 * ASID and memory words, making 56.
	 */
	final int packet_size = 44; // The default size if writing directly out to consumer
	final int packet_buffer_count = 200;
	byte[] buffer;
	int packets = 0;
	OutputStream outputstream = null;
	
	HashMap<Integer, Integer> tc_last_asid = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> tc_last_isa = new HashMap<Integer, Integer>();

	/**
	 * Indexed by the 2-bit ISA from extractISA; the result is the mode passed to
	 * fetchTargetMemory, e.g. ISA 1 gives mode 3.
	 */
	int[] isa_conv = {0, 3, 1, 2};
	
	@SuppressWarnings("unchecked")
	public MipsDequeEngineSocket() throws Exception
	{
		
		initTargetSpecific();
		if (CmdLineArgs.isOutputBinary() || CmdLineArgs.isOutputBinaryFile()) {
			outputBin = true;
			// The buffer is sized for the larger file record, which carries
			// 12 extra bytes (ISA, ASID and memory) per packet.
			int packed_size = packet_size + 12;
			buffer = new byte[packed_size * packet_buffer_count];
		}
	}
	
	boolean is_mode_change(TraceRecord record){
		return record.recordType == TraceRecord.TRACETYPE_MODE_INIT || record.recordType == TraceRecord.TRACETYPE_MODE_CHANGE || record.recordType == TraceRecord.TRACETYPE_IPC_SYNC;
	}
	
	boolean is_iflow3_sync(TraceRecord record){
		return (record.recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO);
	}
	
	private int get_tc_isa(int tc){
	
		Integer isa = tc_last_isa.get(tc);
		// A TC with no mode change or sync record seen yet defaults to ISA 0.
		if(isa == null){
			isa = 0;
		}
		
		return isa;
	}
	
	/**
	 * Returns the ISA for the given TC. The last ISA seen for each TC is stored
	 * and updated from the record value on mode change and iflow3 sync records.
	 * @param record
	 * @param tc
	 * @return
	 */
	private int extractISA(TraceRecord record, int tc){
		int isa = get_tc_isa(tc);
		
		if(is_mode_change(record) || is_iflow3_sync(record)){
			// The ISA sits in bits 11-12 of the value, the same place BuildModeChange packs it;
			// e.g. value 0x1000 gives 2.
			isa = (int)((record.value>>11) & 3);
			if(isa == 2 && deviceConfiguration.isMicromipsAse){
				isa = 3;
			}
			tc_last_isa.put(tc, isa);
		}
		
		return isa;
	}

	@Override
	protected void setupTarget() throws Exception {
		
		ServerSocket trace_socket = null;
		ServerSocket memory_socket = null;
		try {
			setupDeviceConfiguration(tcfFile, primarySrcId);
			trace_socket = new ServerSocket();
			trace_socket.setReuseAddress(true);
			trace_socket.bind(new InetSocketAddress(port));
			// Port 0 lets the OS pick both ports; otherwise the memory port is always the trace
			// port plus one.
			memory_socket = new ServerSocket();
			memory_socket.setReuseAddress(true);
			memory_socket.bind(new InetSocketAddress(port == 0 ? 0 : port + 1));
			
			int memory_port = memory_socket.getLocalPort();
			int trace_port = trace_socket.getLocalPort();
			
			String filename = "";
			if (CmdLineArgs.isOutputBinaryFile()) {
				File tmpFile = File.createTempFile("trc",".dqd");
				filename = tmpFile.getCanonicalPath();
				outputstream = new FileOutputStream(tmpFile);
				// Save the file header information
				String hdr = "MIPB";
				// The 8-byte file header is the four ASCII bytes "MIPB" followed by the version
				// bytes 0,0,0,2.
				outputstream.write(hdr.getBytes("UTF8"));
				byte[] version = {0, 0, 0, 2};
				outputstream.write(version);
			}
			
			// This must be printed before the TraceSourceSocket is built, because its constructor
			// blocks in accept until a client connects to the advertised port. The file name line
			// is empty when no file is written.
			System.out.printf("%d,%d\n%s\n", trace_port, memory_port, filename);
			TraceSourceSocket traceData = new TraceSourceSocket(trace_socket, deviceConfiguration);
			rawTraceSource = traceData;
			rawTraceSource.setStartFrame(traceSourceStartFrame);
			outputter = traceData;
			
			MemorySourceSocket mslt = new MemorySourceSocket(memory_socket, deviceConfiguration.isBigEndian, respectAsidMmid);
			mslt.clearCache();
			memoryManager.createTarget("dev0", mslt);
			// add target to binary utilities module
			binaryUtilties.createTarget(mslt);
			binaryUtilties.clearTargetCache(mslt);
		} catch (IOException e) {
			if (memory_socket != null) {
				try {
					memory_socket.close();
				} catch (IOException ce) {
				}
			}
			if (trace_socket != null) {
				try {
					trace_socket.close();
				} catch (IOException ce) {
				}
			}
			throw new Exception("Unable to open sockets for communication.");
		}
	}

	@Override
	protected void cleanupTarget() throws Exception {
	}

	private void initTargetSpecific() throws Exception{
		
		port = CmdLineArgs.getPort();
		tcfFile = CmdLineArgs.getConfigFile();
		
		if(tcfFile == null){
			throw new Exception("Invalid or bad Trace Config File");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected PdtraceTmMsgManager getTmMessageManager(int core) throws Exception {
		return null;
	}

	@Override
	protected void processSaveOffline() throws DQException, Exception {
	}
	
	@Override
	protected void processSaveOfflineMemoryOnly() throws DQException {
	}
	
	/**
	 * Converts the object to an integer. We cannot assume
	 * the object is an integer since some of the metadata is
	 * larger than 32-bits (memory for example). In those cases
	 * we are not interested in the data.
	 * @param o
	 * @return
	 */
	int as_int(Object o){
		// A Long keeps only its low 32 bits; null and any other type give 0.
		if (o instanceof Integer){
			return (Integer)o;
		}
		else if (o instanceof Long){
			return (int)(long)(Long)o;
		}
		return 0;
	}
	
	/**
	 * Pack DC4 information. That is to say, the associated with the recordType
	 * of 0x82.
	 * 
	 * @param buffer 
	 * @param value - the actual data to be processed
	 * @param offset - offset of where to add information
	 * @return
	 */
	private int WritePerfCounter(byte[] buffer, String value, int offset){
		// Three words are always written, and counter and event stay -1 when the text matches
		// neither form.
		int counter = -1;
		int event = -1;
		int divisor = deviceConfiguration.traceCycleCounterDivisor;
				
		if (value == "??" || value.contains("Cks")) {
			if (value.contains("Cks")) {
				// Cycle-count entries use counter -2, with the cycle counter divisor as the event.
				counter = -2;
				event = divisor;
			}
		} else {
		    Matcher m = pattern.matcher(value);
		    // Text such as "C1 (5)" gives counter 1 and event 5.
		    if (m.matches()) {
		    	counter = Integer.parseInt(m.group(1));
	    		event = Integer.parseInt(m.group(2));
		    }
		}
		offset = outputter.WriteInt32(buffer, counter, offset);
		offset = outputter.WriteInt32(buffer, event, offset);
		offset = outputter.WriteInt32(buffer, -1, offset);
	
		return offset;
	}
	
	/**
	 * Packs the data for trace record. This is messy since the value field is
	 * a BigInteger object and can need up to 128-bits to store the data.
	 * @param record - trace record to pack
	 * @param offset - offset to start of trace record data
	 * @param fields - pre-extracted value of the fields.
	 * 
	 * @return the offset for where the next object should be packed.
	 */
	private int BuildOutputRecord(TraceRecord record, int offset, int fields){
		offset = outputter.WriteInt64(buffer, record.framenum, offset);
		offset = outputter.WriteInt64(buffer, record.addr, offset);
		
		//Write 64-bits as the data value, saving off the offset
		//that we'll update with the extracted value shortly.
		int value_offset = offset;
		// This is a placeholder, overwritten with the low 64 bits of biValue when the last branch
		// runs.
		offset = outputter.WriteInt64(buffer, record.value, offset);
		offset = outputter.WriteInt32(buffer, record.recordType, offset);
		offset = outputter.WriteInt32(buffer, fields, offset);
		
		// Order matters: String metadata wins over type 0x27, and only records with neither use
		// biValue. Each branch writes exactly 12 bytes, so the packet stays 44 bytes.
		if(record.metaData instanceof String){
			
			offset = WritePerfCounter(buffer, (String) record.metaData, offset);
		}
		else if(record.recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO){
			offset = outputter.WriteInt32(buffer, as_int(record.metaData), offset);
			offset = outputter.WriteInt32(buffer, as_int(record.metaData2), offset);
			offset = outputter.WriteInt32(buffer, as_int(record.metaData3), offset);
		}
		else if(record.biValue == null){
			offset = outputter.WriteInt32(buffer,  as_int(-1), offset);
			offset = outputter.WriteInt32(buffer,  as_int(-1), offset);
			offset = outputter.WriteInt32(buffer,  as_int(-1), offset);
		}
		else{
			long value = record.biValue.longValue();
			
			outputter.WriteInt64(buffer, value, value_offset);
			
			// These are bits 64-95 and 96-127 of the wide value; the third word is 0.
			int val64 = record.biValue.shiftRight(64).intValue();
			int val96 = record.biValue.shiftRight(96).intValue();
			
			offset = outputter.WriteInt32(buffer, as_int(val64), offset);
			offset = outputter.WriteInt32(buffer, as_int(val96), offset);
			offset = outputter.WriteInt32(buffer, as_int(0), offset);
		}
		
		return offset;
	}
	
	/**
	 * Cheaply determine if the record is doing a branch/mode change which will be
	 * needed in the case of macro trace or not.
	 * @param record
	 * @return
	 */
	boolean IsModeChangeOrInit(TraceRecord record)
	{
		// Like is_mode_change, but this also includes type 40, which BuildModeChange reads as a
		// TF3.
		return record.recordType == TraceRecord.TRACETYPE_MODE_INIT || record.recordType == TraceRecord.TRACETYPE_MODE_CHANGE || record.recordType == TraceRecord.TRACETYPE_IPC_SYNC || record.recordType == TraceRecord.TRACETYPE_CID;
	}
	
	/**
	 * Processes the values for trace record information. These will need to be handled a bit differently
	 * NOTE: we are able to convert the TF3 to an int since all the ones we are checking should fit in 32-bit at this
	 * point in time.
	 * @param record - record to process with CID information
	 * @param offset - offset into the buffer to write data
	 * @param fields - allows us to re-extract the context since we need to update
	 *                 this while outputting values.
	 * @return offset - new offset to add more data at.
	 */
	int BuildModeChange(TraceRecord record, int offset, int fields){
		int context = (fields >> 16) & 0xFF;
		ITmoas tmoas = record.getTmoas(context);
		// The context ID replaces the TC byte in bits 16-23 of fields.
		int contextID = tmoas.getContextId();

		//Save off the context ID using the same value understoodby the core.
		fields &= ~(0xFF << 16);
		fields |= (contextID << 16);
		
		int cpuMode = tmoas.getPom();
		int isa = tmoas.getIsam();
		int asid = tmoas.getAsid();
		int gid = tmoas.getGuestid();
		int cid = 0;

		// cpuMode goes in bits 8-10 and ISA in bits 11-12, e.g. cpuMode 2 and ISA 1 give 0xA00.
		int value = (cpuMode & 7) << 8;
		value |= (isa & 3) << 11;

		if(record.recordType == TraceRecord.TRACETYPE_CID){
			TF3 tf3 = (TF3)record.sourceTfm;
			cid = (int) tf3.cidValue;
		}
		else if(record.sourceTfm instanceof TFMessage){
			TFMessage tfm = (TFMessage)record.sourceTfm;
			if(tfm.cid != null){
				TF3 tf3 = tfm.cid;
				cid = (int) tf3.cidValue;

				// Bit 31 flags that a CID came from the message; type 0x28 records carry the CID
				// without this flag.
				value |= (1 << 31);
			}
		}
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
	protected boolean OutputTraceRecord(TraceRecord record, boolean is_last) {
		if(!outputBin){
			// For now, we don't support doing anything
			// other than writing to a BIN.
			return false;
		}

		int fields = record.pack_fields();
		int macro_mask = 0x10;
		
		//We don't want to output these in any way.
		boolean skip = 0 != (fields & macro_mask);
		if(skip && !is_last){
			// Records with the macro bit are dropped but still reported as handled, and they take
			// no buffer slot.
			return true;
		}

		int packed_size = packet_size + ( outputstream != null ? 12 : 0);
		// Packets sit at fixed slots, so a packet starts at its slot number (0..199) times the
		// packet size.
		int offset = packets * packed_size;
		
		if(skip){
			// Nothing is packed for a final macro record; the buffer is still flushed below.
		}
		else if(IsModeChangeOrInit(record)){
			offset = BuildModeChange(record, offset, fields);
		}
		else{
			offset = BuildOutputRecord(record, offset, fields);
		}
		
		if(outputstream != null && !skip){
			// This is the same TC byte that BuildModeChange reads from fields.
			int tc = (fields >> 16) & 0xFF;
			int isa = extractISA(record, tc);
			
			offset = outputter.WriteInt32(buffer, isa, offset);
			offset = outputter.WriteInt32(buffer, record.ASID, offset);
			long mem = -1;
			// Only type 1 records get memory; all others write -1.
			if(record.recordType == TraceRecord.TRACETYPE_PC){
				int cpuMode = isa_conv[isa];
				mem = memoryManager.fetchTargetMemory(record.addr, record.ASID, cpuMode);
				//Data has come in  a reversed 32-bit word format, so we have to convert
				//to what we expect.
				if(deviceConfiguration.isBigEndian && (cpuMode == 1 || cpuMode == 2)){
					// This swaps the 16-bit halves, e.g. 0x12345678 becomes 0x56781234.
					int hi = ((int)mem >> 16) & 0xFFFF;
					int lo = ((int)mem) & 0xFFFF;
					mem = (lo << 16) | hi;
				}
			}
			offset = outputter.WriteInt32(buffer, (int)mem, offset);
		}
		
		if(!skip){
			packets++;
		}
		// The buffer is flushed after 200 packets or on the last record, and the file is closed
		// after the last record or a failed write.
		if(packets == packet_buffer_count || is_last){
			if(outputstream != null){
				try {
					outputstream.write(buffer, 0, offset);
					if(is_last){
						outputstream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					try {
						outputstream.close();
					} catch (IOException ce) {
					}
				}
			}
			else{
				outputter.write_data(buffer, offset);
			}
			packets = 0;
		}
		
		if(is_last){
			// The end marker is 44 bytes of -1, sent on the socket even in file mode. It is
			// written at the start of the buffer after the flush, and the client's 4-byte reply is
			// then awaited.
			offset = outputter.WriteInt64(buffer, -1, 0);
			offset = outputter.WriteInt64(buffer, -1, offset);
			offset = outputter.WriteInt64(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			offset = outputter.WriteInt32(buffer, -1, offset);
			
			outputter.write_data(buffer, 44);
			outputter.wait_response();
		}
		
		return true;
	}
}
