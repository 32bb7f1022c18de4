/*
 * Runs MipsDQer.main with various argument lists and checks the console text, the failure flag and
 * the exit code it leaves. Before each test, System.out is swapped for a buffer that run returns,
 * unit-testing mode is set and file output is reset. After each test, System.out is restored.
 * JUnit makes a new instance per test, so each test gets a fresh buffer and output accumulates
 * only across runs within one test.
 */
package com.melradex.ics.traceDQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.ExitCode;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's start as MipsDQer.main runs it: help, overrides, build/version/library info, an
 * invalid argument and the no-argument clipboard path.
 */
public class MipsDQerStartTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream savedOut;

	@Before
	public void captureOutput() {
		MipsDequeEngine.isUnitTesting = true;
		ConsoleOut.setOutputToFile(null);
		savedOut = System.out;
		// Autoflush makes printed lines reach the buffer before run reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(savedOut);
	}

	private String run(String... args) {
		MipsDQer.main(args);
		// Returns all text captured since captureOutput, including that of earlier runs in the
		// same test.
		return out.toString();
	}

	@Test
	public void helpListsTheOptionsAndStops() {
		String text = run("help");
		assertTrue(text.startsWith("Lorravia Trace Dequer for MIPS Processor Cores\nBuild ID: "));
		assertTrue(text.contains("\n  -olpath <dir>"));
		// Help stops before the target configuration settings are printed.
		assertFalse(text.contains("End of Target Configuration Settings"));
	}

	@Test
	public void helpOverridesListsTheTargetConfigurationFields() {
		String text = run("-help", "overrides");
		assertTrue(text.contains("targetconfig:<name>=<value>"));
		assertTrue(text.contains("  virtualAddressMask\n"));
	}

	@Test
	public void buildAndVersionInfoComeFromTheBuild() {
		// Several options in one call: build info comes first, then help with its Build ID line.
		String text = run("buildinfo", "verinfo", "help");
		assertTrue(text.startsWith("Lorravia Trace Dequeuer Build Info:\n   Product: "));
		// The Build ID must be a date, a time and the version 1.0-SNAPSHOT, and no unexpanded
		// ${...} placeholder may remain.
		assertTrue(text.matches("(?s).*\nBuild ID: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 1\\.0-SNAPSHOT\n.*"));
		assertFalse(text.contains("${"));
	}

	@Test
	public void libinfoNamesTheLoadedDisassemblerLibrary() {
		String text = run("libinfo", "help");
		assertTrue(text.startsWith("Native Library Information:\n   Using LORRAVIA_NATIVE_LIBRARY library: "));
		assertTrue(text.contains("libDAtinyscript.so\n   Native Library Version: "));
	}

	@Test
	public void anInvalidArgumentFailsWithAnExitCode() {
		// An unknown argument after valid ones ends the run with the exception text, the failed
		// flag and exit code 1.
		String text = run("olpath", ".", "all", "bogusarg");
		assertTrue(text.startsWith("Exception: Invalid Argument: bogusarg."));
		assertTrue(MipsDQer.failed);
		assertEquals(1, ExitCode.get());
	}

	@Test
	public void noArgumentsTakeTheClipboardPath() throws Exception {
		// Which branch runs depends on whether the JVM has a display.
		if (GraphicsEnvironment.isHeadless()) {
			// Without a display the clipboard cannot be read, and the run fails on that.
			run();
			assertTrue(MipsDQer.failMessage.startsWith("HeadlessException"));
			return;
		}
		// A directory on the clipboard starts that directory's default run, whose output goes to
		// tm.txt there (the directory holds no trace, so tm.txt tells of that).
		Path dir = Files.createTempDirectory("dqclip");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(dir.toString()), null);
		run();
		// File output is reset after the run, because that run sent it to tm.txt.
		ConsoleOut.setOutputToFile(null);
		assertTrue(Files.readString(dir.resolve("tm.txt")).contains("Missing raw trace data (rtd) file in " + dir));
	}
}
