/*
 * Acts as the client-side proxy for one device handle on a remote HDI server. Most operations
 * follow the same steps. They pack a request ID, the device handle and the arguments into a
 * WireRequest. They write it and read a fixed-size WireResponse while holding the shared
 * HdiServer's monitor. They check the error status, then unpack the fields in wire order. Long
 * results come back as a server iterator handle, which is wrapped in an iterator object that keeps
 * fetching items later. A reference count decides when the server-side handle is closed.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.BulkRegisterReadInfo;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAbortRequester;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IBulkRegisterInfo;
import com.melradex.ics.hdi.model.ICacheTagArrayEntry;
import com.melradex.ics.hdi.model.ICbtBkpt;
import com.melradex.ics.hdi.model.ICbtChoice;
import com.melradex.ics.hdi.model.IConfig;
import com.melradex.ics.hdi.model.IDisassembledInstruction;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsCpuInfo;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IPcSamplingCollectionParams;
import com.melradex.ics.hdi.model.IPcSamplingConfigurationCopy;
import com.melradex.ics.hdi.model.IPcSamplingRegion;
import com.melradex.ics.hdi.model.IPcSamplingResultPage;
import com.melradex.ics.hdi.model.IPcSamplingResultPageParams;
import com.melradex.ics.hdi.model.IPcSamplingResultParams;
import com.melradex.ics.hdi.model.IPcSamplingStatus;
import com.melradex.ics.hdi.model.IRegisterInfo;
import com.melradex.ics.hdi.model.ITcRunModeInfo;
import com.melradex.ics.hdi.model.ITcStateInfo;
import com.melradex.ics.hdi.model.ITcbRevSupport;
import com.melradex.ics.hdi.model.ITlbEntry;
import com.melradex.ics.hdi.model.ITraceCmInfo;
import com.melradex.ics.hdi.model.ITraceFindEvent;
import com.melradex.ics.hdi.model.ITraceFindEventBuilder;
import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceInfo;
import com.melradex.ics.hdi.model.ITraceMdiInfo;
import com.melradex.ics.hdi.model.ITraceModeCopy;
import com.melradex.ics.hdi.model.ITraceRawFilteredInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;
import com.melradex.ics.hdi.model.ITraceTimestampInfo;
import com.melradex.ics.hdi.model.ITraceTmInfo;
import com.melradex.ics.hdi.model.ITrigger;
import com.melradex.ics.hdi.model.ITriggersInfo;

import java.util.ArrayList;

/**
 * Implements IMipsDevice over the wire protocol. Every response size passed to WireResponse is the
 * payload bytes plus the 4 bytes that status-only calls ask for. For example, getRegister's 16 is
 * 4 plus an 8-byte value and a 4-byte bit count, and getRunState's 8 is 4 plus one int.
 */
public class MipsDevice implements IMipsDevice {
	/**
	 * The count starts at 1, standing for the reference held by whoever created this object; a
	 * matching close or release is needed before the server handle is freed.
	 */
	public MipsDevice(HdiServer server, int hdevice) {
		this.server = server;
		this.hdevice = hdevice;
		refcount = 1;
	}
	
	/**
	 * Each call must be balanced by a later release or close, otherwise the count never reaches
	 * zero and the device close request is never sent.
	 */
	void addRef() {
		refcount++;
	}
	
	/**
	 * Only the release that brings the count to exactly zero talks to the server; earlier releases
	 * only decrement. Example: after one addRef the count is 2, the first release leaves 1 and
	 * sends nothing, the second reaches 0 and sends the close request.
	 */
	void release() throws HdiException {
		refcount--;
		if(refcount == 0) {
			WireRequest req = new WireRequest(server);
			WireResponse resp = new WireResponse(server, 4);
			req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceClose);
			req.packInt(hdevice);
			// Write and read share one lock section so the response read here is the one answering
			// this request and not another thread's; the error check afterwards needs only the
			// already-read response.
			synchronized(server) {
				req.write();
				resp.read();
			}
			server.checkResponseErr(resp);
		}
	}
	
	/**
	 * Sends the init request for this handle; apart from a thrown HdiException on error status,
	 * nothing comes back.
	 */
	public void init() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceInit);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Drops one reference instead of closing outright, so the device stays open on the server
	 * while other holders still have references.
	 */
	public void close() throws HdiException {
		release();
	}

	/**
	 * The register is identified on the wire by its numeric HdiRegister value, and the value
	 * always travels as a 64-bit long whatever the register's width.
	 */
	public void setRegister(HdiRegister reg, long value) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceRegisterSet);
		req.packInt(hdevice);
		req.packInt(reg.getValue());
		req.packLong(value);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Unpacks the 64-bit value before the bit count, which is the order the response carries them;
	 * the bit count tells the caller how many of those 64 bits are meaningful.
	 */
	public IRegisterInfo getRegister(HdiRegister reg) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 16);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceRegisterGet);
		req.packInt(hdevice);
		req.packInt(reg.getValue());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long value = resp.unpackLong();
		int numBits = resp.unpackInt();
		return new HdiRegisterInfo(numBits, value);
	}

	/**
	 * Unlike the other iterator-returning calls, this one drains the server iterator at once and
	 * returns an array. The request sends only the start register, so the array length is set by
	 * how many items the server yields.
	 */
	public IRegisterInfo[] getRegisterList(HdiRegister startIndex, int numRegisters) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceRegisterListGet);
		req.packInt(hdevice);
		req.packInt(startIndex.getValue());
		// The whole drain runs under the lock, because each iteratorNext and the final
		// iteratorClose are further request/response exchanges that must not interleave with other
		// threads.
		synchronized(server) {
			req.write();
			resp.read();
			server.checkResponseErr(resp);
			int hIterator = resp.unpackInt();
			ArrayList<IRegisterInfo> regs = new ArrayList<IRegisterInfo>();
			for(;;) {
				// A null item marks the end of the iteration; each item carries a register index,
				// a 64-bit value and a bit count, in that order.
				WireResponse item = server.iteratorNext(hIterator, true);
				if(item == null)
					break;
				// register index, not needed
				item.unpackInt();
				long value = item.unpackLong();
				int numBits = item.unpackInt();
				HdiRegisterInfo info = new HdiRegisterInfo(numBits, value);
				regs.add(info);
			}
			// The iterator is closed before returning so its handle is released on the server; if
			// an exception is thrown earlier, this close is not reached.
			server.iteratorClose(hIterator);
			return regs.toArray(new IRegisterInfo[0]);
		}
	}

	/**
	 * The server's int is used directly as an index into RunState.values(), so the server
	 * numbering must match the enum's declaration order; an out-of-range value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RunState getRunState() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceRunStateGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int ordinal = resp.unpackInt();
		return RunState.values()[ordinal];
	}

	/**
	 * Decoded the same way as the run state: the int is an ordinal into BreakCause.values().
	 */
	public BreakCause getBreakCause() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceBreakCause);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int ordinal = resp.unpackInt();
		return BreakCause.values()[ordinal];
	}

	/**
	 * Maps the boolean onto AlwaysStepType: true gives HDI_ALWAYS_STEP and false HDI_DONT_STEP.
	 * Any other step type is reachable only by calling go2 directly.
	 */
	public void go(boolean stepOverBreakpoint, boolean alwaysStepIfBkptOrTrigger) throws HdiException {
		AlwaysStepType alwaysStepType = alwaysStepIfBkptOrTrigger ? AlwaysStepType.HDI_ALWAYS_STEP : AlwaysStepType.HDI_DONT_STEP;
		go2(stepOverBreakpoint, alwaysStepType);
	}

	/**
	 * Resumes execution; the step-over flag travels as 0 or 1 and the step type as its enum
	 * ordinal.
	 */
	public void go2(boolean stepOverBreakpoint, AlwaysStepType stepType)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceGo);
		req.packInt(hdevice);
		req.packInt(stepOverBreakpoint ? 1 : 0);
		req.packInt(stepType.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Go-from-reset: the reset duration in milliseconds is passed through unchanged.
	 */
	public void gr(int resetDurationMs) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceGoFromReset);
		req.packInt(hdevice);
		req.packInt(resetDurationMs);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	public void halt() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceHalt);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Shared body of both step overloads; the step count and the active-breakpoint flag are
	 * followed by the lower and upper PC bounds as two 64-bit values.
	 */
	void doStep(int numAssemblySteps, boolean stepBkptActive, long lowerPc, long upperPc) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceStep);
		req.packInt(hdevice);
		req.packInt(numAssemblySteps);
		req.packInt(stepBkptActive ? 1 : 0);
		req.packLong(lowerPc);
		req.packLong(upperPc);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}
	
	/**
	 * Without a caller range the bounds are 0 and -1L, whose 64 bits are all ones, so read as
	 * unsigned the range runs from the lowest to the highest address.
	 */
	public void step(int numAssemblySteps, boolean stepBkptActive) throws HdiException {
		doStep(numAssemblySteps, stepBkptActive, 0L, -1L);
	}

	public void step(int numAssemblySteps, boolean stepBkptActive, long lowerPc, long upperPc) throws HdiException {	
		doStep(numAssemblySteps, stepBkptActive, lowerPc, upperPc);
	}

	/**
	 * The memory bytes are not part of the fixed response. After the status, exactly length raw
	 * bytes are read from the server stream into dest starting at destOffset, so dest must hold at
	 * least destOffset plus length bytes.
	 */
	public void readMemory(IAddress address, int length, AccessSize size, DataSize dataSize, MemEndianOverride endianOverride, byte[] dest, int destOffset)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceMemoryRead);
		req.packInt(hdevice);
		server.packAddress(req, address);
		req.packLong(length);
		req.packInt(size.ordinal());
		req.packInt(dataSize.ordinal());
		req.packInt(endianOverride.ordinal());
		// Error check and payload read both stay inside the lock. The check comes first so that an
		// error status throws before any payload is consumed, and the raw read cannot be
		// interleaved with another thread's reply.
		synchronized(server) {
			req.write();
			resp.read();
			server.checkResponseErr(resp);
			server.read(dest, destOffset, length);
		}
	}

	/**
	 * Only patternLength bytes of src are sent, directly after the header and before the response
	 * is read; length travels separately in the header as a 64-bit value.
	 */
	public void writeMemory(IAddress address, int length, int patternLength, AccessSize size, DataSize dataSize,
			MemEndianOverride endianOverride, boolean verify, byte[] src, int srcOffset) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceMemoryWrite);
		req.packInt(hdevice);
		server.packAddress(req, address);
		req.packLong(length);
		req.packInt(patternLength);
		req.packInt(size.ordinal());
		req.packInt(dataSize.ordinal());
		req.packInt(endianOverride.ordinal());
		req.packInt(verify ? 1 : 0);
		// The raw bytes must be written after the header and before the response is read, all
		// under one lock, so the server sees header and data as one contiguous request.
		synchronized(server) {
			req.write();
			server.write(src, srcOffset, patternLength);
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * The trace mode layout is packed by the server object, the same layout that unpackTraceMode
	 * reads back.
	 */
	public void setTraceMode(ITraceModeCopy mode) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeSet);
		req.packInt(hdevice);
		server.packTraceMode(req, mode);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	public ITraceModeCopy getTraceMode() throws HdiException {
		WireRequest req = new WireRequest(server);
		// 332 is the 296 bytes getHwTraceMode expects plus 36 bytes for the nine ints of the
		// revision-support block that leads this response.
		WireResponse resp = new WireResponse(server, 332);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		// skip the revision support block that precedes the trace mode
		unpackTcbRevSupport(resp);
		return server.unpackTraceMode(resp);
	}

	/**
	 * This response has no revision-support block, so the trace mode is unpacked straight after
	 * the status.
	 */
	public ITraceModeCopy getHwTraceMode() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 296);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceHwTraceModeGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return server.unpackTraceMode(resp);
	}

	/**
	 * Reads nine ints in fixed order, five revision flags, three interface flags and one more,
	 * turning each nonzero value into true. It is used both to skip the block and to return it.
	 */
	ITcbRevSupport unpackTcbRevSupport(WireResponse resp) throws HdiException {
		boolean rev0 = resp.unpackInt() != 0;
		boolean rev1 = resp.unpackInt() != 0;
		boolean rev2 = resp.unpackInt() != 0;
		boolean rev3 = resp.unpackInt() != 0;
		boolean rev4 = resp.unpackInt() != 0;
		boolean ifrev0 = resp.unpackInt() != 0;
		boolean ifrev2 = resp.unpackInt() != 0;
		boolean ifrev3 = resp.unpackInt() != 0;
		boolean bcm = resp.unpackInt() != 0;
		return new TcbRevSupport(rev0, rev1, rev2, rev3, rev4, ifrev0, ifrev2, ifrev3, bcm);
	}
	
	/**
	 * Sends the same request as getTraceMode but decodes only the leading revision-support block;
	 * the trace mode bytes that follow in the 332-byte response are left unread.
	 */
	public ITcbRevSupport getTraceModeSupport() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 332);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return unpackTcbRevSupport(resp);
	}

	/**
	 * A trace frame number travels as its bit then its addr; the reply carries only an iterator
	 * handle, and the raw frames are fetched later through the returned iterator.
	 */
	public IIterator<ITraceRawInfo> getTraceRaw(ITraceFrameNum startFrame) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawChunkGet);
		req.packInt(hdevice);
		req.packInt(startFrame.getBit());
		req.packInt(startFrame.getAddr());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new RawTraceIterator(server, hIterator, null, 0);
	}

	/**
	 * Same request shape as the raw trace call, with a different request ID and an iterator type
	 * matching the MDI item layout.
	 */
	public IIterator<ITraceMdiInfo> getTraceMdi(ITraceFrameNum startFrame) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceMdiGet);
		req.packInt(hdevice);
		req.packInt(startFrame.getBit());
		req.packInt(startFrame.getAddr());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new MdiTraceIterator(server, hIterator);
	}

	/**
	 * Sends nothing; it calls HdiServer.notImplemented and returns null only if that call returns
	 * normally.
	 */
	public IIterator<ITraceTmInfo> findTrace(ITraceFrameNum startFrame,	boolean forward, ITraceFindEvent event) throws HdiException {
		HdiServer.notImplemented();
		return null;
	}

	/**
	 * Same frame-number request shape as the other trace reads; the returned iterator decodes CM
	 * items.
	 */
	public IIterator<ITraceCmInfo> getTraceCm(ITraceFrameNum startFrame) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceCmGet);
		req.packInt(hdevice);
		req.packInt(startFrame.getBit());
		req.packInt(startFrame.getAddr());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new CmTraceIterator(server, hIterator);
	}


	/**
	 * Same frame-number request shape; the returned iterator decodes timestamp items.
	 */
	public IIterator<ITraceTimestampInfo> getTraceTimestamp(ITraceFrameNum startFrame) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceTimeStampGet);
		req.packInt(hdevice);
		req.packInt(startFrame.getBit());
		req.packInt(startFrame.getAddr());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new TraceTimestampIterator(server, hIterator);
	}

	/**
	 * Like findTrace, defers to HdiServer.notImplemented and returns null if that returns.
	 */
	public ITraceFindEventBuilder newTraceEventBuilder() throws HdiException {
		HdiServer.notImplemented();
		return null;
	}

	/**
	 * Same frame-number request shape; the returned iterator decodes TM items.
	 */
	public IIterator<ITraceTmInfo> getTraceTm(ITraceFrameNum startFrame) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceTmGet);
		req.packInt(hdevice);
		req.packInt(startFrame.getBit());
		req.packInt(startFrame.getAddr());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new TmTraceIterator(server, hIterator);
	}

	/**
	 * The status int is an ordinal into TraceStatus.values(); setTracing sends the ordinal the
	 * same way.
	 */
	public TraceStatus getTracing() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTracingGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int ordinal = resp.unpackInt();
		return TraceStatus.values()[ordinal];
	}

	/**
	 * A local factory with no server traffic; the bit and addr are stored as given.
	 */
	public ITraceFrameNum newFramenum(int bit, int addr) throws HdiException {
		return new TraceFrameNum(bit, addr);
	}

	public ITraceModeCopy newTraceModeCopy() throws HdiException {
		return new TraceModeCopy();
	}

	/**
	 * Sends the status as its enum ordinal, the same numbering getTracing decodes.
	 */
	public void setTracing(TraceStatus status) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTracingSet);
		req.packInt(hdevice);
		req.packInt(status.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Returns the single int that follows the status in the 8-byte response.
	 */
	public int getChainIndex() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceJtagChainIndexGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int index = resp.unpackInt();
		return index;
	}

	/**
	 * Same 8-byte shape as getChainIndex: status plus one int.
	 */
	public int getVpeNumber() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceVpeNumberGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int num = resp.unpackInt();
		return num;
	}

	/**
	 * Same 8-byte shape: status plus the processor number.
	 */
	public int getProcessorNumber() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceProcessorNumberGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int num = resp.unpackInt();
		return num;
	}

	/**
	 * The address is packed by the server object, followed by the size, endian override and
	 * instruction type as ordinals; the disassembled lines are fetched lazily through the returned
	 * iterator.
	 */
	public IIterator<IDisassembledInstruction> getMemoryDisassembly(IAddress address, AccessSize size, MemEndianOverride endianOverride, DasmInstType type)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceMemoryDisassemble);
		req.packInt(hdevice);
		server.packAddress(req, address);
		req.packInt(size.ordinal());
		req.packInt(endianOverride.ordinal());
		req.packInt(type.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new DisassemblyIterator(server, hIterator);
	}

	public IAddress newAddress() {
		return new Address();
	}

	/**
	 * The instruction word goes as an int, followed by a 64-bit value for the register named in
	 * the parameter.
	 */
	public void instructionExecute(int instWord, long r3Value) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceInstructionExecute);
		req.packInt(hdevice);
		req.packInt(instWord);
		req.packLong(r3Value);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Decoding of the 260 bytes after the status is delegated to the server's unpackMipsCpuInfo.
	 */
	public IMipsCpuInfo getCpuInfo() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 264);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCpuInfoGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return server.unpackMipsCpuInfo(resp);
	}

	/**
	 * The reset type goes as its ordinal, followed by the duration in milliseconds.
	 */
	public void reset(ResetType type, int resetDurationMs) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceReset);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(resetDurationMs);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * 12 bytes is the status plus the 64-bit register value; the register is addressed by number,
	 * index and select.
	 */
	public long getCoprocessorControlRegister(int number, int index, int select) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 12);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorControlRegisterGet);
		req.packInt(hdevice);
		req.packInt(number);
		req.packInt(index);
		req.packInt(select);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long value = resp.unpackLong();
		return value;
	}

	/**
	 * Passes guest ID 0 to the full overload; the wire request always carries a guest ID field.
	 */
	public long getCoprocessorRegister(int copNumber, int index, int select, CopSize size) throws HdiException {
		return getCoprocessorRegister(copNumber, index, select, 0, size);
	}

	/**
	 * The request order is coprocessor number, index, select, guest ID and size ordinal; the reply
	 * is the status plus a 64-bit value.
	 */
	public long getCoprocessorRegister(int copNumber, int index, int select, int guestId, CopSize size)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 12);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorRegisterGet);
		req.packInt(hdevice);
		req.packInt(copNumber);
		req.packInt(index);
		req.packInt(select);
		req.packInt(guestId);
		req.packInt(size.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long value = resp.unpackLong();
		return value;
	}

	/**
	 * The value goes last as a 64-bit long, after the same number, index and select used to read
	 * the register.
	 */
	public void setCoprocessorControlRegister(int number, int index, int select, long value) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorControlRegisterSet);
		req.packInt(hdevice);
		req.packInt(number);
		req.packInt(index);
		req.packInt(select);
		req.packLong(value);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Passes guest ID 0 to the full overload, just as the matching getter does.
	 */
	public void setCoprocessorRegister(int copNumber,	int index,	int select,	CopSize size, long value) throws HdiException {
		setCoprocessorRegister(copNumber, index, select, 0, size, value);
	}

	/**
	 * The field order matches the getter's request, with the 64-bit value appended at the end.
	 */
	public void setCoprocessorRegister(int copNumber,	int index,	int select,	int guestId, CopSize size, long value) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorRegisterSet);
		req.packInt(hdevice);
		req.packInt(copNumber);
		req.packInt(index);
		req.packInt(select);
		req.packInt(guestId);
		req.packInt(size.ordinal());
		req.packLong(value);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}
	
	/**
	 * Generic info call for formats without an abort handshake; the caller supplies the request ID
	 * and the response size. The payload is four ints, giving the first frame's bit and addr and
	 * then the last frame's. getTraceInfoRaw uses it with 20, which is 4 plus 16.
	 */
	public ITraceInfo getTraceInfo(int requestId, int responseSize) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, responseSize);
		req.packInt(requestId);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int firstFrameBit = resp.unpackInt();
		int firstFrameAddr = resp.unpackInt();
		int lastFrameBit = resp.unpackInt();
		int lastFrameAddr = resp.unpackInt();
		return new TraceInfo(new TraceFrameNum(firstFrameBit, firstFrameAddr), new TraceFrameNum(lastFrameBit, lastFrameAddr));
	}
	
	/**
	 * 24 bytes is the status, one abort-check flag and the four frame ints.
	 */
	public ITraceInfo getTraceInfoCm(IAbortRequester abortRequester) throws HdiException {
		return getTraceInfoWithAbortCheck(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceCmInfoGet, 24, abortRequester);
	}

	/**
	 * Same 24-byte handshake layout as the CM variant, with the MDI request ID.
	 */
	public ITraceInfo getTraceInfoMdi(IAbortRequester abortRequester) throws HdiException {
		return getTraceInfoWithAbortCheck(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceMdiInfoGet, 24, abortRequester);
	}

	/**
	 * Same 24-byte handshake layout, with the TM request ID.
	 */
	public ITraceInfo getTraceInfoTm(IAbortRequester abortRequester) throws HdiException {
		return getTraceInfoWithAbortCheck(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceTmInfoGet, 24, abortRequester);
	}

	/**
	 * Every reply from the server has the same layout: a flag followed by four frame ints.
	 * Example: the first reply has flag 1, so the abort answer is sent and the frame values are
	 * overwritten on the next round. The next reply has flag 0, which ends the loop, and that
	 * reply's frames are returned. A null abortRequester always answers 0.
	 */
	public ITraceInfo getTraceInfoWithAbortCheck(int requestId, int responseSize, IAbortRequester abortRequester) throws HdiException {
		WireRequest req = new WireRequest(server);
		req.packInt(requestId);
		req.packInt(hdevice);
	    int firstFrameBit, firstFrameAddr, lastFrameBit, lastFrameAddr;
	    // The whole exchange, including the abort answers, happens under one lock because it spans
	    // several writes and reads that must stay paired.
	    synchronized(server) {
			req.write();
			// the server keeps asking whether to abort until it sends the final result
	    	for(;;) {
				WireResponse resp = new WireResponse(server, responseSize);
				resp.read();
				server.checkResponseErr(resp);
				boolean isAbortCheck = resp.unpackInt() != 0;
				firstFrameBit = resp.unpackInt();
				firstFrameAddr = resp.unpackInt();
				lastFrameBit = resp.unpackInt();
				lastFrameAddr = resp.unpackInt();
				if(!isAbortCheck)
					break;
				boolean abortRequested = false;
				if(abortRequester != null)
					abortRequested = abortRequester.abortRequested();
				// The answer is a bare int with no request ID or device handle, and no response is
				// read for it; the next loop read is the server's next round.
				WireRequest abortResp = new WireRequest(server);
				abortResp.packInt(abortRequested ? 1 : 0);
				abortResp.write();
	    	}
	    }
		return new TraceInfo(new TraceFrameNum(firstFrameBit, firstFrameAddr), new TraceFrameNum(lastFrameBit, lastFrameAddr));
	}
	
	/**
	 * 20 bytes is the status plus the four frame ints, with no abort flag.
	 */
	public ITraceInfo getTraceInfoRaw() throws HdiException {
		return getTraceInfo(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawInfoGet, 20);
	}

	/**
	 * 44 bytes is the status plus five longs; they are read in the same order setTlb writes them:
	 * lo0, lo1, hi0, page mask, guest ID.
	 */
	public ITlbEntry getTlb(boolean guestTlb, int index) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 44);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTlbGet);
		req.packInt(hdevice);
		req.packInt(guestTlb ? 1 : 0);
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long lo0 = resp.unpackLong();
		long lo1 = resp.unpackLong();
		long hi0 = resp.unpackLong();
		long pageMask = resp.unpackLong();
		long guestId = resp.unpackLong();
		return new TlbEntry(lo0, lo1, hi0, pageMask, guestId);
	}

	/**
	 * A local factory; it builds the entry without contacting the server.
	 */
	public ITlbEntry newTlbEntry(long entryLo0, long entryLo1, long entryHi0, long pageMask, long guestId) throws HdiException {
		return new TlbEntry(entryLo0, entryLo1, entryHi0, pageMask, guestId);
	}

	/**
	 * The guest flag and index select the entry; the five longs follow in the order getTlb reads
	 * them back.
	 */
	public void setTlb(boolean guestTlb, int index, ITlbEntry entry) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTlbSet);
		req.packInt(hdevice);
		req.packInt(guestTlb ? 1 : 0);
		req.packInt(index);
		req.packLong(entry.getEntryLo0());
		req.packLong(entry.getEntryLo1());
		req.packLong(entry.getEntryHi0());
		req.packLong(entry.getPageMask());
		req.packLong(entry.getGuestId());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Clears every trigger for this device with a single status-only request.
	 */
	public void clearAllTriggers() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerAllClear);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * A trigger slot is addressed by its type ordinal and index, the same pair used by disable,
	 * enable, get and set.
	 */
	public void clearTrigger(ITrigger.Type type, int index) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerClear);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Same type-and-index addressing as clearTrigger.
	 */
	public void disableTrigger(ITrigger.Type type, int index) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerDisable);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Same type-and-index addressing as clearTrigger.
	 */
	public void enableTrigger(ITrigger.Type type, int index) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerEnable);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Reads 18 ints and 3 longs, which is 96 bytes, in exactly the order packTrigger writes them.
	 * Cycle and action index their enums directly.
	 */
	ITrigger unpackTrigger(WireResponse resp) throws HdiException {
		Trigger trigger = new Trigger();
		trigger.enable = resp.unpackInt() != 0;
		trigger.cycle = ITrigger.Cycle.values()[resp.unpackInt()];
		trigger.addrOffset = resp.unpackLong();
		trigger.addrMask = resp.unpackLong();
		// An unknown mask-range ordinal does not throw: with N MaskRange values, ordinal N or
		// higher decodes as HDI_TRIGGER_ADDR_MASK.
		int ordinal = resp.unpackInt();
		if(ordinal < ITrigger.MaskRange.values().length)
			trigger.maskRange =  ITrigger.MaskRange.values()[ordinal];
		else
			trigger.maskRange = ITrigger.MaskRange.HDI_TRIGGER_ADDR_MASK;
		trigger.asid = resp.unpackInt();
		trigger.asidUsed = resp.unpackInt() != 0;
		trigger.tc = resp.unpackInt();
		trigger.tcUsed = resp.unpackInt() != 0;
		trigger.dataValue = resp.unpackLong();
		trigger.vmask = resp.unpackInt();
		trigger.amask = resp.unpackInt();
		trigger.tuple = resp.unpackInt() != 0;
		trigger.qualified = resp.unpackInt() != 0;
		trigger.primed = resp.unpackInt() != 0;
		trigger.primedIndex = resp.unpackInt();
		trigger.passCount = resp.unpackInt();
		trigger.invert = resp.unpackInt() != 0;
		trigger.guestid = resp.unpackInt();
		trigger.guestUsed = resp.unpackInt() != 0;
		trigger.action = ITrigger.Action.values()[resp.unpackInt()];
		return trigger;
	}
	
	/**
	 * Writes the same 21 fields, in the same order unpackTrigger reads them; booleans go as 0 or 1
	 * and enums as ordinals. Changing the order on one side alone misaligns every later field.
	 */
	void packTrigger(ITrigger trigger, WireRequest req) throws HdiException {
		req.packInt(trigger.isEnable() ? 1 : 0);
		req.packInt(trigger.getCycle().ordinal());
		req.packLong(trigger.getAddrOffset());
		req.packLong(trigger.getAddrMask());
		req.packInt(trigger.getMaskRange().ordinal());
		req.packInt(trigger.getAsid());
		req.packInt(trigger.isAsidUsed() ? 1 : 0);
		req.packInt(trigger.getTc());
		req.packInt(trigger.isTcUsed() ? 1 : 0);
		req.packLong(trigger.getDataValue());
		req.packInt(trigger.getVmask());
		req.packInt(trigger.getAmask());
		req.packInt(trigger.isTuple() ? 1 : 0);
		req.packInt(trigger.isQualified() ? 1 : 0);
		req.packInt(trigger.isPrimed() ? 1 : 0);
		req.packInt(trigger.getPrimedIndex());
		req.packInt(trigger.getPassCount());
		req.packInt(trigger.isInvert() ? 1 : 0);
		req.packInt(trigger.getGuest());
		req.packInt(trigger.isGuestUsed() ? 1 : 0);
		req.packInt(trigger.getAction().ordinal());
	}
	
	/**
	 * 100 bytes is the status plus the 96-byte trigger layout read by unpackTrigger.
	 */
	public ITrigger getTrigger(ITrigger.Type type, int index) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 100);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerGet);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return unpackTrigger(resp);
	}

	/**
	 * 16 bytes is the status plus three ints: the total, instruction and data trigger counts, in
	 * that order.
	 */
	public ITriggersInfo getTriggersInfo() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 16);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerNumberGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int total = resp.unpackInt();
		int numInstruction = resp.unpackInt();
		int numData = resp.unpackInt();
		return new TriggersInfo(total, numInstruction, numData);
	}

	/**
	 * The trigger is packed before the lock is taken; only the write and read need to be
	 * serialised.
	 */
	public void setTrigger(ITrigger.Type type, int index, ITrigger trigger) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTriggerSet);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		req.packInt(index);
		packTrigger(trigger, req);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * A local factory; the returned Trigger is filled by the caller and sent with setTrigger.
	 */
	public ITrigger newTrigger() throws HdiException {
		return new Trigger();
	}

	/**
	 * The name is packed into a fixed-length field of HDI_LEN_CONFIG_NAME, and the value comes
	 * back as a fixed-length field of HDI_LEN_CONFIG_VALUE following the status.
	 */
	public String getConfig(String configName) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 1028);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigGet);
		req.packInt(hdevice);
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME, configName);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		String val = resp.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE);
		return val;
	}

	/**
	 * Returns a lazy iterator over the device's configuration entries; only its handle arrives
	 * here.
	 */
	public IIterator<IConfig> getConfigList() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigList);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new ConfigListIterator(server, hIterator);
	}

	/**
	 * Both strings are packed into fixed-length fields, using the same lengths as getConfig.
	 */
	public void setConfig(String configName, String configValue)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigSet);
		req.packInt(hdevice);
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME, configName);
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE, configValue);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * The cache is selected by ordinal and followed by the packed address and the operation code.
	 */
	public void cacheInstructionExecute(CacheType whichCache, IAddress addr, int code)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheInstructionExecute);
		req.packInt(hdevice);
		req.packInt(whichCache.ordinal());
		server.packAddress(req, addr);
		req.packInt(code);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * The invalidate type goes as its ordinal.
	 */
	public void cacheInvalidate(InvalidateCacheType type) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheInvalidate);
		req.packInt(hdevice);
		req.packInt(type.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * The operation goes as its ordinal; nothing comes back beyond the status.
	 */
	public void cacheOperation(CacheOp op) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheOperation);
		req.packInt(hdevice);
		req.packInt(op.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Follows the readMemory pattern: after the status, raw bytes are read from the stream into
	 * dest. The request carries the full 64-bit length, but the local read uses only the low 32
	 * bits left by the int cast.
	 */
	public void cacheRead(CacheType whichCache, IAddress addr, long length, byte[] dest, int destOffset)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheRead);
		req.packInt(hdevice);
		req.packInt(whichCache.ordinal());
		server.packAddress(req, addr);
		req.packLong(length);
		synchronized(server) {
			req.write();
			resp.read();
			server.checkResponseErr(resp);
			server.read(dest, destOffset, (int)length);
		}
	}

	/**
	 * 16 bytes is the status, a 64-bit tag address offset and an int parity.
	 */
	public ICacheTagArrayEntry cacheTagArrayRead(CacheType whichCache, int index)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 16);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheTagArrayRead);
		req.packInt(hdevice);
		req.packInt(whichCache.ordinal());
		req.packInt(index);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long addrOffset = resp.unpackLong();
		int parity = resp.unpackInt();
		return new CacheTagArrayEntry(addrOffset, parity);
	}

	/**
	 * Writes the offset and parity in the order cacheTagArrayRead decodes them.
	 */
	public void cacheTagArrayWrite(CacheType whichCache, int index, ICacheTagArrayEntry entry)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCacheTagArrayWrite);
		req.packInt(hdevice);
		req.packInt(whichCache.ordinal());
		req.packInt(index);
		req.packLong(entry.getTagAddressOffset());
		req.packInt(entry.getParity());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * A local factory with no server traffic.
	 */
	public ICacheTagArrayEntry newCacheTagArrayEntry(long addrOffset, int parity)
			throws HdiException {
		return new CacheTagArrayEntry(addrOffset, parity);
	}

	/**
	 * A region is a 64-bit start address and a 64-bit byte count; removePcSamplingRegion uses the
	 * same pair to name a region.
	 */
	public void addPcSamplingRegion(long startAddr, long numBytes) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionAdd);
		req.packInt(hdevice);
		req.packLong(startAddr);
		req.packLong(numBytes);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Status-only request that clears PC sampling state for this device.
	 */
	public void clearPcSampling() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampClear);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Writes the seven flags as 0 or 1 ints, in the order unpackPcSampCollectionParams reads them.
	 */
	void packPcSampCollectionParams(IPcSamplingCollectionParams params, WireRequest req) {
		req.packInt(params.isSampleInstAddresses() ? 1 : 0);
		req.packInt(params.isSampleDataAddresses() ? 1 : 0);
		req.packInt(params.isDAsampQualifyOnTrigger() ? 1 : 0);
		req.packInt(params.isPCsampQualifyOnIcacheMiss() ? 1 : 0);
		req.packInt(params.isCaptureAsid() ? 1 : 0);
		req.packInt(params.isCaptureTc() ? 1 : 0);
		req.packInt(params.isCaptureGuestId() ? 1 : 0);
	}
	
	/**
	 * Reads the same seven ints in the same order, treating any nonzero value as true.
	 */
	IPcSamplingCollectionParams unpackPcSampCollectionParams(WireResponse resp) {
		IPcSamplingCollectionParams params = new PcSamplingCollectionParams();
		params.setSampleInstAddresses(resp.unpackInt() != 0);
		params.setSampleDataAddresses(resp.unpackInt() != 0);
		params.setDAsampQualifyOnTrigger(resp.unpackInt() != 0);
		params.setPCsampQualifyOnIcacheMiss(resp.unpackInt() != 0);
		params.setCaptureAsid(resp.unpackInt() != 0);
		params.setCaptureTc(resp.unpackInt() != 0);
		params.setCaptureGuestId(resp.unpackInt() != 0);
		return params;
	}
	
	/**
	 * 48 bytes is the status, granularity and address mask as two longs, and the seven flag ints.
	 * The wire order is granularity then mask, while the constructor receives them as mask then
	 * granularity.
	 */
	public IPcSamplingConfigurationCopy getPcSamplingConfiguration() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 48);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampConfigurationGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		long granularity = resp.unpackLong();
		long addrMask = resp.unpackLong();
		IPcSamplingCollectionParams collectionParams = unpackPcSampCollectionParams(resp);
		return new PcSamplingConfiguration(addrMask, granularity, collectionParams);
	}

	/**
	 * Returns a lazy iterator over the configured sampling regions.
	 */
	public IIterator<IPcSamplingRegion> getPcSamplingRegions() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionList);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new PcSamplingRegionIterator(server, hIterator);
	}

	/**
	 * A local factory; it returns the concrete class that getPcSamplingResultPages casts its
	 * argument to.
	 */
	public IPcSamplingResultPageParams newPcSamplingResultPageParams() throws HdiException {
		return new PcSamplingResultPageParams();
	}

	/**
	 * The parameters are cast to PcSamplingResultPageParams to reach its fields, so any other
	 * implementation of the interface throws ClassCastException.
	 */
	public IIterator<IPcSamplingResultPage> getPcSamplingResultPages(IPcSamplingResultPageParams params) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultPagesGet);
		req.packInt(hdevice);
		packResultPageParams(req, (PcSamplingResultPageParams) params);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new PcSamplingResultPageIterator(server, hIterator);
	}

	/**
	 * Writes start address, byte count, granularity, then four filter pairs (asid, tc, eva, guest
	 * ID) and the sample type ordinal. Each pair is an all-values flag followed by a filter value.
	 * numBytes goes as an int, keeping only its low 32 bits.
	 */
	void packResultParams(WireRequest req, PcSamplingResultParams params) {
		req.packLong(params.startAddr);
		req.packInt((int)params.numBytes);
		req.packLong(params.granularity);
		req.packInt(params.allAsid ? 1 : 0);
		req.packInt(params.asidFilter);
		req.packInt(params.allTc ? 1 : 0);
		req.packInt(params.tcFilter);
		req.packInt(params.allEva ? 1 : 0);
		req.packInt(params.evaFilter);
		req.packInt(params.allGuestId ? 1 : 0);
		req.packInt(params.guestIdFilter);
		req.packInt(params.sampleType.ordinal());
	}
	
	/**
	 * Has the same layout as packResultParams but without the byte count and granularity; the
	 * start address is followed directly by the four filter pairs and the sample type.
	 */
	void packResultPageParams(WireRequest req, PcSamplingResultPageParams params) {
		req.packLong(params.startAddr);
		req.packInt(params.allAsid ? 1 : 0);
		req.packInt(params.asidFilter);
		req.packInt(params.allTc ? 1 : 0);
		req.packInt(params.tcFilter);
		req.packInt(params.allEva ? 1 : 0);
		req.packInt(params.evaFilter);
		req.packInt(params.allGuestId ? 1 : 0);
		req.packInt(params.guestIdFilter);
		req.packInt(params.sampleType.ordinal());
	}
	
	/**
	 * Requires the concrete PcSamplingResultParams, as the cast shows; the results arrive lazily
	 * as Long values through the iterator.
	 */
	public IIterator<Long> getPcSamplingResults(IPcSamplingResultParams resultParams) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultsGet);
		req.packInt(hdevice);
		packResultParams(req, (PcSamplingResultParams)resultParams);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new PcSamplingResultsIterator(server, hIterator);
	}

	/**
	 * Sends the same parameters as getPcSamplingResults but gets back only a count: 12 bytes, the
	 * status plus one long.
	 */
	public long getPcSamplingResultsTotal(IPcSamplingResultParams resultParams) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 12);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultsTotalGet);
		req.packInt(hdevice);
		packResultParams(req, (PcSamplingResultParams)resultParams);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return resp.unpackLong();
	}

	/**
	 * 32 bytes is the status plus one int and three longs. The wire order is running flag, stored
	 * count, milliseconds, then non-stored count, while the constructor takes the milliseconds
	 * before the stored count.
	 */
	public IPcSamplingStatus getPcSamplingStatus() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 32);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampStatusGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		boolean isRunning = resp.unpackInt() != 0;
		long numStoredSamples = resp.unpackLong();
		long milliseconds = resp.unpackLong();
		long numNonStoredSamples = resp.unpackLong();
		return new PcSamplingStatus(isRunning, milliseconds, numStoredSamples, numNonStoredSamples);
	}

	/**
	 * A local factory; the returned copy is filled by the caller and sent with
	 * setPcSamplingConfiguration.
	 */
	public IPcSamplingConfigurationCopy newPcSamplingConfiguration() throws HdiException {
		return new PcSamplingConfiguration();
	}

	/**
	 * A local factory that returns the concrete class the result methods cast to.
	 */
	public IPcSamplingResultParams newPcSamplingResultParams() throws HdiException {
		return new PcSamplingResultParams();
	}

	/**
	 * Status-only request that removes every sampling region at once.
	 */
	public void removeAllPcSamplingRegions() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionAllClear);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Names the region with the same start and byte-count pair that addPcSamplingRegion sends.
	 */
	public void removePcSamplingRegion(long startAddr, long numBytes) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionRemove);
		req.packInt(hdevice);
		req.packLong(startAddr);
		req.packLong(numBytes);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Writes granularity, then mask, then the seven flags, which is the layout
	 * getPcSamplingConfiguration reads back.
	 */
	public void setPcSamplingConfiguration(IPcSamplingConfigurationCopy config) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampConfigurationSet);
		req.packInt(hdevice);
		req.packLong(config.getGranularity());
		req.packLong(config.getAddrMask());
		packPcSampCollectionParams(config.collectionParams(), req);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Status-only start request; sampling covers whatever configuration and regions were set
	 * beforehand.
	 */
	public void startPcSampling() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampStart);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Status-only stop request.
	 */
	public void stopPcSampling() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDevicePcSampStop);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Removes every breakpoint on the device with a single status-only request.
	 */
	public void removeAllBreakpoints() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAllRemove);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Returns the int that follows the status in the 8-byte response.
	 */
	public int getTcCount() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcCountGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return resp.unpackInt();
	}

	/**
	 * Same 8-byte shape as getTcCount.
	 */
	public int getTcEjtag() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcEjtagGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return resp.unpackInt();
	}

	/**
	 * Same 8-byte shape; setTcVisible sends the value back the same way.
	 */
	public int getTcVisible() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcVisibleGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return resp.unpackInt();
	}

	/**
	 * The TC number goes as a plain int.
	 */
	public void setTcVisible(int tc) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcVisibleSet);
		req.packInt(hdevice);
		req.packInt(tc);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * 12 bytes is the status, a state ordinal and a flag. The ordinal indexes
	 * ITcStateInfo.State.values() directly, and the flag is true when nonzero.
	 */
	public ITcStateInfo getTcState(int tc) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 12);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcStateGet);
		req.packInt(hdevice);
		req.packInt(tc);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		ITcStateInfo.State state = ITcStateInfo.State.values()[resp.unpackInt()];
		boolean thisVpe = resp.unpackInt() != 0;
		return new TcStateInfo(state, thisVpe);
	}

	/**
	 * Decoded like getTcState: a TcRunMode ordinal plus a nonzero-means-true flag.
	 */
	public ITcRunModeInfo getTcRunMode(int tc) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 12);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcRunModeGet);
		req.packInt(hdevice);
		req.packInt(tc);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		TcRunMode mode = TcRunMode.values()[resp.unpackInt()];
		boolean thisVpe = resp.unpackInt() != 0;
		return new TcRunModeInfo(mode, thisVpe);
	}

	/**
	 * The specific TC is always sent, even when the all-TCs flag is set.
	 */
	public void setTcRunMode(boolean allTcs, int specificTc, TcRunMode mode) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTcRunModeSet);
		req.packInt(hdevice);
		req.packInt(allTcs ? 1 : 0);
		req.packInt(specificTc);
		req.packInt(mode.ordinal());
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Always consumes two ints, the type and the index, so fixed-size slots keep the read position
	 * aligned. The type is turned into an enum only when the slot is in use, so unused slots never
	 * index the enum and null is returned for them.
	 */
	ICbtBkpt unpackCbtBkpt(WireResponse resp, boolean constructObject) throws HdiException {
		int wiretype = resp.unpackInt();
		int index = resp.unpackInt();
		if(constructObject) {
			ICbtBkpt.HDI_CBT_TYPE type = ICbtBkpt.HDI_CBT_TYPE.values()[wiretype];
			return new CbtBkpt(type, index);
		} else {
			return null;
		}
	}
	
	/**
	 * Reads a choice count, then slots until the response runs out. A slot below the count is a
	 * breakpoint followed by its condition count and exactly HDI_MAX_CBT_CONDITIONS condition
	 * slots, of which only the first count are kept. Example: with a count of 1, slot 0 is decoded
	 * in full, and every later iteration consumes just two ints and discards them until eof.
	 */
	ICbtChoice[] unpackCbtChoices(WireResponse resp) throws HdiException {
		ArrayList<ICbtChoice> choices = new ArrayList<ICbtChoice>();
		int numChoices = resp.unpackInt();
		int choiceIdx = 0;
		while(!resp.eof()) {
			ICbtBkpt bkpt = unpackCbtBkpt(resp, choiceIdx < numChoices);
			if(bkpt != null) {
				int numBkptChoices = resp.unpackInt();
				ArrayList<ICbtBkpt> bkptchoices = new ArrayList<ICbtBkpt>();
				for(int bkptChoiceIdx = 0; bkptChoiceIdx < HdiServer.HDI_MAX_CBT_CONDITIONS; bkptChoiceIdx++) {
					ICbtBkpt condition = unpackCbtBkpt(resp, bkptChoiceIdx < numBkptChoices);
					if(condition != null)
						bkptchoices.add(condition);
				}
				ICbtChoice choice = new CbtChoice(bkpt, bkptchoices.toArray(new ICbtBkpt[0]));
				choices.add(choice);
			}
			choiceIdx++;
		}
		return choices.toArray(new ICbtChoice[0]);
	}
	
	/**
	 * 4208 is a fixed buffer for the whole choice table. The primed, qualified and tuple calls all
	 * share unpackCbtChoices and differ only in the request ID.
	 */
	public ICbtChoice[] getCbtPrimedChoices() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4208);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCbtPrimedChoicesGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return unpackCbtChoices(resp);
	}

	/**
	 * Same request shape and decoder as the primed call.
	 */
	public ICbtChoice[] getCbtQualifiedChoices() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4208);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCbtQualifiedChoicesGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return unpackCbtChoices(resp);
	}

	/**
	 * Same request shape and decoder as the primed call.
	 */
	public ICbtChoice[] getCbtTupleChoices() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4208);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceCbtTupleChoicesGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return unpackCbtChoices(resp);
	}

	/**
	 * Returns true when the int after the status is nonzero.
	 */
	public boolean isProcessorMultiplexed() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceProcessorMultiplexedGet);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		return resp.unpackInt() != 0;
	}

	/**
	 * Each entry is seven ints: type, data size and count, followed by three fields that depend on
	 * the type. For HDI_GPR_REG these are the start register ordinal padded with two zeros, and
	 * otherwise the coprocessor number, index and select. For example, two entries add the count 2
	 * plus 14 ints to the request.
	 */
	public IIterator<IBulkRegisterInfo> getBulkRegisterList(BulkRegisterReadInfo[] readInfo)
			throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceBulkRegisterListGet);
		req.packInt(hdevice);
		req.packInt(readInfo.length);
		for(int i = 0; i < readInfo.length; i++) {
			req.packInt(readInfo[i].type.ordinal());
			req.packInt(readInfo[i].dataSize.ordinal());
			req.packInt(readInfo[i].count);
			if(readInfo[i].type == BulkRegisterReadInfo.Type.HDI_GPR_REG) {
				req.packInt(readInfo[i].startIndex.ordinal());
				req.packInt(0);
				req.packInt(0);
			} else {
				req.packInt(readInfo[i].copNumber);
				req.packInt(readInfo[i].copIndex);
				req.packInt(readInfo[i].copSelect);
			}
		}
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new BulkRegisterInfoIterator(server, hIterator);
	}

	/**
	 * Status-only request for this device handle.
	 */
	public void dmActivate() throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceDmActivate);
		req.packInt(hdevice);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * The flag travels as 0 or 1.
	 */
	public void dmSuspend(boolean setOfflines) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceDmSuspend);
		req.packInt(hdevice);
		req.packInt(setOfflines ? 1 : 0);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	}

	/**
	 * Unlike the other trace reads, the start frame here is a single int rather than a
	 * bit-and-addr pair; the two limit values are passed through unchanged.
	 */
	public IIterator<ITraceRawFilteredInfo> getTraceRawFilteredOnSourceId(
			int sourceId, int startFrameNum, int lowerLevelUnderflowMaxFrameChunkSize, int lowerLevelUnderflowMaxFramesSearched) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 8);
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawFilteredOnSourceId);
		req.packInt(hdevice);
		req.packInt(sourceId);
		req.packInt(startFrameNum);
		req.packInt(lowerLevelUnderflowMaxFrameChunkSize);
		req.packInt(lowerLevelUnderflowMaxFramesSearched);
		synchronized(server) {
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
		int hIterator = resp.unpackInt();
		return new RawFilteredTraceIterator(server, hIterator);
	}

	/**
	 * The connection shared with other objects; it is also the lock that keeps each request paired
	 * with its response.
	 */
	HdiServer server;
	/**
	 * The server-side device handle, sent as the second int of every request this class builds.
	 */
	int hdevice;
	/**
	 * The number of outstanding references; the device is closed on the server when release brings
	 * it to zero.
	 */
	int refcount;
}
