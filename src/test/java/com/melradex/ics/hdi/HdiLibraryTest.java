/*
 * Drives the HDI library end to end through HdiPlugin. A one-time setup writes a target
 * configuration, raw trace words with frame numbers, timestamps and a memory seed into temporary
 * files. It starts HdiStubServer on a free port with those files and opens one probe and device 0,
 * which every test then shares. Because hdi, probe and dev are static and JUnit fixes no test
 * order, a test that needs a known PC, sampling state or chain layout sets that state itself
 * first. Each test checks replies against the seeded files or against what it wrote just before,
 * and the last two tests cover refused requests and a connection that drops before its reply.
 */
package com.melradex.ics.hdi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melradex.ics.hdi.implementation.HdiServer;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IConfig;
import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.IEventStream;
import com.melradex.ics.hdi.model.IHdi;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IMipsDevice.HdiRegister;
import com.melradex.ics.hdi.model.IPcSamplingRegion;
import com.melradex.ics.hdi.model.IPcSamplingResultPage;
import com.melradex.ics.hdi.model.IPcSamplingResultParams;
import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeScanInfo;
import com.melradex.ics.hdi.model.ITeamDeviceInfo;
import com.melradex.ics.hdi.model.ITlbEntry;
import com.melradex.ics.hdi.model.ITraceCmInfo;
import com.melradex.ics.hdi.model.ITraceFrameMdi;
import com.melradex.ics.hdi.model.ITraceInfo;
import com.melradex.ics.hdi.model.ITraceMdiInfo;
import com.melradex.ics.hdi.model.ITraceModeCopy;
import com.melradex.ics.hdi.model.ITraceRawFilteredInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;
import com.melradex.ics.hdi.model.ITraceTmInfo;
import com.melradex.ics.hdi.model.ITrigger;

import hdistub.HdiStubServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The library's jobs as a caller does them, through HdiPlugin, against the stand-in HDI server
 * started here on a free port and seeded with a small .tcf (a core and a CM), .rtd, .rtt and .mem.
 */
public class HdiLibraryTest {

	/**
	 * Class-wide rule, because the server is started once from these file paths and they must
	 * outlive every test.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Each test gets 20 seconds, so a reply that never comes fails that test instead of hanging
	 * the whole run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	/* Trace words of frames 10..14; TCBCONTROLB[27:26]=3 gives a 6-bit source field above the 4-bit tag:
	 * sources 0, 0 (core 0), 2, 1 and 15 (the CM). */
	static final long[] WORDS = {0x02L, 0x1234567800000003L, 0x25L, 0xbfc0000000000016L, 0xf7L};
	/**
	 * hdi, probe and dev are opened once in startStandIn and shared by every test, so state one
	 * test leaves on dev (PC, registers, triggers, config) is seen by later ones.
	 */
	static IHdi hdi;
	static IProbe probe;
	static IMipsDevice dev;

	/**
	 * Runs once before any test: writes the four seed files, starts the server on a port the OS
	 * picks and opens probe and device 0 against it.
	 */
	@BeforeClass
	public static void startStandIn() throws IOException, HdiException {
		File tcf = dir.newFile("t.tcf"), rtd = dir.newFile("t.rtd"), rtt = dir.newFile("t.rtt"), mem = dir.newFile("t.mem");
		// Two sections: core 0, whose TCBCONTROLB 0x0C000002 has bits 27:26 equal to 0x0C000000 >>
		// 26 = 3, and a CM section with TCBCONFIG 4; chain index 0 opens the first and index 1 the
		// second.
		Files.write(tcf.toPath(), ("[section 1]\nVERSION=0\nCore=0\nPRID=0x0001A120\nTCBCONTROLB=0x0C000002\n"
				+ "TCBCONFIG=0x00000003\n[section 2]\n[section 1]\nCore=cm\nTCBCONFIG=0x00000004\n").getBytes(StandardCharsets.UTF_8));
		// DataOutputStream writes big-endian, so each .rtd record is a 4-byte frame number and an
		// 8-byte word, and each .rtt record is a frame number and a 4-byte timestamp.
		try (DataOutputStream d = new DataOutputStream(new FileOutputStream(rtd));
				DataOutputStream t = new DataOutputStream(new FileOutputStream(rtt));
				DataOutputStream m = new DataOutputStream(new FileOutputStream(mem))) {
			// Frame 10 + i gets WORDS[i]; shifting a word right past the 4-bit tag gives its
			// source, e.g. 0x25 >> 4 = 2 and 0xf7 >> 4 = 15, so frame 12 is the only source-2
			// frame and frame 14 the only CM frame.
			for (int i = 0; i < WORDS.length; i++) {
				d.writeInt(10 + i);
				d.writeLong(WORDS[i]);
				t.writeInt(10 + i);
				// Timestamps run 1000, 1100, …, so frame 13 (i = 3) carries 1300.
				t.writeInt(1000 + 100 * i);
			}
			// The .mem seed is an address followed by its bytes; memoryReadsWhatWasWrittenOrSeeded
			// reads these bytes back at 0x80000000.
			m.writeInt(0x80000000);
			m.write(new byte[] {0x08, 0x00, (byte) 0xe0, 0x03});
		}
		// Port 0 lets the server choose a free port, which it returns for the plugin to connect
		// to.
		int port = HdiStubServer.start(0, tcf.getPath(), rtd.getPath(), rtt.getPath(), mem.getPath());
		hdi = HdiPlugin.getInstance().getHdi(port);
		probe = hdi.openProbeBySerialNumber(HdiStubServer.PROBE_SERIAL, null);
		// Device 0 is the core section of the configuration, as the processor-number and
		// TCBCONTROLB checks below confirm.
		dev = probe.openMipsDevice(0, -1, -1);
	}

	@Test
	public void versionScanAndOpenProbes() throws HdiException {
		assertEquals(1, hdi.getVersion().getMajor());
		IProbeScanInfo[] usb = hdi.scanForProbes(IHdi.Scan.HDI_SCAN_USB);
		assertEquals(1, usb.length);
		assertEquals(HdiStubServer.PROBE_SERIAL, usb[0].getSerialNumber());
		// Only the USB scan reports the probe; an Ethernet scan finds nothing.
		assertEquals(0, hdi.scanForProbes(IHdi.Scan.HDI_SCAN_ETHERNET).length);
		// The only open probe is the one from setup, and reopening it by id gives the same serial.
		assertArrayEquals(new int[] {probe.getId()}, hdi.getOpenProbeIds());
		assertEquals(HdiStubServer.PROBE_SERIAL, hdi.openProbeById(probe.getId()).getSerialNumber());
	}

	@Test
	public void probeSettingsAndSignalsKeptPerSignal() throws HdiException {
		// Two signals get different levels, so a server keeping a single level for all signals
		// would fail the checks.
		probe.setSignal(1, IProbe.SignalValue.HDI_SIGNAL_LOW);
		probe.setSignal(2, IProbe.SignalValue.HDI_SIGNAL_HIGH);
		assertEquals(IProbe.SignalValue.HDI_SIGNAL_LOW, probe.getSignal(1));
		assertEquals(IProbe.SignalValue.HDI_SIGNAL_HIGH, probe.getSignal(2));
		probe.setTckRate(2500);
		assertEquals(2500, probe.getTckRate());
	}

	@Test
	public void jtagChainFollowsTopologyUntilSet() throws HdiException {
		// Until setJtagChain is called, scan and get both report the two-entry chain from the
		// configuration; afterwards get returns the layout that was set.
		assertArrayEquals(new int[] {5, 5}, probe.scanJtagChain());
		assertArrayEquals(new int[] {5, 5}, probe.getJtagChain());
		probe.setJtagChain(new int[] {5, 8});
		assertArrayEquals(new int[] {5, 8}, probe.getJtagChain());
		byte[] tdo = new byte[2];
		// Bytes shifted in on TDI come back on TDO, so both bytes must match.
		probe.dr(new byte[] {0x5a, 0x3c}, 0, tdo, 0, 2);
		assertArrayEquals(new byte[] {0x5a, 0x3c}, tdo);
	}

	@Test
	public void devicesAndRegistersFollowTcfAndCaller() throws HdiException {
		// Chain index 1 is the CM section, which reports HDI_CM_DEVICE as its VPE number and
		// TCBCONFIG 4 from the file.
		IMipsDevice cm = probe.openMipsDevice(1, -1, -1);
		assertEquals(IMipsDevice.HDI_CM_DEVICE, cm.getVpeNumber());
		assertEquals(4, cm.getRegister(HdiRegister.HDI_REG_TCBCONFIG).getValue());
		assertEquals(0, dev.getProcessorNumber());
		assertEquals(0x0C000002L, dev.getRegister(HdiRegister.HDI_REG_TCBCONTROLB).getValue());
		dev.setRegister(HdiRegister.HDI_REG_T0, 0xcafeL);
		assertEquals(0xcafeL, dev.getRegister(HdiRegister.HDI_REG_T0).getValue());
		// The list read from R0 over 32 registers is indexed by register number, so T0's slot
		// holds the value just set.
		assertEquals(0xcafeL, dev.getRegisterList(HdiRegister.HDI_REG_R0, 32)[HdiRegister.HDI_REG_T0.getValue()].getValue());
		// Coprocessor 0 register 12, select 0, round-trips a 32-bit value.
		dev.setCoprocessorRegister(0, 12, 0, IMipsDevice.CopSize.HDI_COP_SIZE_32, 0x1fL);
		assertEquals(0x1fL, dev.getCoprocessorRegister(0, 12, 0, IMipsDevice.CopSize.HDI_COP_SIZE_32));
	}

	@Test
	public void memoryReadsWhatWasWrittenOrSeeded() throws HdiException {
		IAddress at = dev.newAddress();
		at.setOffset(0xffffffff80002000L);
		// Writing 6 bytes from a 2-byte pattern repeats it: bytes 0..5 become 1,2,1,2,1,2, while
		// bytes 6 and 7 keep the zeros of unwritten memory.
		dev.writeMemory(at, 6, 2, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, false, new byte[] {1, 2}, 0);
		byte[] back = new byte[8];
		dev.readMemory(at, 8, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, back, 0);
		assertArrayEquals(new byte[] {1, 2, 1, 2, 1, 2, 0, 0}, back);
		// The seeded address returns the seeded bytes in file order.
		at.setOffset(0x80000000L);
		dev.readMemory(at, 4, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, back, 0);
		assertArrayEquals(new byte[] {0x08, 0x00, (byte) 0xe0, 0x03}, java.util.Arrays.copyOf(back, 4));
	}

	@Test
	public void runControlReportsBreakCauseOnEventStream() throws HdiException {
		// Subscribing before go means the running event is queued for this stream.
		IEventStream events = hdi.newEventStream();
		events.deviceSubscribe(dev);
		dev.setRegister(HdiRegister.HDI_REG_PC, 0x80000100L);
		// Each command posts one event: go gives EMULATION_RUNNING, halt a break with USER_HALT,
		// and step a break with SINGLE_STEP.
		dev.go(false, false);
		assertEquals(IMipsDevice.RunState.HDI_RUNNING, dev.getRunState());
		assertEquals(IEvent.Type.HDI_EVENT_EMULATION_RUNNING, events.read(true, 1000).getType());
		dev.halt();
		IEvent halted = events.read(true, 1000);
		assertEquals(IMipsDevice.BreakCause.HDI_BKPT_USER_HALT, halted.getReasonForLastBreak());
		assertEquals(IMipsDevice.RunState.HDI_HALTED, dev.getRunState());
		// Three steps from 0x80000100 advance 3 × 4 bytes, so the reported PC is 0x8000010c.
		dev.step(3, false);
		IEvent stepped = events.read(true, 1000);
		assertEquals(IMipsDevice.BreakCause.HDI_BKPT_SINGLE_STEP, stepped.getReasonForLastBreak());
		assertEquals(0x8000010cL, stepped.getPcValue());
		assertEquals(IMipsDevice.BreakCause.HDI_BKPT_SINGLE_STEP, dev.getBreakCause());
		// A 50 ms read returning null shows the three commands posted exactly three events.
		assertNull(events.read(true, 50));
		events.close();
	}

	@Test
	public void traceModeAndTracingKeepWhatWasSet() throws HdiException {
		ITraceModeCopy mode = dev.getTraceMode();
		// The device starts off-chip with TCB revision 3.
		assertTrue(mode.getRevAll().isOffChip());
		assertEquals(3, mode.getRevAll().getTcbRev());
		// Edits change only the copy until setTraceMode; the Rev3 TCBSYS value then also shows in
		// the hardware trace mode.
		mode.getRevAll().setSyncPeriod(6);
		mode.getRev3().setTcbsys(0x55);
		dev.setTraceMode(mode);
		assertEquals(6, dev.getTraceMode().getRevAll().getSyncPeriod());
		assertEquals(0x55, dev.getHwTraceMode().getRev3().getTcbsys());
		dev.setTracing(IMipsDevice.TraceStatus.HDI_TRACE_ON);
		assertEquals(IMipsDevice.TraceStatus.HDI_TRACE_ON, dev.getTracing());
	}

	@Test
	public void rawTraceReadThroughIteratorsAndClones() throws HdiException {
		// The raw view spans all seeded frames, 10 to 14.
		ITraceInfo info = dev.getTraceInfoRaw();
		assertEquals(10, info.getFirstFrame().getAddr());
		assertEquals(14, info.getLastFrame().getAddr());
		// Iteration starts at the given frame 11; the clone starts where the original stands, so
		// each of them returns frame 12 next, independently.
		IIterator<ITraceRawInfo> words = dev.getTraceRaw(dev.newFramenum(0, 11));
		assertEquals(11, words.Next().getAddr());
		IIterator<ITraceRawInfo> clone = words.makeClone();
		ITraceRawInfo fromClone = clone.Next();
		assertEquals(12, fromClone.getAddr());
		assertEquals(WORDS[2], fromClone.getData());
		assertEquals(WORDS[2], words.Next().getData());
		words.close();
		clone.close();
		assertEquals(1300, dev.getTraceTimestamp(dev.newFramenum(0, 13)).Next().getTimestamp());
		// Source 2 matches frame 12 alone, so the iterator ends after one item.
		IIterator<ITraceRawFilteredInfo> source2 = dev.getTraceRawFilteredOnSourceId(2, 10, 340, 0x200000);
		assertEquals(12, source2.Next().getInfo().getAddr());
		assertFalse(source2.hasNext());
		source2.close();
	}

	@Test
	public void traceViewsGiveTmAndCmWordsBySourceAndMdiPcsStepped() throws HdiException {
		// The TM view holds only the source-0 frames 10 and 11, with their words unchanged.
		ITraceInfo tmInfo = dev.getTraceInfoTm(null);
		assertEquals(10, tmInfo.getFirstFrame().getAddr());
		assertEquals(11, tmInfo.getLastFrame().getAddr());
		IIterator<ITraceTmInfo> tm = dev.getTraceTm(tmInfo.getFirstFrame());
		assertEquals(WORDS[0], tm.Next().getTmFrame());
		ITraceTmInfo second = tm.Next();
		assertEquals(11, second.getAddr());
		assertEquals(WORDS[1], second.getTmFrame());
		assertFalse(tm.hasNext());
		tm.close();
		// The CM view holds only frame 14; starting from frame 0, below the first seeded frame,
		// still lands on it.
		assertEquals(14, dev.getTraceInfoCm(null).getFirstFrame().getAddr());
		IIterator<ITraceCmInfo> cm = dev.getTraceCm(dev.newFramenum(0, 0));
		ITraceCmInfo cmFrame = cm.Next();
		assertEquals(14, cmFrame.getAddr());
		assertEquals(WORDS[4], cmFrame.getCmFrame());
		assertFalse(cm.hasNext());
		cm.close();

		// A fresh PC gives the MDI frames below known addresses, whatever earlier tests left.
		dev.setRegister(HdiRegister.HDI_REG_PC, 0x80000200L);
		dev.step(1, false);
		// first is the frame recorded by the single step; two more steps plus go and halt must add
		// three frames, so frames first to first + 3 hold PCs 0x80000200 to 0x8000020c, four bytes
		// apart.
		int first = dev.getTraceInfoMdi(null).getLastFrame().getAddr();
		dev.step(2, false);
		dev.go(false, false);
		dev.halt();
		assertEquals(first + 3, dev.getTraceInfoMdi(null).getLastFrame().getAddr());
		IIterator<ITraceMdiInfo> mdi = dev.getTraceMdi(dev.newFramenum(0, first));
		for (long pc = 0x80000200L; pc <= 0x8000020cL; pc += 4) {
			ITraceMdiInfo frame = mdi.Next();
			assertEquals(ITraceFrameMdi.Type.HDI_TRACETYPE_PC, frame.getMdiFrame().getType());
			assertEquals(pc, frame.getMdiFrame().getAddr().getOffset());
		}
		assertFalse(mdi.hasNext());
		mdi.close();
	}

	@Test
	public void configIsKeptPerObject() throws HdiException {
		// A null target sets the global value, which is kept apart from the device's value.
		hdi.setConfig(dev, "TraceCmMaster", "0");
		hdi.setConfig(null, "TraceCmMaster", "1");
		assertEquals("0", dev.getConfig("TraceCmMaster"));
		assertEquals("1", hdi.getConfig(null, "TraceCmMaster"));
		// The list for dev must hold only TraceCmMaster, so no other test may set config on dev.
		IIterator<IConfig> list = hdi.getConfigList(dev);
		IConfig only = list.Next();
		assertEquals("TraceCmMaster=0", only.getName() + "=" + only.getValue());
		assertFalse(list.hasNext());
		list.close();
	}

	@Test
	public void triggersKeepWhatWasSetEnabledOrCleared() throws HdiException {
		ITrigger trigger = dev.newTrigger();
		trigger.setCycle(ITrigger.Cycle.HDI_TRIGCYCLE_LOAD);
		trigger.setAction(ITrigger.Action.HDI_TRIGACTION_TON);
		trigger.setAddrOffset(0x80000040L);
		dev.setTrigger(ITrigger.Type.HDI_TRIGGER_DATA, 1, trigger);
		// enableTrigger sets the stored trigger's enable flag; clearTrigger turns it off while
		// getTrigger still answers for index 1.
		dev.enableTrigger(ITrigger.Type.HDI_TRIGGER_DATA, 1);
		ITrigger back = dev.getTrigger(ITrigger.Type.HDI_TRIGGER_DATA, 1);
		assertEquals(0x80000040L, back.getAddrOffset());
		assertEquals(ITrigger.Action.HDI_TRIGACTION_TON, back.getAction());
		assertTrue(back.isEnable());
		dev.clearTrigger(ITrigger.Type.HDI_TRIGGER_DATA, 1);
		assertFalse(dev.getTrigger(ITrigger.Type.HDI_TRIGGER_DATA, 1).isEnable());
	}

	@Test
	public void pcSamplingKeepsRegionsAndRunningFlag() throws HdiException {
		dev.addPcSamplingRegion(0x80000000L, 0x100L);
		dev.addPcSamplingRegion(0x80004000L, 0x40L);
		// Removal takes the same start and size used to add, leaving only the second region.
		dev.removePcSamplingRegion(0x80000000L, 0x100L);
		IIterator<IPcSamplingRegion> regions = dev.getPcSamplingRegions();
		assertEquals(0x80004000L, regions.Next().getStartAddr());
		assertFalse(regions.hasNext());
		regions.close();
		dev.startPcSampling();
		assertTrue(dev.getPcSamplingStatus().isRunning());
		dev.stopPcSampling();
		assertFalse(dev.getPcSamplingStatus().isRunning());
		dev.removeAllPcSamplingRegions();
	}

	@Test
	public void pcSamplingCountsThePcsTheDeviceStopsAt() throws HdiException {
		// Regions and counts are cleared first because pcSamplingKeepsRegionsAndRunningFlag shares
		// dev.
		dev.removeAllPcSamplingRegions();
		dev.clearPcSampling();
		dev.addPcSamplingRegion(0x80000300L, 0x10L);
		dev.setRegister(HdiRegister.HDI_REG_PC, 0x80000300L);
		dev.startPcSampling();
		dev.step(1, false); // 0x80000304
		dev.step(2, false); // 0x8000030c
		dev.halt(); // still 0x8000030c
		dev.reset(IMipsDevice.ResetType.HDI_RESET_CPU, 0); // the reset vector, outside the region
		dev.stopPcSampling();
		// A sample is taken where the device stops: 0x80000304 and twice 0x8000030c fall in the
		// region and the reset vector does not, giving 3 stored and 1 not stored.
		assertEquals(3, dev.getPcSamplingStatus().numStoredSamples());
		assertEquals(1, dev.getPcSamplingStatus().numNonStoredSamples());
		IPcSamplingResultParams params = dev.newPcSamplingResultParams();
		params.setStartAddr(0x80000300L);
		params.setNumBytes(0x10L);
		// Granularity 4 over 0x10 bytes gives four buckets with index (pc - 0x80000300) / 4: 0x304
		// goes to bucket 1 and 0x30c to bucket 3 twice, hence {0, 1, 0, 2}.
		params.setGranularity(4);
		assertEquals(3, dev.getPcSamplingResultsTotal(params));
		IIterator<Long> counts = dev.getPcSamplingResults(params);
		for (long expected : new long[] {0, 1, 0, 2})
			assertEquals(expected, counts.Next().longValue());
		counts.close();
		// Default page parameters yield a first page at the region start with the same counts.
		IIterator<IPcSamplingResultPage> pages = dev.getPcSamplingResultPages(dev.newPcSamplingResultPageParams());
		IPcSamplingResultPage page = pages.Next();
		assertEquals(0x80000300L, page.getAddr());
		assertArrayEquals(new long[] {0, 1, 0, 2}, java.util.Arrays.copyOf(page.getData(), 4));
		pages.close();
		dev.clearPcSampling();
		assertEquals(0, dev.getPcSamplingStatus().numStoredSamples());
		dev.removeAllPcSamplingRegions();
	}

	@Test
	public void teamsKeepMembers() throws HdiException {
		probe.teamCreate("t1");
		probe.teamDeviceAdd("t1", 1);
		// Renaming keeps the member added under the old name.
		probe.teamRename("t1", "t2");
		IIterator<ITeamDeviceInfo> members = probe.teamDeviceList("t2");
		assertEquals(1, members.Next().getJtagChainIndex());
		members.close();
		probe.teamDestroy("t2");
		// An empty list after destroy requires that no other test leaves a team on the shared
		// probe.
		assertFalse(probe.teamList().hasNext());
	}

	@Test
	public void cacheTagsAndTlbKeepEntries() throws HdiException {
		ITlbEntry entry = dev.newTlbEntry(0x1fL, 0x5fL, 0x80000000L, 0x1800L, 3L);
		dev.setTlb(false, 4, entry);
		ITlbEntry back = dev.getTlb(false, 4);
		// All five fields are compared, since setTlb and getTlb at index 4 must round-trip each
		// one.
		assertArrayEquals(new long[] {entry.getEntryLo0(), entry.getEntryLo1(), entry.getEntryHi0(), entry.getPageMask(), entry.getGuestId()},
				new long[] {back.getEntryLo0(), back.getEntryLo1(), back.getEntryHi0(), back.getPageMask(), back.getGuestId()});
		// Instruction-cache tag entry 2 keeps the tag offset written to it.
		dev.cacheTagArrayWrite(IMipsDevice.CacheType.CACHE_INST, 2, dev.newCacheTagArrayEntry(0x1234L, 1));
		assertEquals(0x1234L, dev.cacheTagArrayRead(IMipsDevice.CacheType.CACHE_INST, 2).getTagAddressOffset());
	}

	@Test
	public void refusedRequestIsHdiExceptionWithTableTextAndReplyStaysInStep() throws HdiException {
		try {
			// Index 9 is out of range for instruction triggers; the exception carries the server's
			// code and its matching table text.
			dev.getTrigger(ITrigger.Type.HDI_TRIGGER_INST, 9);
			fail("trigger index 9 is out of range");
		} catch (HdiException e) {
			assertEquals(237, e.getCode());
			assertEquals("Instruction breakpoint index out of range.", e.getMessage());
		}
		try {
			probe.openMipsDevice(7, -1, -1);
			fail("chain index 7 is out of range");
		} catch (HdiException e) {
			assertEquals(120, e.getCode());
			assertEquals("Invalid JTAG chain index.  Out of range.", e.getMessage());
		}
		// After two refused requests a plain call still gets its own reply, so each error reply
		// consumed exactly its own bytes.
		assertEquals(1, hdi.getVersion().getMajor());
	}

	@Test
	public void serverClosingBeforeTheReplyIsHdiException() throws Exception {
		ServerSocket listener = new ServerSocket(0);
		// Accepts one connection, sends the 4 greeting bytes, reads the 8 bytes the client sends,
		// then closes both socket and listener, so the request never gets a reply.
		Thread closer = new Thread(() -> {
			try (ServerSocket l = listener; Socket s = l.accept()) {
				s.getOutputStream().write(new byte[] {0x64, 0x76, 0x25, (byte) 0xf2});
				s.getInputStream().readNBytes(8); // the greeting echo and the request
			} catch (IOException ignore) {
			}
		});
		closer.start();
		// Connects to the thread's listener and completes the greeting with it.
		HdiServer server = new HdiServer(listener.getLocalPort());
		server.write(new byte[] {0, 0, 0, 0}, 0, 4);
		try {
			// The read meets a closed connection and must end in HdiException rather than return.
			server.read(new byte[20], 0, 20);
			fail("the server sent no reply");
		} catch (HdiException e) {
			// the connection is gone: a reconnect finds no server
		}
	}
}
