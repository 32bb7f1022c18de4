/*
 * Stand-in for the HDI debug-probe server: the TCP server that drives a hardware debug probe and
 * that the HDI client library (003_hdi, com.melradex.ics.hdi) talks to. Neither the server nor a
 * probe can be had here, so this small program takes their place for the example and the tests.
 *
 * The protocol is the one the client code fixes (003_hdi .../implementation/HdiServer.java, Hdi,
 * Probe, MipsDevice and the iterator classes): the server sends the greeting 0xf2257664 first,
 * the client echoes it, then each request is a little-endian run of ints/longs led by a request id,
 * and each reply has exactly the size the client reads, error code first (zeros after an error).
 *
 * It keeps the state that makes answers follow from what the caller did: probe, device, iterator
 * and event-stream handles, config maps, the device topology of the JTAG chain, registers and
 * coprocessor registers, memory, run state and break cause (with events for subscribed streams),
 * trace mode and tracing, a trace buffer, the PCs the device completes (its MDI trace frames), triggers,
 * TLB, cache tags, teams, PC-sampling regions and the PC samples taken while sampling runs.
 * Replies that stand for hardware (probe identity, self test, JTAG scan, CPU info) are fixed.
 * Registers, trace words and memory can be seeded from the decoder's offline files:
 * .tcf (registers, one chain device per [section 1]), .rtd / .rtt (trace words / timestamps), .mem.
 *
 * Run:  java -cp target/classes:target/test-classes hdistub.HdiStubServer [port] [files...]
 * In a test: int port = HdiStubServer.start(0, files...);   (0 = any free port)
 */
package hdistub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

public class HdiStubServer {

	public static final int DEFAULT_PORT = 52503;
	static final int GREETING = 0xf2257664;

	/* Fixed identity of the probe and its hardware. */
	public static final int PROBE_SERIAL = 4242;
	public static final int PROBE_ID = 1;
	static final int PROBE_TYPE_SYSNAV = 0, COMM_USB_HS = 1, IR_LENGTH = 5;
	static final int NUM_INST_TRIGGERS = 4, NUM_DATA_TRIGGERS = 2, TC_COUNT = 1;
	static final int TRACE_CHUNK = 64, TRACE_MODE_INTS = 73, EVENT_BODY = 1060;

	/* Codes of the client's error table (HdiErrorCodeLookup). */
	static final int E_BAD_PROBE = 1, E_BAD_DEVICE = 3, E_NOT_IMPLEMENTED = 22, E_NET_TIMEOUT = 42,
			E_BAD_USB_SERIAL = 55, E_TC_ID = 87, E_EVENT_TIMEOUT = 114, E_CHAIN_INDEX = 120,
			E_NO_TRACE = 143, E_START_TRACE = 146, E_NO_NEXT = 219, E_NO_PREV = 220,
			E_PROBE_NOT_FOUND = 230, E_DATA_TRIGGER = 236, E_INST_TRIGGER = 237,
			E_BAD_ITERATOR = 251, E_BAD_STREAM = 252, E_TEAM_NOT_FOUND = 257, E_TEAM_MEMBER = 258,
			E_ON_TEAM = 366, E_PCSAMP_GRANULARITY = 409, E_LICENSE_INVALID = 578, E_NO_TIMESTAMPS = 589;

	/* Register numbers as the client sends them (IMipsDevice.HdiRegister.getValue()). */
	static final int REG_PC = 0x20, REG_LAST_CPU = 0x4a, REG_CONFIG = 0x32, REG_CONFIG3 = 0x3d,
			REG_TCBCONTROLB = 0xF002, REG_TCBCONFIG = 0xF005, REG_FIRST_TCB = 0xF001, REG_LAST_TCB = 0xF007;
	static final Map<String, Integer> TCF_REGISTERS = Map.ofEntries(Map.entry("prid", 0x31),
			Map.entry("config", 0x32), Map.entry("config1", 0x3a),
			Map.entry("config3", 0x3d), Map.entry("tcbcontrola", 0xF001), Map.entry("tcbcontrolb", 0xF002),
			Map.entry("tcbcontrolc", 0xF003), Map.entry("tcbconfig", 0xF005),
			Map.entry("tcbcontrold", 0xF006), Map.entry("tcbcontrole", 0xF007));
	/* Positions in the 73-int trace mode: TcbRevAll.tcbRev, TcbRevAll.offChip, TcbRev3.tcbsys. */
	static final int TM_TCBREV = 0, TM_OFFCHIP = 9, TM_TCBSYS = 55;

	static final int HALTED = 0, RUNNING = 1;
	static final int BKPT_NONE_YET = 0, BKPT_USER_HALT = 1, BKPT_SINGLE_STEP = 2, BKPT_USER_RESET = 6;
	static final int EVENT_RUNNING = 2, EVENT_HALTED = 3, EVENT_STEP = 8, SOURCE_DEVICE = 1;
	static final long RESET_VECTOR = 0xBFC00000L;

	/** One device on the probe's JTAG chain. */
	static final class Core {
		final int handle, chainIndex, processor, vpe;
		boolean multiplexed;
		final Map<Integer, Long> regs = new HashMap<>();
		final Map<List<Integer>, Long> cop = new HashMap<>(), copControl = new HashMap<>();
		int runState = HALTED, breakCause = BKPT_NONE_YET, tracing, tcVisible, tcRunMode;
		int[] traceMode = new int[TRACE_MODE_INTS];
		final Map<List<Integer>, byte[]> triggers = new HashMap<>();
		final Map<List<Long>, long[]> tlb = new HashMap<>(), cacheTags = new HashMap<>();
		byte[] pcSampConfig = le(44).putLong(4).putLong(-1L).putInt(1).array();
		final List<long[]> pcSampRegions = new ArrayList<>();
		boolean sampling;
		long samplingSince, sampledMs, nonStored;
		final Map<Long, Long> samples = new HashMap<>(); // PC -> samples taken there inside a region
		final List<Long> pcs = new ArrayList<>(); // one MDI PC frame per instruction completed, frame i at i

		Core(int handle, int chainIndex, int processor, int vpe) {
			this.handle = handle;
			this.chainIndex = chainIndex;
			this.processor = processor;
			this.vpe = vpe;
		}

		long reg(int r) {
			return regs.getOrDefault(r, 0L);
		}

		int regBits() {
			return ((reg(REG_CONFIG) >> 13) & 3) == 0 ? 32 : 64;
		}
	}

	static final class Iter {
		final List<byte[]> items;
		int cur;

		Iter(List<byte[]> items, int cur) {
			this.items = items;
			this.cur = cur;
		}
	}

	static final class Stream {
		final Set<Integer> subscribed = new HashSet<>();
		final ArrayDeque<byte[]> events = new ArrayDeque<>();
	}

	static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** Reply of a fixed size, error code first; tail bytes follow only on success. */
	static final class Out {
		final ByteBuffer b;
		byte[] tail;

		Out(int size) {
			b = le(size);
			b.position(4);
		}

		Out i(int v) {
			b.putInt(v);
			return this;
		}

		Out l(long v) {
			b.putLong(v);
			return this;
		}
	}

	/** Little-endian reader of one request. */
	static final class In {
		final DataInputStream in;

		In(DataInputStream in) {
			this.in = in;
		}

		int i() throws IOException {
			return Integer.reverseBytes(in.readInt());
		}

		long l() throws IOException {
			return Long.reverseBytes(in.readLong());
		}

		byte[] bytes(int n) throws IOException {
			byte[] b = new byte[n];
			in.readFully(b);
			return b;
		}

		String s(int n) throws IOException {
			byte[] b = bytes(n);
			int end = 0;
			while (end < n && b[end] != 0)
				end++;
			return new String(b, 0, end, StandardCharsets.UTF_8);
		}

		/** Address record: long offset, type, space, overrideAsid, asid, checkCache; the offset is used. */
		long addr() throws IOException {
			long offset = l();
			bytes(20);
			return offset;
		}
	}

	int nextHandle = 1;
	final int probeHandle = nextHandle++;
	boolean probeOpen;
	final List<Core> chain = new ArrayList<>();
	final Map<Integer, Core> devices = new HashMap<>();
	final Map<Integer, Iter> iterators = new HashMap<>();
	final Map<Integer, Stream> streams = new HashMap<>();
	final Map<Integer, Map<String, String>> configs = new HashMap<>();
	final Map<Long, byte[]> memoryPages = new HashMap<>();
	final List<Long> trace = new ArrayList<>();
	int traceFirst;
	final List<int[]> timestamps = new ArrayList<>();
	final Map<String, List<Integer>> teams = new LinkedHashMap<>();
	final Map<Integer, Integer> signals = new HashMap<>();
	int logLevel, connection, tckRate = 10000, tckThrottle, stopState;
	int[] jtagChain;
	Out pending;
	ServerSocket listener;

	public HdiStubServer(String... seedFiles) throws IOException {
		for (String f : seedFiles)
			if (f.endsWith(".tcf"))
				loadTcf(Paths.get(f));
		if (chain.isEmpty())
			addCore(0, 0);
		for (String f : seedFiles) {
			Path p = Paths.get(f);
			if (f.endsWith(".rtd"))
				loadRtd(p);
			else if (f.endsWith(".rtt"))
				loadRtt(p);
			else if (f.endsWith(".mem"))
				loadMem(p);
			else if (!f.endsWith(".tcf"))
				throw new IOException("not a .tcf, .rtd, .rtt or .mem file: " + f);
		}
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) in the background; returns the bound port. */
	public static int start(int port, String... seedFiles) throws IOException {
		HdiStubServer server = new HdiStubServer(seedFiles);
		int bound = server.listen(port);
		Thread t = new Thread(server::acceptLoop, "hdi-stub-" + bound);
		t.setDaemon(true);
		t.start();
		return bound;
	}

	public static void main(String[] args) throws IOException {
		int port = DEFAULT_PORT, first = 0;
		if (args.length > 0 && args[0].matches("\\d+")) {
			port = Integer.parseInt(args[0]);
			first = 1;
		}
		HdiStubServer server = new HdiStubServer(Arrays.copyOfRange(args, first, args.length));
		int bound = server.listen(port);
		System.out.println("HDI stand-in server on 127.0.0.1:" + bound + ", probe serial " + PROBE_SERIAL + ", "
				+ server.chain.size() + " chain device(s), " + server.trace.size() + " trace word(s)");
		server.acceptLoop();
	}

	int listen(int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		return listener.getLocalPort();
	}

	void acceptLoop() {
		while (true) {
			try {
				Socket s = listener.accept();
				Thread t = new Thread(() -> serve(s), "hdi-stub-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		try (Socket socket = s) {
			socket.setTcpNoDelay(true);
			In in = new In(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			out.write(le(4).putInt(GREETING).array());
			out.flush();
			if (in.i() != GREETING)
				return;
			while (true) {
				int id = in.i();
				answer(id, in, out);
			}
		} catch (IOException e) {
			// client went away
		}
	}

	synchronized void answer(int id, In in, OutputStream out) throws IOException {
		pending = null;
		Out reply;
		try {
			reply = handle(id, in);
		} catch (Refused r) {
			reply = new Out(pending.b.capacity());
			reply.b.putInt(0, r.code);
		}
		out.write(reply.b.array());
		if (reply.tail != null)
			out.write(reply.tail);
		out.flush();
	}

	Out o(int size) {
		return pending = new Out(size);
	}

	static Refused refuse(int code) {
		return new Refused(code);
	}

	void probe(int hp) {
		if (hp != probeHandle || !probeOpen)
			throw refuse(E_BAD_PROBE);
	}

	Core dev(int hd) {
		Core c = devices.get(hd);
		if (c == null || !probeOpen)
			throw refuse(E_BAD_DEVICE);
		return c;
	}

	Core chainDevice(int index) {
		if (index < 0 || index >= chain.size())
			throw refuse(E_CHAIN_INDEX);
		return chain.get(index);
	}

	Iter iter(int h) {
		Iter it = iterators.get(h);
		if (it == null)
			throw refuse(E_BAD_ITERATOR);
		return it;
	}

	Stream stream(int h) {
		Stream st = streams.get(h);
		if (st == null)
			throw refuse(E_BAD_STREAM);
		return st;
	}

	List<Integer> team(String name) {
		List<Integer> members = teams.get(name);
		if (members == null)
			throw refuse(E_TEAM_NOT_FOUND);
		return members;
	}

	Map<String, String> config(int h) {
		return configs.computeIfAbsent(h, k -> new LinkedHashMap<>());
	}

	/** Answers the reply with a new iterator handle over items. */
	Out opened(Out o, List<byte[]> items) {
		int h = nextHandle++;
		iterators.put(h, new Iter(items, 0));
		return o.i(h);
	}

	Out handle(int id, In in) throws IOException {
		Out o;
		switch (id) {
		/* ---- version, log level ---- */
		case 0:
			return o(20).i(1).i(0).i(0).i(1);
		case 2:
			o = o(4);
			logLevel = in.i();
			return o;
		case 3:
			return o(8).i(logLevel);

		/* ---- iterators ---- */
		case 4: {
			o = o(8);
			Iter it = iter(in.i());
			if (it.cur >= it.items.size())
				throw refuse(E_NO_NEXT);
			o.tail = it.items.get(it.cur++);
			return o.i(o.tail.length);
		}
		case 5: {
			o = o(8);
			Iter it = iter(in.i());
			if (it.cur <= 0)
				throw refuse(E_NO_PREV);
			o.tail = it.items.get(--it.cur);
			return o.i(o.tail.length);
		}
		case 6: {
			o = o(8);
			Iter it = iter(in.i());
			return o.i(it.cur < it.items.size() ? 1 : 0);
		}
		case 7:
			o = o(8);
			return o.i(iter(in.i()).cur > 0 ? 1 : 0);
		case 8: {
			o = o(4);
			int h = in.i();
			iter(h);
			iterators.remove(h);
			return o;
		}
		case 9: {
			o = o(8);
			Iter it = iter(in.i());
			int h = nextHandle++;
			iterators.put(h, new Iter(it.items, it.cur));
			return o.i(h);
		}
		case 10: {
			o = o(8);
			int h1 = in.i(), h2 = in.i();
			Iter a = iter(h1), b = iter(h2);
			return o.i(a.items == b.items && a.cur == b.cur ? 1 : 0);
		}

		/* ---- probe scan / open / close / identity ---- */
		case 11: {
			o = o(8);
			int what = in.i(); // USB, ETHERNET, VTI, ALL: the stand-in probe is on USB
			List<byte[]> found = new ArrayList<>();
			if (what == 0 || what == 3)
				found.add(ints(COMM_USB_HS, PROBE_SERIAL));
			return opened(o, found);
		}
		case 12:
			return opened(o(8), probeOpen ? List.of(ints(PROBE_ID)) : List.of());
		case 13: {
			o = o(20);
			int serial = in.i();
			in.i(); // progress wanted: no firmware update happens, so no progress replies
			if (serial != PROBE_SERIAL)
				throw refuse(E_BAD_USB_SERIAL);
			probeOpen = true;
			return o.i(0).i(0).i(0).i(probeHandle);
		}
		case 14:
			o = o(8);
			in.bytes(16);
			throw refuse(E_NET_TIMEOUT); // no probe on the network
		case 16: {
			o = o(8);
			if (in.i() != PROBE_ID || !probeOpen)
				throw refuse(E_PROBE_NOT_FOUND);
			return o.i(probeHandle);
		}
		case 17:
			o = o(8);
			probe(in.i());
			return o.i(PROBE_ID);
		case 18:
			o = o(4);
			probe(in.i());
			probeOpen = false;
			return o;
		case 19:
			o = o(8);
			probe(in.i());
			return o.i(PROBE_TYPE_SYSNAV);
		case 20:
			o = o(8);
			probe(in.i());
			return o.i(COMM_USB_HS);
		case 21:
			o = o(8);
			probe(in.i());
			return o.i(PROBE_SERIAL);
		case 22:
			o = o(20);
			probe(in.i());
			return o.i(0).i(0).i(0).i(0); // a USB probe has no IP address

		/* ---- probe settings ---- */
		case 24: case 26: case 28: case 30: {
			o = o(4);
			int hp = in.i(), v = in.i();
			probe(hp);
			if (id == 24)
				connection = v;
			else if (id == 26)
				tckRate = v;
			else if (id == 28)
				tckThrottle = v;
			else
				stopState = v;
			return o;
		}
		case 25: case 27: case 29: case 31:
			o = o(8);
			probe(in.i());
			return o.i(id == 25 ? connection : id == 27 ? tckRate : id == 29 ? tckThrottle : stopState);
		case 51: {
			o = o(4);
			int hp = in.i(), signal = in.i(), value = in.i();
			probe(hp);
			signals.put(signal, value);
			return o;
		}
		case 52: {
			o = o(8);
			int hp = in.i(), signal = in.i();
			probe(hp);
			return o.i(signals.getOrDefault(signal, 0));
		}
		case 240: // the probe's licence: a stand-in holds none and takes none
		case 241: {
			o = o(id == 240 ? 12 : 4);
			int hp = in.i(), n = in.i(); // the byte limit asked for, or the length of the licence sent
			if (id == 241)
				in.bytes(n);
			probe(hp);
			throw refuse(E_LICENSE_INVALID);
		}
		case 38:
			o = o(1032);
			probe(in.i());
			return o.i(1); // self test passed
		case 39: {
			o = o(8);
			int hp = in.i();
			in.i();
			int high = in.i();
			probe(hp);
			return o.i(high); // every rate up to the highest asked for works
		}

		/* ---- JTAG ---- */
		case 32: {
			o = o(4);
			int hp = in.i(), n = in.i();
			int[] lengths = new int[n];
			for (int i = 0; i < n; i++)
				lengths[i] = in.i();
			probe(hp);
			jtagChain = lengths;
			return o;
		}
		case 33: case 40: {
			o = o(8);
			probe(in.i());
			List<byte[]> items = new ArrayList<>();
			int n = id == 33 && jtagChain != null ? jtagChain.length : chain.size();
			for (int i = 0; i < n; i++)
				items.add(ints(i, id == 33 && jtagChain != null ? jtagChain[i] : IR_LENGTH));
			return opened(o, items);
		}
		case 41:
			o = o(8);
			probe(in.i());
			return o.i(IR_LENGTH * chain.size());
		case 34: case 35: case 42: case 45: {
			o = o(4);
			probe(in.i());
			if (id == 34)
				in.i();
			return o;
		}
		case 46: case 47: case 48: case 49: case 50: {
			o = o(4);
			int hp = in.i(), wantTdo = in.i();
			byte[] tdi = in.bytes(in.i());
			probe(hp);
			if (wantTdo != 0 && id != 50)
				o.tail = tdi; // devices in bypass: what is shifted in comes back out
			return o;
		}

		/* ---- teams ---- */
		case 53: case 54: case 55: case 58: {
			o = o(4);
			int hp = in.i();
			String name = in.s(128);
			probe(hp);
			if (id == 53)
				teams.putIfAbsent(name, new ArrayList<>());
			else if (id == 54)
				teams.remove(name, team(name));
			else if (id == 58)
				team(name).clear();
			else
				team(name);
			return o;
		}
		case 56: case 57: {
			o = o(4);
			int hp = in.i();
			String name = in.s(128);
			Integer index = in.i();
			probe(hp);
			List<Integer> members = team(name);
			chainDevice(index);
			if (id == 56) {
				for (List<Integer> m : teams.values())
					if (m.contains(index))
						throw refuse(E_ON_TEAM);
				members.add(index);
			} else if (!members.remove(index))
				throw refuse(E_TEAM_MEMBER);
			return o;
		}
		case 239: {
			o = o(4);
			int hp = in.i();
			String oldName = in.s(128), newName = in.s(128);
			probe(hp);
			List<Integer> members = team(oldName);
			teams.remove(oldName);
			teams.put(newName, members);
			return o;
		}
		case 221:
			o = o(4);
			probe(in.i());
			teams.clear();
			return o;
		case 59: {
			o = o(8);
			probe(in.i());
			List<byte[]> items = new ArrayList<>();
			for (String name : teams.keySet()) {
				ByteBuffer r = le(128);
				putString(r, 128, name);
				items.add(r.array());
			}
			return opened(o, items);
		}
		case 60: {
			o = o(8);
			int hp = in.i();
			String name = in.s(128);
			probe(hp);
			List<byte[]> items = new ArrayList<>();
			List<Integer> members = team(name);
			for (int i = 0; i < members.size(); i++)
				items.add(ints(i, members.get(i)));
			return opened(o, items);
		}

		/* ---- devices ---- */
		case 61: {
			o = o(8);
			int hp = in.i(), index = in.i();
			in.bytes(8); // processor and VPE numbers: the chain index names the device
			boolean multiplexed = in.i() != 0;
			probe(hp);
			Core c = chainDevice(index);
			c.multiplexed = multiplexed;
			return o.i(c.handle);
		}
		case 62: case 63: // init, close: the handle stays valid (callers keep using it after close)
			o = o(4);
			dev(in.i());
			return o;
		case 64: case 66: case 212: case 244: {
			o = o(8);
			Core c = dev(in.i());
			return o.i(id == 64 ? c.chainIndex : id == 66 ? c.vpe : id == 212 ? c.processor : c.multiplexed ? 1 : 0);
		}
		case 71:
			o = o(264);
			return cpuInfo(o, dev(in.i()));

		/* ---- run control ---- */
		case 74: case 75: {
			o = o(4);
			int hd = in.i();
			in.bytes(id == 74 ? 8 : 4);
			Core c = dev(hd);
			if (id == 74) {
				c.regs.put(REG_PC, RESET_VECTOR);
				runTo(c, HALTED, BKPT_USER_RESET, EVENT_HALTED);
			} else
				runTo(c, RUNNING, c.breakCause, EVENT_RUNNING);
			return o;
		}
		case 76: {
			o = o(4);
			int hd = in.i();
			in.bytes(8);
			Core c = dev(hd);
			runTo(c, RUNNING, c.breakCause, EVENT_RUNNING);
			return o;
		}
		case 77: {
			o = o(4);
			Core c = dev(in.i());
			if (c.runState == RUNNING)
				c.pcs.add(c.reg(REG_PC)); // the PC it stops at
			runTo(c, HALTED, BKPT_USER_HALT, EVENT_HALTED);
			return o;
		}
		case 78: {
			o = o(4);
			int hd = in.i(), steps = in.i();
			in.bytes(20);
			Core c = dev(hd);
			for (int k = 0; k < steps; k++)
				c.pcs.add(c.reg(REG_PC) + 4L * k);
			c.regs.put(REG_PC, c.reg(REG_PC) + 4L * steps);
			runTo(c, HALTED, BKPT_SINGLE_STEP, EVENT_STEP);
			return o;
		}
		case 79: case 81: {
			o = o(8);
			Core c = dev(in.i());
			return o.i(id == 79 ? c.runState : c.breakCause);
		}
		case 80: {
			o = o(4);
			int hd = in.i();
			in.bytes(12);
			dev(hd);
			return o;
		}
		case 245: case 246: {
			o = o(4);
			int hd = in.i();
			if (id == 246)
				in.i();
			dev(hd);
			return o;
		}

		/* ---- registers ---- */
		case 83: {
			o = o(4);
			int hd = in.i(), reg = in.i();
			long value = in.l();
			dev(hd).regs.put(reg, value);
			return o;
		}
		case 84: {
			o = o(16);
			int hd = in.i(), reg = in.i();
			Core c = dev(hd);
			return o.l(c.reg(reg)).i(c.regBits());
		}
		case 86: {
			o = o(8);
			int hd = in.i(), start = in.i();
			Core c = dev(hd);
			List<byte[]> items = new ArrayList<>();
			int last = start >= REG_FIRST_TCB ? REG_LAST_TCB : REG_LAST_CPU;
			for (int r = start; r <= last; r++)
				items.add(le(16).putInt(r).putLong(c.reg(r)).putInt(c.regBits()).array());
			return opened(o, items);
		}
		case 234: {
			o = o(8);
			int hd = in.i(), n = in.i();
			int[][] reads = new int[n][];
			for (int i = 0; i < n; i++)
				reads[i] = new int[] {in.i(), in.i(), in.i(), in.i(), in.i(), in.i()};
			Core c = dev(hd);
			List<byte[]> items = new ArrayList<>();
			for (int[] r : reads) {
				int type = r[0], bits = 8 << r[1], count = r[2];
				for (int k = 0; k < count; k++) {
					long v;
					if (type == 0)
						v = c.reg(r[3] + k);
					else if (type == 1)
						v = c.cop.getOrDefault(List.of(r[3], r[4] + k, r[5], 0), 0L);
					else if (type == 2)
						v = c.copControl.getOrDefault(List.of(r[3], r[4] + k, r[5]), 0L);
					else
						throw refuse(E_NOT_IMPLEMENTED); // HW, shadow and FP registers are not kept
					items.add(le(12).putLong(v).putInt(bits).array());
				}
			}
			return opened(o, items);
		}
		case 87: case 88: {
			o = o(id == 87 ? 4 : 12);
			int hd = in.i(), cop = in.i(), reg = in.i(), sel = in.i(), guest = in.i();
			in.i(); // size
			List<Integer> key = List.of(cop, reg, sel, guest);
			Core c = dev(hd);
			if (id == 87) {
				c.cop.put(key, in.l());
				return o;
			}
			return o.l(c.cop.getOrDefault(key, 0L));
		}
		case 89: case 90: {
			o = o(id == 89 ? 4 : 12);
			int hd = in.i();
			List<Integer> key = List.of(in.i(), in.i(), in.i());
			long value = id == 89 ? in.l() : 0;
			Core c = dev(hd);
			if (id == 89) {
				c.copControl.put(key, value);
				return o;
			}
			return o.l(c.copControl.getOrDefault(key, 0L));
		}
		case 137: case 141: case 143: {
			o = o(id == 137 ? 4 : 12);
			int hd = in.i(), tc = in.i();
			Core c = dev(hd);
			if (tc < 0 || tc >= TC_COUNT)
				throw refuse(E_TC_ID);
			if (id == 137)
				c.tcVisible = tc;
			else if (id == 141)
				o.i(c.runState == RUNNING ? 2 : 0).i(1); // HDI_TC_RUNNING or HDI_TC_HALTED, on this VPE
			else
				o.i(c.tcRunMode).i(1);
			return o;
		}
		case 138: case 139: case 140: {
			o = o(8);
			Core c = dev(in.i());
			return o.i(id == 138 ? c.tcVisible : id == 139 ? 0 : TC_COUNT);
		}
		case 142: {
			o = o(4);
			int hd = in.i(), all = in.i(), tc = in.i(), mode = in.i();
			Core c = dev(hd);
			if (all == 0 && (tc < 0 || tc >= TC_COUNT))
				throw refuse(E_TC_ID);
			c.tcRunMode = mode;
			return o;
		}

		/* ---- memory ---- */
		case 94: {
			o = o(4);
			int hd = in.i();
			long addr = in.addr(), length = in.l();
			in.bytes(12);
			dev(hd);
			o.tail = readMemory(addr, (int) length);
			return o;
		}
		case 95: {
			o = o(4);
			int hd = in.i();
			long addr = in.addr(), length = in.l();
			int patternLength = in.i();
			in.bytes(16);
			byte[] pattern = in.bytes(patternLength);
			dev(hd);
			byte[] fill = new byte[(int) length];
			for (int i = 0; i < fill.length && patternLength > 0; i++)
				fill[i] = pattern[i % patternLength];
			writeMemory(addr, fill);
			return o;
		}
		case 96: {
			o = o(8);
			int hd = in.i();
			long addr = in.addr();
			in.bytes(12);
			boolean bigEndian = ((dev(hd).reg(REG_CONFIG) >> 15) & 1) != 0;
			return opened(o, lazy(Integer.MAX_VALUE, i -> {
				long at = addr + 4L * i;
				ByteBuffer w = ByteBuffer.wrap(readMemory(at, 4)).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
				byte[] text = String.format(".word 0x%08x", w.getInt()).getBytes(StandardCharsets.UTF_8);
				return le(8 + text.length + 1).putLong(at).put(text).array();
			}));
		}
		case 118: // no call adds a breakpoint, so there is none to remove
			o = o(4);
			dev(in.i());
			return o;

		/* ---- cache / TLB ---- */
		case 193: case 198: {
			o = o(4);
			int hd = in.i();
			in.i();
			dev(hd);
			return o;
		}
		case 194: {
			o = o(4);
			int hd = in.i();
			in.i();
			long addr = in.addr(), length = in.l();
			dev(hd);
			o.tail = readMemory(addr, (int) length);
			return o;
		}
		case 195: {
			o = o(4);
			int hd = in.i();
			in.i();
			in.addr();
			in.i();
			dev(hd);
			return o;
		}
		case 196: case 197: {
			o = o(id == 196 ? 16 : 4);
			int hd = in.i();
			List<Long> key = List.of((long) in.i(), (long) in.i());
			long[] entry = id == 197 ? new long[] {in.l(), in.i()} : null;
			Core c = dev(hd);
			if (id == 197) {
				c.cacheTags.put(key, entry);
				return o;
			}
			long[] e = c.cacheTags.getOrDefault(key, new long[2]);
			return o.l(e[0]).i((int) e[1]);
		}
		case 199: case 200: {
			o = o(id == 199 ? 4 : 44);
			int hd = in.i();
			List<Long> key = List.of((long) in.i(), (long) in.i());
			long[] entry = id == 199 ? new long[] {in.l(), in.l(), in.l(), in.l(), in.l()} : null;
			Core c = dev(hd);
			if (id == 199) {
				c.tlb.put(key, entry);
				return o;
			}
			for (long v : c.tlb.getOrDefault(key, new long[5]))
				o.l(v);
			return o;
		}

		/* ---- triggers ---- */
		case 157:
			o = o(16);
			dev(in.i());
			return o.i(NUM_INST_TRIGGERS + NUM_DATA_TRIGGERS).i(NUM_INST_TRIGGERS).i(NUM_DATA_TRIGGERS);
		case 158: case 159: case 160: case 161: case 162: {
			o = o(id == 159 ? 100 : 4);
			int hd = in.i(), type = in.i(), index = in.i();
			byte[] trigger = id == 158 ? in.bytes(96) : null;
			Core c = dev(hd);
			if (index < 0 || index >= (type == 0 ? NUM_INST_TRIGGERS : NUM_DATA_TRIGGERS))
				throw refuse(type == 0 ? E_INST_TRIGGER : E_DATA_TRIGGER);
			List<Integer> key = List.of(type, index);
			byte[] stored = c.triggers.computeIfAbsent(key, k -> new byte[96]);
			if (id == 158)
				c.triggers.put(key, trigger);
			else if (id == 159)
				o.b.put(stored);
			else if (id == 160)
				c.triggers.remove(key);
			else
				ByteBuffer.wrap(stored).order(ByteOrder.LITTLE_ENDIAN).putInt(0, id == 161 ? 1 : 0);
			return o;
		}
		case 163:
			o = o(4);
			dev(in.i()).triggers.clear();
			return o;
		case 174: case 175: case 176: // no complex-break choices on this core
			o = o(4208);
			dev(in.i());
			return o.i(0);

		/* ---- trace mode, tracing ---- */
		case 124: {
			o = o(4);
			int hd = in.i();
			int[] mode = new int[TRACE_MODE_INTS];
			for (int i = 0; i < mode.length; i++)
				mode[i] = in.i();
			dev(hd).traceMode = mode;
			return o;
		}
		case 125: case 250: {
			o = o(id == 125 ? 332 : 296);
			Core c = dev(in.i());
			if (id == 125) {
				long tcbRev = c.reg(REG_TCBCONFIG) & 0xf;
				for (int rev = 0; rev <= 4; rev++)
					o.i(rev <= tcbRev ? 1 : 0);
				o.i((int) (c.reg(REG_CONFIG3) >> 8) & 1).i(0).i(0).i(0); // iFlowtrace rev 0 when Config3[8]
			}
			for (int v : c.traceMode)
				o.i(v);
			return o;
		}
		case 134: {
			o = o(4);
			int hd = in.i(), status = in.i();
			Core c = dev(hd);
			c.tracing = status;
			if (status == 2) { // HDI_TRACE_RESET
				trace.clear();
				c.pcs.clear();
			}
			return o;
		}
		case 135:
			o = o(8);
			return o.i(dev(in.i()).tracing);

		/* ---- trace data ---- */
		case 126:
			o = o(20);
			dev(in.i());
			if (trace.isEmpty())
				throw refuse(E_NO_TRACE);
			return o.i(0).i(traceFirst).i(0).i(traceFirst + trace.size() - 1);
		case 127: case 128: case 129: { // one reply, with no abort check
			o = o(24);
			List<long[]> frames = view(id, dev(in.i()));
			return o.i(0).i(0).i((int) frames.get(0)[0]).i(0).i((int) frames.get(frames.size() - 1)[0]);
		}
		case 131: case 132: case 133: {
			o = o(8);
			int hd = in.i();
			in.i();
			int start = in.i();
			Core c = dev(hd);
			List<byte[]> items = new ArrayList<>();
			for (long[] f : view(id, c))
				if (f[0] >= start) // MDI: type HDI_TRACETYPE_PC, no slot, this CPU in the info, virtual address of the PC
					items.add(id == 131 ? le(56).putInt(0).putInt((int) f[0]).putInt(1).putInt(0)
							.putInt((c.processor & 0xf) << 3).putLong(f[1]).putInt(1).array()
							: le(16).putInt(0).putInt((int) f[0]).putLong(f[1]).array());
			return opened(o, items);
		}
		case 235: {
			o = o(8);
			int hd = in.i();
			in.i();
			int start = Math.max(0, in.i() - traceFirst); // a start before the first held frame reads from it
			dev(hd);
			if (trace.isEmpty())
				throw refuse(E_NO_TRACE);
			if (start > trace.size())
				throw refuse(E_START_TRACE);
			List<byte[]> chunks = new ArrayList<>();
			for (int i = start; i < trace.size(); i += TRACE_CHUNK) {
				int n = Math.min(TRACE_CHUNK, trace.size() - i);
				ByteBuffer r = le(12 + 8 * n).putInt(0).putInt(traceFirst + i).putInt(n);
				for (int k = 0; k < n; k++)
					r.putLong(trace.get(i + k));
				chunks.add(r.array());
			}
			return opened(o, chunks);
		}
		case 238: {
			o = o(8);
			int hd = in.i();
			in.i();
			int start = in.i();
			dev(hd);
			if (timestamps.isEmpty())
				throw refuse(E_NO_TIMESTAMPS);
			List<byte[]> items = new ArrayList<>();
			for (int[] t : timestamps)
				if (t[0] >= start)
					items.add(ints(0, t[0], t[1]));
			return opened(o, items);
		}
		case 247: {
			o = o(8);
			int hd = in.i(), source = in.i(), start = in.i();
			in.bytes(8); // chunk and search limits: the whole buffer is searched at once
			Core c = dev(hd);
			if (trace.isEmpty())
				throw refuse(E_NO_TRACE);
			long mask = (1L << (((c.reg(REG_TCBCONTROLB) >> 26) & 3) * 2)) - 1;
			List<byte[]> items = new ArrayList<>();
			for (int i = Math.max(0, start - traceFirst); i < trace.size(); i++)
				if (((trace.get(i) >>> 4) & mask) == source) // tag in bits 3:0, source just above
					items.add(le(20).putInt(1).putInt(0).putInt(traceFirst + i).putLong(trace.get(i)).array());
			return opened(o, items);
		}

		/* ---- PC sampling ---- */
		case 144: {
			o = o(4);
			int hd = in.i();
			byte[] config = in.bytes(44);
			dev(hd).pcSampConfig = config;
			return o;
		}
		case 145:
			o = o(48);
			o.b.put(dev(in.i()).pcSampConfig);
			return o;
		case 146: case 147: {
			o = o(4);
			int hd = in.i();
			long start = in.l(), n = in.l();
			List<long[]> regions = dev(hd).pcSampRegions;
			regions.removeIf(r -> r[0] == start && r[1] == n);
			if (id == 146)
				regions.add(new long[] {start, n});
			return o;
		}
		case 149:
			o = o(4);
			dev(in.i()).pcSampRegions.clear();
			return o;
		case 218: {
			o = o(8);
			List<byte[]> items = new ArrayList<>();
			for (long[] r : dev(in.i()).pcSampRegions)
				items.add(le(16).putLong(r[0]).putLong(r[1]).array());
			return opened(o, items);
		}
		case 150: case 151: case 152: {
			o = o(4);
			Core c = dev(in.i());
			long now = System.currentTimeMillis();
			if (c.sampling)
				c.sampledMs += now - c.samplingSince;
			c.samplingSince = now;
			if (id == 152) {
				c.sampledMs = c.nonStored = 0;
				c.samples.clear();
			} else
				c.sampling = id == 150;
			return o;
		}
		case 153: {
			o = o(32);
			Core c = dev(in.i());
			long ms = c.sampledMs + (c.sampling ? System.currentTimeMillis() - c.samplingSince : 0);
			return o.i(c.sampling ? 1 : 0).l(count(c, Long.MIN_VALUE, Long.MAX_VALUE)).l(ms).l(c.nonStored);
		}
		case 154: case 155: {
			o = o(id == 154 ? 8 : 12);
			int hd = in.i();
			long start = in.l();
			int numBytes = in.i();
			long granularity = in.l();
			in.bytes(36);
			Core c = dev(hd);
			if (granularity <= 0)
				throw refuse(E_PCSAMP_GRANULARITY);
			if (id == 155)
				return o.l(count(c, start, start + numBytes));
			return opened(o, lazy((int) (numBytes / granularity),
					i -> le(8).putLong(count(c, start + i * granularity, start + (i + 1) * granularity)).array()));
		}
		case 222: {
			o = o(8);
			int hd = in.i();
			long start = in.l();
			in.bytes(36);
			Core c = dev(hd);
			long g = ByteBuffer.wrap(c.pcSampConfig).order(ByteOrder.LITTLE_ENDIAN).getLong(0); // granularity set
			if (g <= 0)
				throw refuse(E_PCSAMP_GRANULARITY);
			List<byte[]> pages = new ArrayList<>();
			for (long[] r : c.pcSampRegions)
				for (long at = r[0]; at < r[0] + r[1]; at += 256 * g) // a page: 256 granules, ASID/TC/EVA/guest 0
					if (at + 256 * g > start) {
						ByteBuffer page = le(2072).putLong(at).position(24);
						for (int i = 0; i < 256; i++)
							page.putLong(count(c, at + i * g, Math.min(at + (i + 1) * g, r[0] + r[1])));
						pages.add(page.array());
					}
			return opened(o, pages);
		}

		/* ---- event streams ---- */
		case 201: {
			o = o(8);
			int h = nextHandle++;
			streams.put(h, new Stream());
			return o.i(h);
		}
		case 202: case 203: case 204: case 205: {
			o = o(4);
			int hs = in.i(), h = in.i();
			Stream st = stream(hs);
			if (id <= 203)
				dev(h);
			else
				probe(h);
			if (id == 202 || id == 204)
				st.subscribed.add(h);
			else
				st.subscribed.remove(h);
			return o;
		}
		case 206: {
			o = o(4);
			int hs = in.i();
			in.i();
			long deadline = System.currentTimeMillis() + in.i();
			Stream st = stream(hs);
			while (st.events.isEmpty()) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw refuse(E_EVENT_TIMEOUT);
				try {
					wait(left); // lets other clients in, and with them the events
				} catch (InterruptedException e) {
					throw refuse(E_EVENT_TIMEOUT);
				}
				pending = o;
			}
			o.tail = st.events.poll();
			return o;
		}
		case 207: {
			o = o(4);
			int hs = in.i();
			stream(hs);
			streams.remove(hs);
			return o;
		}

		/* ---- config ---- */
		case 208: {
			o = o(4);
			int h = in.i();
			String name = in.s(64), value = in.s(1024);
			config(h).put(name, value);
			return o;
		}
		case 209: {
			o = o(1028);
			int h = in.i();
			String name = in.s(64);
			putString(o.b, 1024, config(h).getOrDefault(name, ""));
			return o;
		}
		case 210: {
			o = o(8);
			List<byte[]> items = new ArrayList<>();
			config(in.i()).forEach((name, value) -> {
				ByteBuffer r = le(64 + 1024);
				putString(r, 64, name);
				putString(r, 1024, value);
				items.add(r.array());
			});
			return opened(o, items);
		}

		default: // unknown layout: nothing more can be read, answer "Not implemented."
			o = o(4);
			throw refuse(E_NOT_IMPLEMENTED);
		}
	}

	/** Moves the device to a run state and tells the streams subscribed to it. */
	void runTo(Core c, int state, int cause, int eventType) {
		long pc = c.reg(REG_PC); // while sampling, a PC sample each time the PC changes, counted if a region holds it
		if (c.sampling && c.pcSampRegions.stream().anyMatch(r -> pc >= r[0] && pc < r[0] + r[1]))
			c.samples.merge(pc, 1L, Long::sum);
		else if (c.sampling)
			c.nonStored++;
		c.runState = state;
		c.breakCause = cause;
		byte[] body = le(EVENT_BODY).putInt(SOURCE_DEVICE).putInt(PROBE_ID).putInt(c.chainIndex).putInt(eventType)
				.putInt(0).putLong(c.reg(REG_PC)).putInt(cause).array();
		for (Stream st : streams.values())
			if (st.subscribed.contains(c.handle))
				st.events.add(body);
		notifyAll();
	}

	/**
	 * Frames of trace view MDI (127/131: the PCs the device completed), TM (128/132: held words of the
	 * device's source) or CM (129/133: held words of source 15, the CM), as [frame number, PC or word].
	 */
	List<long[]> view(int id, Core c) {
		List<long[]> frames = new ArrayList<>();
		if (id == 127 || id == 131)
			for (int i = 0; i < c.pcs.size(); i++)
				frames.add(new long[] {i, c.pcs.get(i)});
		else {
			int source = id == 128 || id == 132 ? c.processor : 15;
			long mask = (1L << (((c.reg(REG_TCBCONTROLB) >> 26) & 3) * 2)) - 1;
			for (int i = 0; i < trace.size(); i++)
				if (((trace.get(i) >>> 4) & mask) == source) // as for 247: tag in bits 3:0, source just above
					frames.add(new long[] {traceFirst + i, trace.get(i)});
		}
		if (frames.isEmpty())
			throw refuse(E_NO_TRACE);
		return frames;
	}

	/** PC samples taken in [from, to). */
	static long count(Core c, long from, long to) {
		return c.samples.entrySet().stream().filter(e -> e.getKey() >= from && e.getKey() < to)
				.mapToLong(Map.Entry::getValue).sum();
	}

	/** The 59 ints the client's unpackMipsCpuInfo reads. */
	Out cpuInfo(Out o, Core c) {
		int[] info = new int[59];
		info[0] = 43; // interAptiv
		info[3] = 1; // MIPS32
		info[4] = (int) c.reg(0x31);
		info[5] = 32;
		info[6] = NUM_INST_TRIGGERS;
		info[7] = NUM_DATA_TRIGGERS;
		info[9] = 1; // PDtrace
		info[17] = (int) (c.reg(REG_TCBCONFIG) & 0xf);
		info[30] = 1; // PC sampling
		info[32] = c.processor;
		info[33] = c.vpe;
		info[34] = TC_COUNT;
		info[35] = 1;
		info[37] = info[38] = info[39] = info[40] = 1; // on- and off-chip trace
		info[41] = (int) (c.reg(REG_CONFIG3) >> 8) & 1;
		info[51] = 5; // EJTAG 4.0
		for (int v : info)
			o.i(v);
		return o;
	}

	/* ---- memory: one sparse byte store for the probe's target ---- */

	/** A 32-bit address sign-extended to 64 bits is the same location as the 32-bit one. */
	static long norm(long addr) {
		return (addr >> 31) == -1L ? addr & 0xffffffffL : addr;
	}

	byte[] readMemory(long addr, int length) {
		byte[] out = new byte[length];
		long base = norm(addr);
		for (int i = 0; i < length; i++) {
			byte[] page = memoryPages.get((base + i) >>> 12);
			if (page != null)
				out[i] = page[(int) ((base + i) & 0xfff)];
		}
		return out;
	}

	void writeMemory(long addr, byte[] data) {
		long base = norm(addr);
		for (int i = 0; i < data.length; i++)
			memoryPages.computeIfAbsent((base + i) >>> 12, k -> new byte[4096])[(int) ((base + i) & 0xfff)] = data[i];
	}

	/* ---- seeding from the decoder's offline files ---- */

	Core addCore(int processor, int vpe) {
		Core c = new Core(nextHandle++, chain.size(), processor, vpe);
		chain.add(c);
		devices.put(c.handle, c);
		return c;
	}

	/** .tcf: one chain device per "[section 1]" block; Core=n or Core=cm (the CM, VPE -2, core 15). */
	void loadTcf(Path file) throws IOException {
		List<Map<String, String>> blocks = new ArrayList<>();
		boolean inSection1 = false;
		for (String raw : Files.readAllLines(file)) {
			String line = raw.trim();
			if (line.startsWith("[")) {
				inSection1 = line.equalsIgnoreCase("[section 1]");
				if (inSection1)
					blocks.add(new HashMap<>());
			} else if (inSection1 && line.indexOf('=') > 0)
				blocks.get(blocks.size() - 1).put(line.substring(0, line.indexOf('=')).trim().toLowerCase(),
						line.substring(line.indexOf('=') + 1).trim());
		}
		for (Map<String, String> block : blocks) {
			boolean cm = "cm".equalsIgnoreCase(block.get("core"));
			Core c = addCore(cm ? 15 : number(block.getOrDefault("core", "0")).intValue(), cm ? -2 : 0);
			block.forEach((key, value) -> {
				Long v = number(value);
				if (v != null && TCF_REGISTERS.containsKey(key))
					c.regs.put(TCF_REGISTERS.get(key), v);
			});
			c.traceMode[TM_TCBREV] = (int) (c.reg(REG_TCBCONFIG) & 0xf);
			c.traceMode[TM_OFFCHIP] = (int) (c.reg(REG_TCBCONTROLB) >> 1) & 1;
			c.traceMode[TM_TCBSYS] = number(block.getOrDefault("tcbsys", "0")).intValue();
		}
	}

	static Long number(String v) {
		try {
			return v.toLowerCase().startsWith("0x") ? Long.parseUnsignedLong(v.substring(2), 16) : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** .rtd: 12-byte records, big-endian frame number and 64-bit trace word; frames consecutive. */
	void loadRtd(Path file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file));
		if (b.remaining() % 12 != 0)
			throw new IOException(file + ": not a run of 12-byte (64-bit word) records");
		while (b.hasRemaining()) {
			int frame = b.getInt();
			if (trace.isEmpty())
				traceFirst = frame;
			trace.add(b.getLong());
		}
	}

	/** .rtt: 8-byte records, big-endian frame number and 32-bit timestamp. */
	void loadRtt(Path file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file));
		while (b.remaining() >= 8)
			timestamps.add(new int[] {b.getInt(), b.getInt()}); // several may share a frame
	}

	/** .mem: big-endian 32-bit start address then bytes, or magic 0x010000FF, 16-byte header, bytes. */
	void loadMem(Path file) throws IOException {
		byte[] d = Files.readAllBytes(file);
		ByteBuffer b = ByteBuffer.wrap(d);
		boolean tagged = d.length >= 20 && b.getInt(0) == 0x010000FF;
		long start = tagged ? b.getLong(12) : b.getInt(0) & 0xffffffffL;
		writeMemory(start, Arrays.copyOfRange(d, tagged ? 20 : 4, d.length));
	}

	/* ---- little helpers ---- */

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] ints(int... values) {
		ByteBuffer b = le(4 * values.length);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	/** Fixed-length string field: at most len-1 UTF-8 bytes, then zeros. */
	static void putString(ByteBuffer b, int len, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		int n = Math.min(bytes.length, len - 1);
		b.put(bytes, 0, n);
		b.position(b.position() + len - n);
	}

	/** Items computed when asked for, for long lists (disassembly, PC-sample counters). */
	static List<byte[]> lazy(int size, IntFunction<byte[]> item) {
		return new AbstractList<byte[]>() {
			public byte[] get(int i) {
				return item.apply(i);
			}

			public int size() {
				return size;
			}
		};
	}
}
