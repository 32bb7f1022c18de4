import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Example peer of the decoder's socket mode (the part a debugger front end plays).
 *
 * It streams the .rtd of an offline directory to the trace port and answers memory requests on the
 * memory port from the directory's .mem files and ELF files (PT_LOAD segments). With outbin it reads
 * the 44-byte records the decoder sends back and answers the all -1 end record with 4 bytes.
 *
 * Run the decoder first, then this (JDK 11 or later runs the source file directly):
 * <pre>
 *   java -cp &lt;decoder classpath&gt; com.melradex.ics.traceDQ.MipsDQer port 5000 &lt;dir&gt;/x.tcf all nointr
 *   java examples/socket/SocketTraceClient.java &lt;dir&gt; 5000 [mem=&lt;port&gt;] [width=&lt;bits&gt;] [host=&lt;host&gt;]
 * </pre>
 * mem defaults to the trace port + 1; width is the trace word width in bits (64, 128 for P6600,
 * 256 for I6400/I6500); host defaults to 127.0.0.1.
 *
 * Trace port: u32 0xFFFFFFFF, u32 first frame, u32 byte count, then the words, each sent as its
 * little-endian bytes; a u32 0 ends the stream. Memory port: request u64 address, u32 byte count,
 * u32 ASID (-1 = any); reply u32 n, then n bytes of memory from that address (0 = not held).
 * All u32/u64 numbers are big-endian.
 */
public class SocketTraceClient {

	/** A run of memory bytes at an address; asid -1 matches any request. */
	static class Region {
		long start;
		byte[] data;
		int offset;
		int length;
		int asid;

		Region(long start, byte[] data, int offset, int length, int asid) {
			this.start = start;
			this.data = data;
			this.offset = offset;
			this.length = length;
			this.asid = asid;
		}
	}

	static final List<Region> regions = new ArrayList<Region>();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: SocketTraceClient <olpath> <tracePort> [mem=<port>] [width=<bits>] [host=<host>]");
			System.exit(2);
		}
		Path dir = Paths.get(args[0]);
		int tracePort = Integer.parseInt(args[1]);
		int memPort = tracePort + 1;
		int width = 64;
		String host = "127.0.0.1";
		for (int i = 2; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			if (kv[0].equals("mem")) memPort = Integer.parseInt(kv[1]);
			else if (kv[0].equals("width")) width = Integer.parseInt(kv[1]);
			else if (kv[0].equals("host")) host = kv[1];
		}

		List<Path> files;
		try (Stream<Path> s = Files.walk(dir)) {
			files = s.filter(Files::isRegularFile).filter(p -> !p.getFileName().toString().startsWith("."))
					.sorted().collect(Collectors.toList());
		}
		Path rtd = null;
		for (Path p : files) {
			String name = p.getFileName().toString();
			if (name.endsWith(".rtd")) rtd = p;
			else if (name.endsWith(".mem")) loadMem(Files.readAllBytes(p));
			else if (isElf(p)) loadElf(Files.readAllBytes(p));
		}
		if (rtd == null) {
			System.err.println("No .rtd file in " + dir);
			System.exit(2);
		}

		Socket trace = new Socket(host, tracePort);
		Socket memory = new Socket(host, memPort);
		Thread memServer = new Thread(() -> serveMemory(memory));
		memServer.setDaemon(true);
		memServer.start();

		// Sent from its own thread: with outbin the decoder writes records back while it reads.
		byte[] rtdBytes = Files.readAllBytes(rtd);
		int wordBytes = width / 8;
		Thread sender = new Thread(() -> {
			try {
				sendTrace(trace, rtdBytes, wordBytes);
			} catch (IOException e) {
				System.err.println("Trace stream: " + e.getMessage());
			}
		});
		sender.start();
		long records = readResults(trace);
		memory.close();
		System.err.println("Sent " + rtdBytes.length / (4 + wordBytes) + " trace words; received " + records
				+ " binary records.");
	}

	/** Sends the .rtd records (u32 BE frame + data) as chunks of consecutive frames. */
	static void sendTrace(Socket socket, byte[] rtd, int wordBytes) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		int recordSize = 4 + wordBytes;
		int count = rtd.length / recordSize;
		ByteBuffer bb = ByteBuffer.wrap(rtd);
		int i = 0;
		while (i < count) {
			long first = bb.getInt(i * recordSize) & 0xFFFFFFFFL;
			int n = 1;
			while (i + n < count && n < 1024 && (bb.getInt((i + n) * recordSize) & 0xFFFFFFFFL) == first + n) {
				n++;
			}
			out.writeInt(0xFFFFFFFF);
			out.writeInt((int) first);
			out.writeInt(n * wordBytes);
			for (int k = 0; k < n; k++) {
				int at = (i + k) * recordSize + 4;
				// The .rtd holds the word big-endian; the socket takes it little-endian.
				for (int b = wordBytes - 1; b >= 0; b--) {
					out.write(rtd[at + b]);
				}
			}
			i += n;
		}
		out.writeInt(0);
		out.flush();
	}

	/** Reads the binary records sent back with outbin until the decoder closes the connection. */
	static long readResults(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		byte[] record = new byte[44];
		long records = 0;
		try {
			while (true) {
				in.readFully(record);
				boolean end = true;
				for (byte b : record) {
					end &= (b == (byte) 0xFF);
				}
				if (end) {
					socket.getOutputStream().write(new byte[4]);
					socket.getOutputStream().flush();
				} else {
					records++;
				}
			}
		} catch (EOFException | java.net.SocketException e) {
			// The decoder has finished.
		}
		socket.close();
		return records;
	}

	static void serveMemory(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true) {
				long address = in.readLong();
				int count = in.readInt();
				int asid = in.readInt();
				Region r = find(address, asid);
				if (r == null) {
					out.writeInt(0);
				} else {
					int from = (int) (address - r.start);
					int n = Math.min(count, r.length - from);
					out.writeInt(n);
					out.write(r.data, r.offset + from, n);
				}
				out.flush();
			}
		} catch (IOException e) {
			// The decoder has closed the connection.
		}
	}

	static Region find(long address, int asid) {
		for (Region r : regions) {
			if (address >= r.start && address < r.start + r.length && (asid == -1 || r.asid == -1 || r.asid == asid)) {
				return r;
			}
		}
		return null;
	}

	/** .mem: u32 BE start address then the bytes, or 0x010000FF, u16 core, guest, pom, asid, u64 address, bytes. */
	static void loadMem(byte[] mem) {
		ByteBuffer bb = ByteBuffer.wrap(mem);
		long first = bb.getInt(0) & 0xFFFFFFFFL;
		if (first != 0x010000FFL) {
			regions.add(new Region(first, mem, 4, mem.length - 4, -1));
		} else {
			int asid = bb.getShort(10) & 0xFFFF;
			regions.add(new Region(bb.getLong(12), mem, 20, mem.length - 20, asid));
		}
	}

	static boolean isElf(Path p) throws IOException {
		byte[] magic = new byte[4];
		try (java.io.InputStream in = Files.newInputStream(p)) {
			return in.read(magic) == 4 && magic[0] == 0x7F && magic[1] == 'E' && magic[2] == 'L' && magic[3] == 'F';
		}
	}

	/** Adds the file bytes of each PT_LOAD segment at its virtual address. */
	static void loadElf(byte[] elf) {
		ByteBuffer bb = ByteBuffer.wrap(elf);
		bb.order(elf[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		boolean is64 = elf[4] == 2;
		long phoff = is64 ? bb.getLong(0x20) : bb.getInt(0x1C) & 0xFFFFFFFFL;
		int phentsize = bb.getShort(is64 ? 0x36 : 0x2A) & 0xFFFF;
		int phnum = bb.getShort(is64 ? 0x38 : 0x2C) & 0xFFFF;
		for (int i = 0; i < phnum; i++) {
			int ph = (int) phoff + i * phentsize;
			if (bb.getInt(ph) != 1) continue; // PT_LOAD
			long offset = is64 ? bb.getLong(ph + 0x08) : bb.getInt(ph + 0x04) & 0xFFFFFFFFL;
			long vaddr = is64 ? bb.getLong(ph + 0x10) : bb.getInt(ph + 0x08) & 0xFFFFFFFFL;
			long filesz = is64 ? bb.getLong(ph + 0x20) : bb.getInt(ph + 0x10) & 0xFFFFFFFFL;
			if (filesz > 0) {
				regions.add(new Region(vaddr, elf, (int) offset, (int) filesz, -1));
			}
		}
	}
}
