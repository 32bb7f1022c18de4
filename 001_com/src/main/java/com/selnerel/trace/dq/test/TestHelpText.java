/*
 * Checks that every option returned by CmdLineArgs.getDocumentedOptions appears in the text that
 * ConsoleOut.generateHelpText produces, and fails once, listing all missing options together.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.test.util.DequerOutput;

import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class TestHelpText extends DequerOutput {

	@Test
	public void testHelpText() throws Exception {
		// @formatter:off
		Set<String> options = CmdLineArgs.getDocumentedOptions();
		StringBuilder sb = new StringBuilder();
		StringBuilder errors = new StringBuilder();
		ConsoleOut.generateHelpText(sb);
		String[] lines = sb.toString().split("\n");
		for (String option : options)
		{
			boolean documented = false;
			for (int i = 0; i < lines.length && !documented; i++) {
				String line = lines[i].trim();
				// This is a prefix match on the trimmed line: option fr is satisfied by a line
				// such as "-fr 0..200", and also by any longer option that starts with -fr.
				if (line.startsWith("-" + option)) {
					documented = true;
				}
			}
			if (!documented) {
				errors.append("Undocumented option: ");
				errors.append(option);
				errors.append("\n");
			}
		}
		
		if (errors.length() > 0) {
			Assert.fail(errors.toString());
		}
		// @formatter:on
	}
}
