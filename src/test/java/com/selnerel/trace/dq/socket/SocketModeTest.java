package com.selnerel.trace.dq.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.TargetConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.test.util.Utils;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Socket mode (J20) on the PDtrace sample: the decoder runs MipsDQer.main in a thread and listens;
 * the peer is the example client (examples/socket/SocketTraceClient) run as its own program, which
 * streams the .rtd of the directory it is given and answers memory requests from its .mem and ELF.
 */
public class SocketModeTest {

	private static final Path SAMPLE = Utils.getTestDataRoot().resolve("pdtrace24k");
	private static final Pattern PORTS = Pattern.compile("^(\\d+),(\\d+)\n");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private String[] dequer(String... args) throws Exception {
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		String[] all = new String[args.length + 3];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "nointr";
		all[args.length + 1] = "of";
		all[args.length + 2] = tmp.newFile().getPath();
		return all;
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/** The offline run without the .rtt timestamps, which the trace stream does not carry. */
	private String offline() throws Exception {
		String[] args = dequer("olpath", SAMPLE.toString(), "all", "nots");
		MipsDQer.main(args);
		return read(args[args.length - 1]);
	}

	/** Decodes in socket mode with the sample's .tcf while the example client serves peerDir. */
	private String socket(Path peerDir) throws Exception {
		String[] args = dequer("port", "0", SAMPLE.resolve("sum.tcf").toString(), "all");
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		PrintStream savedOut = System.out;
		System.setOut(new PrintStream(stdout, true));
		Thread dequer = new Thread(() -> MipsDQer.main(args));
		dequer.setDaemon(true);
		Process peer = null;
		try {
			dequer.start();
			Matcher ports = PORTS.matcher("");
			for (long end = System.currentTimeMillis() + 20000; !ports.reset(stdout.toString()).find();) {
				assertTrue("no ports printed", System.currentTimeMillis() < end && dequer.isAlive());
				Thread.sleep(20);
			}
			Path client = Paths.get(ClassLoader.getSystemResource("SocketTraceClient.class").toURI()).getParent();
			ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", client.toString(), "SocketTraceClient", peerDir.toString(), ports.group(1), "mem=" + ports.group(2));
			pb.redirectErrorStream(true);
			pb.redirectOutput(tmp.newFile());
			peer = pb.start();
			dequer.join(30000);
			assertFalse("the decoder did not finish", dequer.isAlive());
		} finally {
			System.setOut(savedOut);
			if (peer != null) {
				// The peer reads until the connection closes, which only the decoder's exit does.
				peer.destroyForcibly();
			}
		}
		return read(args[args.length - 1]);
	}

	@Test
	public void socketModeGivesTheOfflineRecords() throws Exception {
		String offline = offline();
		assertTrue(offline, offline.contains("pc    0x8000103C"));
		assertEquals(offline, socket(SAMPLE));
	}

	/** A peer that closes the trace connection without the closing 0 ends the trace there. */
	@Test
	public void peerClosingWithoutTheEndOfTraceEndsTheTrace() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			new Socket("127.0.0.1", server.getLocalPort()).close();
			TargetConfiguration target = new TargetConfiguration(SAMPLE.resolve("sum.tcf").toFile());
			assertFalse(new TraceSourceSocket(server, target.getDeviceConfiguration(0)).hasNext());
		}
	}

	/**
	 * The sample's .mem holds the code up to 0x80001037; add1 at 0x80001038 is in the ELF only. A
	 * peer without the ELF answers those fetches with nothing: memory errors from there on.
	 */
	@Test
	public void memoryThePeerDoesNotHoldTakesTheMemoryErrorPath() throws Exception {
		Path peer = tmp.newFolder("peer").toPath();
		Files.copy(SAMPLE.resolve("sum.rtd"), peer.resolve("sum.rtd"));
		Files.copy(SAMPLE.resolve("sum.mem"), peer.resolve("sum.mem"));
		String offline = offline();
		int add1 = offline.lastIndexOf('\n', offline.indexOf("pc    0x80001038")) + 1;

		String out = socket(peer);
		assertEquals(offline.substring(0, add1), out.substring(0, add1));
		assertTrue(out, out.substring(add1).startsWith("   113.42   pc    0x80001038   Code memory unavailable\n"));
	}
}
