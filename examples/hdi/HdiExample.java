/*
 * Drives one debug session end to end through the HDI client interfaces and prints each result. It
 * gets an IHdi, opens the first probe found by the scan, writes the scanned JTAG chain back, then
 * opens and initialises chain device 0. After that it works through registers, memory, run
 * control, tracing, config, triggers, PC sampling, teams, cache tags and the TLB in that order.
 * Each later step uses the probe and device opened earlier. No exception is caught, so any
 * HdiException ends main, and the device is closed before the probe.
 */
package hdi;

import com.melradex.ics.hdi.HdiPlugin;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.ICacheTagArrayEntry;
import com.melradex.ics.hdi.model.IConfig;
import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.IEventStream;
import com.melradex.ics.hdi.model.IHdi;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IMipsDevice.HdiRegister;
import com.melradex.ics.hdi.model.IPcSamplingRegion;
import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeScanInfo;
import com.melradex.ics.hdi.model.ITeamDeviceInfo;
import com.melradex.ics.hdi.model.ITeamInfo;
import com.melradex.ics.hdi.model.ITlbEntry;
import com.melradex.ics.hdi.model.ITraceInfo;
import com.melradex.ics.hdi.model.ITraceModeCopy;
import com.melradex.ics.hdi.model.ITraceRawInfo;
import com.melradex.ics.hdi.model.ITrigger;
import com.melradex.ics.hdi.model.IVersion;

/**
 * The caller's part of a debug session through the HDI client library: connect, find and open the
 * probe, open the first device on its JTAG chain, then one job after another, printing what the
 * library hands back. Run it against the HDI server, or against the stand-in (stubs/hdi-server):
 *
 *   java -cp target/classes:target/test-classes hdistub.HdiStubServer 52503 examples/hdi/seed/demo.tcf examples/hdi/seed/demo.rtd examples/hdi/seed/demo.mem &
 *   java -cp target/classes:target/test-classes hdi.HdiExample [port]
 *
 * Without a port the library tries 52503 to 52512 on 127.0.0.1.
 */
public class HdiExample {

	public static void main(String[] args) throws HdiException {
		// With a port argument getHdi(int) is used, otherwise getHdi() with no port; a non-numeric
		// argument throws NumberFormatException.
		IHdi hdi = args.length > 0 ? HdiPlugin.getInstance().getHdi(Integer.parseInt(args[0]))
				: HdiPlugin.getInstance().getHdi();

		IVersion v = hdi.getVersion();
		System.out.printf("version       %d.%d.%d build %d%n", v.getMajor(), v.getMinor(), v.getPatchLevel(), v.getBuild());

		// scan and open a probe
		IProbeScanInfo[] found = hdi.scanForProbes(IHdi.Scan.HDI_SCAN_ALL);
		// An empty scan still prints the count, but the next line indexes found[0], so at least
		// one probe must be found.
		System.out.printf("scan          %d probe(s)%s%n", found.length,
				found.length > 0 ? ", first: serial " + found[0].getSerialNumber() + " on " + found[0].getCommInterface() : "");
		IProbe probe = hdi.openProbeBySerialNumber(found[0].getSerialNumber(), null);
		System.out.printf("probe         id %d, type %s, serial %d%n", probe.getId(), probe.getType(), probe.getSerialNumber());

		// the JTAG chain
		int[] chain = probe.scanJtagChain();
		// The IR lengths from the scan are written back as the chain setting before any device is
		// opened on it.
		probe.setJtagChain(chain);
		System.out.printf("jtag chain    %d device(s), IR lengths %s, total IR %d%n", probe.getJtagChain().length,
				java.util.Arrays.toString(probe.getJtagChain()), probe.scanJtagChainIrLength());

		// open a device
		IMipsDevice dev = probe.openMipsDevice(0, -1, -1);
		dev.init();
		System.out.printf("device        chain index %d, processor %d, VPE %d, PRId 0x%08x%n", dev.getChainIndex(),
				dev.getProcessorNumber(), dev.getVpeNumber(), dev.getRegister(HdiRegister.HDI_REG_PRID).getValue());

		// set/get registers
		dev.setRegister(HdiRegister.HDI_REG_A0, 0x1234abcdL);
		// Coprocessor 0, register 12, select 0 is written at 32 bits; the cop0 Status value in the
		// printf below reads the same register back.
		dev.setCoprocessorRegister(0, 12, 0, IMipsDevice.CopSize.HDI_COP_SIZE_32, 0x10000001L);
		System.out.printf("registers     a0 = 0x%x (%d bits), TCBCONTROLB = 0x%x, cop0 Status = 0x%x%n",
				dev.getRegister(HdiRegister.HDI_REG_A0).getValue(), dev.getRegister(HdiRegister.HDI_REG_A0).getNumBits(),
				dev.getRegister(HdiRegister.HDI_REG_TCBCONTROLB).getValue(),
				dev.getCoprocessorRegister(0, 12, 0, IMipsDevice.CopSize.HDI_COP_SIZE_32));

		// write then read memory: 16 bytes filled from a 4-byte pattern
		IAddress at = dev.newAddress();
		at.setOffset(0x80001000L);
		// Per the comment above, 4 pattern bytes fill 16 bytes, which is 4 copies, so a matching
		// read-back prints deadbeefdeadbeefdeadbeefdeadbeef.
		dev.writeMemory(at, 16, 4, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, false, new byte[] {(byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef}, 0);
		// back is reused for both reads, each asked for back.length = 16 bytes at offset 0.
		byte[] back = new byte[16];
		dev.readMemory(at, back.length, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, back, 0);
		System.out.printf("memory        0x%x: %s%n", at.getOffset(), hex(back));
		// The same IAddress object is reused and only its offset changes; 0xffffffff80000000 is
		// 0x80000000 sign-extended to 64 bits.
		at.setOffset(0xffffffff80000000L);
		dev.readMemory(at, back.length, IMipsDevice.AccessSize.HDI_SIZE_ANY, IMipsDevice.DataSize.HDI_DATA_SIZE_8,
				IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, back, 0);
		System.out.printf("memory        0x%x: %s%n", at.getOffset(), hex(back));

		// go, halt, step and run state, the break cause read from an event stream
		IEventStream events = hdi.newEventStream();
		// The stream is subscribed to the device before go, so the events from go, halt and step
		// can each be taken from it by one read.
		events.deviceSubscribe(dev);
		// The PC starts at 0x80000000, the same address where the PC sampling region below starts
		// and 8 bytes before the trigger at 0x80000008.
		dev.setRegister(HdiRegister.HDI_REG_PC, 0x80000000L);
		dev.go(false, false);
		// Java evaluates arguments left to right, so the run state is read before the event is
		// taken from the stream.
		System.out.printf("go            run state %s, event %s%n", dev.getRunState(), events.read(true, 1000).getType());
		dev.halt();
		IEvent halted = events.read(true, 1000);
		System.out.printf("halt          run state %s, event %s, cause %s, pc 0x%x%n", dev.getRunState(), halted.getType(),
				halted.getReasonForLastBreak(), halted.getPcValue());
		dev.step(2, false);
		IEvent stepped = events.read(true, 1000);
		System.out.printf("step 2        run state %s, event %s, cause %s, pc 0x%x%n", dev.getRunState(), stepped.getType(),
				stepped.getReasonForLastBreak(), stepped.getPcValue());
		// The stream is closed after the step event, and no later step reads events.
		events.close();

		// trace mode and tracing
		ITraceModeCopy mode = dev.getTraceMode();
		// The edits are made on mode and applied with setTraceMode; now is a fresh read, so the
		// printed values come from the device, not from mode.
		mode.getRevAll().setSyncPeriod(5);
		mode.getRevAll().setEnableTrace(true);
		dev.setTraceMode(mode);
		dev.setTracing(IMipsDevice.TraceStatus.HDI_TRACE_ON);
		ITraceModeCopy now = dev.getTraceMode();
		System.out.printf("trace mode    TCB rev %d, off-chip %b, sync period %d, enabled %b; tracing %s%n",
				now.getRevAll().getTcbRev(), now.getRevAll().isOffChip(), now.getRevAll().getSyncPeriod(),
				now.getRevAll().isEnableTrace(), dev.getTracing());

		// raw trace through its iterator
		ITraceInfo info = dev.getTraceInfoRaw();
		System.out.printf("trace         frames %d..%d%n", info.getFirstFrame().getAddr(), info.getLastFrame().getAddr());
		// The walk starts at the first frame of the info just read; each word is printed with its
		// frame number and as 16 hex digits.
		IIterator<ITraceRawInfo> words = dev.getTraceRaw(info.getFirstFrame());
		while (words.hasNext()) {
			ITraceRawInfo w = words.Next();
			System.out.printf("  frame %4d  0x%016x%n", w.getAddr(), w.getData());
		}
		// The iterator is closed once hasNext is false; the config, region, team and member
		// iterators below are closed the same way.
		words.close();

		// get/set config
		hdi.setConfig(dev, "TraceCycleCounterDivisor", "4");
		// The value is set through the IHdi and read back through the device; the full list
		// follows on the same line, and the println below ends it.
		System.out.printf("config        TraceCycleCounterDivisor = %s;", dev.getConfig("TraceCycleCounterDivisor"));
		IIterator<IConfig> configs = dev.getConfigList();
		while (configs.hasNext()) {
			IConfig c = configs.Next();
			System.out.printf(" %s=%s", c.getName(), c.getValue());
		}
		configs.close();
		System.out.println();

		// a trigger
		ITrigger trigger = dev.newTrigger();
		trigger.setCycle(ITrigger.Cycle.HDI_TRIGCYCLE_EXECUTION);
		trigger.setAction(ITrigger.Action.HDI_TRIGACTION_BREAK);
		trigger.setAddrOffset(0x80000008L);
		// The trigger is built locally, stored in instruction slot 1, enabled, and read back; the
		// printed address, action and enable flag come from stored, not trigger.
		dev.setTrigger(ITrigger.Type.HDI_TRIGGER_INST, 1, trigger);
		dev.enableTrigger(ITrigger.Type.HDI_TRIGGER_INST, 1);
		ITrigger stored = dev.getTrigger(ITrigger.Type.HDI_TRIGGER_INST, 1);
		System.out.printf("trigger       %d instruction triggers; #1 at 0x%x, %s, enabled %b%n",
				dev.getTriggersInfo().getNumInstructionTriggers(), stored.getAddrOffset(), stored.getAction(), stored.isEnable());

		// PC sampling
		dev.addPcSamplingRegion(0x80000000L, 0x1000L);
		dev.startPcSampling();
		IIterator<IPcSamplingRegion> regions = dev.getPcSamplingRegions();
		// Only the first region is taken, with Next and no hasNext, so this relies on the region
		// just added being listed.
		System.out.printf("pc sampling   running %b, region %s%n", dev.getPcSamplingStatus().isRunning(), regions.Next());
		regions.close();
		dev.stopPcSampling();

		// teams
		probe.teamCreate("pair");
		// Team pair gets chain device 0; its first member and the first listed team are printed
		// before teamAllDestroy.
		probe.teamDeviceAdd("pair", 0);
		IIterator<ITeamDeviceInfo> members = probe.teamDeviceList("pair");
		ITeamDeviceInfo member = members.Next();
		members.close();
		IIterator<ITeamInfo> teams = probe.teamList();
		System.out.printf("team          \"%s\": member %d is chain device %d%n", teams.Next().getTeamName(),
				member.getTeamMemberIndex(), member.getJtagChainIndex());
		teams.close();
		probe.teamAllDestroy();

		// cache tags and TLB
		dev.cacheTagArrayWrite(IMipsDevice.CacheType.CACHE_DATA, 3, dev.newCacheTagArrayEntry(0x1fc00000L, 1));
		// Tag index 3 and TLB entry 2 are written and then read back, so the printout shows what
		// the device returned, not the values passed in.
		ICacheTagArrayEntry tag = dev.cacheTagArrayRead(IMipsDevice.CacheType.CACHE_DATA, 3);
		dev.setTlb(false, 2, dev.newTlbEntry(0x00001f, 0x00005f, 0x80000000L, 0x1800L, 0));
		ITlbEntry tlb = dev.getTlb(false, 2);
		System.out.printf("cache/TLB     D-tag 3 = 0x%x parity %d; TLB 2 hi 0x%x lo0 0x%x lo1 0x%x mask 0x%x%n",
				tag.getTagAddressOffset(), tag.getParity(), tlb.getEntryHi0(), tlb.getEntryLo0(), tlb.getEntryLo1(),
				tlb.getPageMask());

		dev.close();
		probe.close();
	}

	/**
	 * Formats each byte as two lowercase hex digits with no separators; b & 0xff keeps (byte) 0xde
	 * from sign-extending, so it prints as de, not ffffffde; an empty array gives "".
	 */
	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
