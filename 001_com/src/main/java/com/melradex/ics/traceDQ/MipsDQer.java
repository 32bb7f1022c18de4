/*
 * Command-line entry point that either prints build or help information and returns, or parses the
 * arguments, builds a deque engine from them and runs it, recording any exception in the static
 * failure fields instead of rethrowing it.
 */
package com.melradex.ics.traceDQ;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DequerFactory;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.model.IMipsDequeEngine;

public class MipsDQer {

	/**
	 * Reset before parsing and set on any exception, so they describe the latest run that passed
	 * the info checks.
	 */
	public static boolean failed = false;
	public static String failMessage;

	public static void main(String[] args) {
		try {
			boolean returnNow = false;
			// Handle Console request for build info
			if (CmdLineArgs.requestingBuildInfo(args)) {
				ConsoleOut.printBuildInfo();
				returnNow = true;
			}
			// Handle Console request for help info
			if (CmdLineArgs.requestingHelp(args)) {
				ConsoleOut.printHelp();
				if (CmdLineArgs.requestingMoreHelp(new String[] { "overrides",
						"ovr" }, args))
					ConsoleOut.print(new DeviceConfiguration(true).toString());
				returnNow = true;
			}
			// Both info requests are handled before returning, so build info and help can print
			// together.
			if (returnNow)
				return;

			failed = false;
			CmdLineArgs.parseArgs(args, true);

			IMipsDequeEngine dqr = DequerFactory.makeDequer(args);

			dqr.deque();

		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg != null) {
				ConsoleOut.println(e.getMessage());
				e.printStackTrace();
			} else {
				// Without a message, only the stack trace is printed, and to standard output.
				e.printStackTrace(System.out);
			}
			failed = true;
			failMessage = e.getMessage();
		}

	}
}
