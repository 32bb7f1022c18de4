package com.selnerel.trace.dq.pdtrace.cm35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CM 3.5 trace data (CM trace detail off) cut into messages by their type tag: a TF1 request, a
 * TF3 response, a TF2 request with address 0x1000 and a TF4, then zeros.
 */
public class CM35TFFactoryTest {

	private static final BigInteger DATA = new BigInteger("100000200c19c886a8255", 16);
	private int savedMultiplier;
	private String savedFormatter;

	@Before
	public void setUp() throws Exception {
		DeviceConfiguration d = new DeviceConfiguration(true);
		d.hasCmTrace = false;
		CM35_TF1.configure(d);
		CM35_TF2.configure(d);
		CM35_TF3.configure(d);
		CM35_TF4.configure(d);
		CM35_TF5.configure(d);
		CM35_TF6.configure(d);
		savedMultiplier = MipsDequeEngine.frameMultiplier;
		savedFormatter = MipsDequeEngine.frameFormatter;
		MipsDequeEngine.frameMultiplier = 100;
		MipsDequeEngine.frameFormatter = "%9.2f";
		CmdLineArgs.parseArgs(new String[] { "tm" }, true);
	}

	@After
	public void tearDown() {
		MipsDequeEngine.frameMultiplier = savedMultiplier;
		MipsDequeEngine.frameFormatter = savedFormatter;
	}

	/** The message at bit of DATA, checked for type, length and tm output; frame 1000 + bit. */
	private static void check(int bit, Class<?> type, int bits, String tm) {
		Cm35TfMessage m = CM35TFFactory.createTfMsg(1000 + bit, DATA, bit, 243);
		assertSame(type, m.getClass());
		assertEquals(bits, m.msgBitCount);
		assertEquals(tm, m.getTmOutput());
	}

	@Test
	public void messagesAreCutByTypeTagAndSplitIntoTheirFields() {
		check(0, CM35_TF1.class, 14, "    10.00 CM35_TF1 src=0x2 cos=0x1 cmd=0x9 targ=0x0");
		check(14, CM35_TF3.class, 18, "    10.14 CM35_TF3 src=0x2 cos=0x1 resp=0x3 intv=0x1 scf=0x0 scc=0x1");
		check(32, CM35_TF2.class, 45, "    10.32 CM35_TF2 src=0x3 cos=0x2 cmd=0x1 targ=0x6 addr=0x1000");
		check(77, CM35_TF4.class, 4, "    10.77 CM35_TF4");
		// all zeros: the tag is not complete
		assertNull(CM35TFFactory.createTfMsg(1081, DATA, 81, 243));
		// a TF1 needs 14 bits; 13 are left
		assertNull(CM35TFFactory.createTfMsg(0, DATA.shiftLeft(230), 230, 243));
	}
}
