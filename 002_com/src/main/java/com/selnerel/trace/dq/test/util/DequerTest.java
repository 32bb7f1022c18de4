package com.selnerel.trace.dq.test.util;

import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.melradex.ics.traceDQ.MipsDQer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs one dequer test against a reference file and throws DequerTestException on any mismatch.
 * All state is held in static fields, so calls to doTest must run one at a time.
 */
public class DequerTest {
	private final static String REF_EXT = ".ref";
	private final static String ERR_EXT = ".err";
	
	private static File testOutputFile = null;
	//The specified input directory.
	private static String testDataDir;
	//The test ID.
	private static String testName; 
	//The dequer command line parameters.
	private static String[] dqArgs;
	//Used to generate the final result or error message to be thrown as an exception at test end.
	static StringBuilder testOutputMessage;
	//The name of the file that contains the expected output.
	private static String referenceFileName;
	//The file name for saved copy of the error output if the test fails.
	private static String errorOuputFileName;

	/**
	 * Runs the dequer with args and compares its output file with <dataPath>/<rtd>.<tName>.ref. If
	 * no reference exists yet, the output becomes the reference and the test passes. Every failure
	 * path ends in failTest, which always throws.
	 */
	public static void doTest(
		String dataPath, 
		String rtdName, 
		String tName,
		String args) 
	throws IOException, DequerTestException {
		
		MipsDequeEngine.isUnitTesting = true;
		testOutputFile = Utils.createOutputFile();

		
		testName = tName;
		testOutputMessage = new StringBuilder();
		errorOuputFileName = null;
		testDataDir = dataPath;
		//Validate the specified test data dir
		//TODO: Set testDataDir = Paths.get(testDataDir).toString(); to get the native path separator.
		if (!Files.isDirectory(Paths.get(testDataDir))) {
			// Walks up from the parent to report the deepest missing ancestor, since failTest
			// throws on the first one found.
			java.nio.file.Path dir = Paths.get(testDataDir).getParent();
			while (dir != null) {
				if (!Files.exists(dir)) {
					DequerTest.failTest("Specified data directory does not exit: " + dir);
				}

				dir = dir.getParent();
			}
			DequerTest.failTest("Specified data directory does not exit: " + testDataDir);
		}

		//Define the output and reference file names.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		//Try to derive the rtd file name if a null value passed.
		String dataSetName = rtdName;
		if (dataSetName == null){
			dataSetName = getRTDFileName();
		}
		if (dataSetName == null) {
			dataSetName = "";
		} else {
			dataSetName += ".";
		}
		// With rtd "board" and test "t1" this gives <dir>/board.t1.err. Without an rtd name it
		// gives <dir>/t1.err.
		errorOuputFileName = getTestDataDir() + File.separator + dataSetName + testName + ERR_EXT;
		referenceFileName = getTestDataDir() + File.separator + dataSetName + testName + REF_EXT;
		
		//If regeneration is requested, remove the old reference file
		//for a new test run.
		String regen = System.getProperty("DQ_TEST_REGEN");
		if (regen != null && regen.contentEquals("TRUE")) {
			// With regeneration on, the test is rerun only if the last run failed or no reference
			// exists. A missing reference is tolerated by the delete.
			if (Files.exists(Paths.get(errorOuputFileName)) || !Files.exists(Paths.get(referenceFileName))) {
				try {
					Files.delete(Paths.get(referenceFileName));
				} catch (NoSuchFileException e) {}
			} else {
				// When regenerating, a reference with no error file is kept as is, and the dequer
				// is not run.
				return; //If the reference file is still present, we don't want to do anything else.
			}
		}
		// Runs after the regeneration check, because that check reads whether this error file
		// exists.
		try {
			Files.delete(Paths.get(errorOuputFileName));
		} catch (NoSuchFileException e) {}

		//Set the output message for the start of a test run.
		testOutputMessage.append("\n");
		File refFile = new File(referenceFileName);
		if (!refFile.exists()) {
			testOutputMessage.append("Creating test output for: ");
		} else {
			testOutputMessage.append("Test Directory:  ");
		}
		testOutputMessage.append(getTestDataDir());
		testOutputMessage.append("\n");
		testOutputMessage.append("Test ID: ");
		testOutputMessage.append(testName);
		testOutputMessage.append("\n");
		testOutputMessage.append("Operation run at:");
		testOutputMessage.append(dateFormat.format(date));
		testOutputMessage.append("\n");

		//Ensure we have the dequer command line parameters.
		dqArgs = args.split("\\s");
		testOutputMessage.append("Test Command Line: ");
		testOutputMessage.append(args);
		testOutputMessage.append("\n");
		testOutputMessage.append("\n");

		// Clears singleton state so memory sources and caches from an earlier test in the same JVM
		// do not affect this run.
		MemoryManager.getInstance().deleteAllMemorySources();
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		
		MipsDQer.main(dqParameters());
		
		// The dequer reports failure through this static flag rather than by throwing.
		if (MipsDQer.failed) {
			failTest(MipsDQer.failMessage);
		}
		
		//Now we just compare the expected result to what we have in the output file.
		if (!refFile.exists()) {
			//Since we don't have a real test, we simply save the current contents
			//of the output file as the expected output for future tests.
			Files.copy(Paths.get(getTestOutputFilePath()), Paths.get(referenceFileName));
		} else {
			// Reached only when the reference already existed before this run.
			compareToExpectedOutput();
		}
	}
	
	//Originally the RTD file was specified when running the test.  This
	//is a LorraVia convention, we can't really depend on it.  However,
	//in cases where one is defined, we can try to be helpful to the user.
	private static String getRTDFileName() {
		File dir = new File(getTestDataDir());
		File[] files = dir.listFiles(new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        return name.toLowerCase().endsWith(".rtd");

		    }
		});
		// A name is derived only when exactly one .rtd file is present. Null is returned for an
		// unreadable directory, for none, or for several.
		if (files == null || files.length != 1){
			return null;
		}

		//Get just the file name and strip off the extension.
		Path p = Paths.get(files[0].toString());
		if (p != null) {
			Path f = p.getFileName();
			if (f != null) {
				String filename = f.toString();
				// Strips the four-character ".rtd" suffix, whatever its case: "Board.RTD" gives
				// "Board".
				return filename.substring(0, filename.length() - 4);
			}
		}
		
		return null;
	}

	public File getTestOutputFile() {
		return testOutputFile;
	}

	public static String getTestOutputFilePath() {
		return testOutputFile.getAbsolutePath();
	}

	public static void setTestOutputFile(File outputFile) {
		testOutputFile = outputFile;
	}

	public static String getTestDataDir() {
		return testDataDir;
	}

	public static void setTestDataDir(String dataDir) {
		testDataDir = dataDir;
	}
	
    /**
     * Fixed options are appended after the caller's arguments. For "-x foo" the result is ["-x",
     * "foo", "-nointr", "-olpath", <dataDir>, "-of", <outputFile>].
     */
    public static String[] dqParameters() {
        String[] adds = {
                "-nointr", "-olpath", getTestDataDir(), "-of", getTestOutputFilePath()
        };

        return concat(dqArgs, adds);    	
    }
    
    static String[] concat(String[] A, String[] B) {
    	int aLen = A.length;
    	int bLen = B.length;
    	String[] C = new String[aLen+bLen];
    	System.arraycopy(A, 0, C, 0, aLen);
    	System.arraycopy(B, 0, C, aLen, bLen);
    	return C;
    }
	
	/**
	 * Gets the most recent information about result or error message.
	 * Note that the object will only contain valid information during
	 * the test run.
	 * @return The current result or error message.
	 */
	public String getErrorMessage() {
		return testOutputMessage.toString();
	}
	
	 
	/**
	 * Fails the test and notifies the caller by throwing an 
	 * exception. The accumulated error message can be accessed
	 * later to be displayed to the user by the caller. The test
	 * output file will be deleted on exit and an error output file
	 * will be created that has the captured output that caused the
	 * test to fail.
	 * 
	 * @param error
	 *  	    The error message.
	 */
	public static void failTest(String error) throws DequerTestException {
		//Add the optional error message if one was specified.
		if (error != null && !error.isEmpty()) {
			// An empty or null error adds nothing. Callers that have already appended their own
			// details pass "".
			testOutputMessage.append("Error Info: ");
			testOutputMessage.append(error);
			//Make sure the error is correctly terminated for subsequent
			//errors to be added.
			if (!error.endsWith("\n")) {
				testOutputMessage.append("\n");
			}
		}
		try {
			// Saves the failing output next to the reference as the .err file. That file also
			// marks the test for rerun when regenerating.
			if (errorOuputFileName != null) {
				Files.copy(Paths.get(getTestOutputFilePath()), Paths.get(errorOuputFileName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			//Delete the test output file.
			testOutputFile.deleteOnExit();
		}
		
		throw new DequerTestException(testOutputMessage.toString());
	}
	 
	
	private static boolean linesEqual(String expected, String actual) {
		boolean skipErrors = false;
		//TODO: Need to come up with a better way of handling this.
		String expectedLine = expected;
		String actualLine = actual;

		//The ra register may be reported as c0_config1 instead of $16,1 in the actual output.
		if (expectedLine.contains("ra,$16,1") && actualLine.contains("c0_config1")) {
			actualLine = actualLine.replace("c0_config1", "$16,1");			
		}

		if (skipErrors) {
			boolean result = expectedLine.replaceAll("\\s+","").replaceAll("0x", "").contentEquals(
					actualLine.replaceAll("\\s+","").replaceAll("0x", ""));
			if (result) return result;
		}

		if (skipErrors && actualLine.contains("Partial instruction found")) {
			return true;
		}
		return expectedLine.contentEquals(actualLine);		
	}


	private static void compareToExpectedOutput() throws DequerTestException {
		BufferedReader brActual = null;
		BufferedReader brExpected = null;
		//Get the actual output recorded during the test run.
		File actualResultFile = new File(getTestOutputFilePath());
		//Get the expected results from the reference file.
		File expectedResultFile = new File(referenceFileName);
		if (!expectedResultFile.exists()) {
			testOutputMessage.append("Specified results file doesn't exist: " + referenceFileName);
			throw new DequerTestException(testOutputMessage.toString());
		}
				
		try {
			brActual = new BufferedReader(new FileReader(actualResultFile));
			brExpected = new BufferedReader(new FileReader(expectedResultFile));
			 // Read the lines from both files.
			int line = 0;
			String expectedLine;
			// The reference sets the number of lines to compare. Lines are matched by position,
			// starting from 1.
			while ((expectedLine = brExpected.readLine()) != null) {
				String actualLine = brActual.readLine();

				if (actualLine == null) {
					testOutputMessage.append("Too few lines in the test output, expected these additional lines:\n");
					while (expectedLine != null) {
						testOutputMessage.append("==>");
						testOutputMessage.append(expectedLine);
						testOutputMessage.append("<==\n");
						expectedLine = brExpected.readLine();
					}
					failTest("");
				}
				line++;
				if (expectedLine != null && !linesEqual(expectedLine, actualLine)) {
					testOutputMessage.append("Unexpected output at line ");
					testOutputMessage.append(line);
					testOutputMessage.append("\n");
					testOutputMessage.append("Expected: ==>");
					testOutputMessage.append(expectedLine);
					testOutputMessage.append("<==\n");
					testOutputMessage.append("     Got: ==>");
					testOutputMessage.append(actualLine);
					testOutputMessage.append("<==\n");
					// Builds a caret line under the mismatch. '~' pads the shorter line, so every
					// position past its end is marked. For example, "abc" vs "abd" gives "  ^".
					int len = Math.max(expectedLine.length(), actualLine.length());
					testOutputMessage.append("    Diff: ==>");
					for(int i = 0; i < len; i++) {
						char expectedChar = i < expectedLine.length() ? expectedLine.charAt(i) : '~';
						char actualChar = i < actualLine.length() ? actualLine.charAt(i) : '~';
						testOutputMessage.append(expectedChar == actualChar ? " " : "^");
					}
					testOutputMessage.append("<==\n");
					
					failTest("");
				}
			}
			
			String actualLine = brActual.readLine();
			while (actualLine != null && actualLine.trim().isEmpty()) {
				actualLine = brActual.readLine();
			}
			// Handle extra lines in the actual output; trailing blank lines are ignored.
			boolean extraLines = actualLine != null && !actualLine.trim().isEmpty();
			if (extraLines) {
				testOutputMessage.append("Extra lines occurred in the test output:\n");
				while (actualLine != null) {
					testOutputMessage.append("     Got: ==>");
					testOutputMessage.append(actualLine);
					testOutputMessage.append("<==\n");
					actualLine = brActual.readLine();
				}
				failTest("");
			}
			
		} catch (IOException e) {
			testOutputMessage.append(e.getMessage());
			failTest("");
		} finally {
			try {
				//Close both files.
				if (brActual != null) {
					brActual.close();
				}
				if (brExpected != null) {
					brExpected.close();
				}
			} catch (IOException e) {
				testOutputMessage.append(e.getMessage());
				failTest("");
			}	
		}
		// Reached only on a pass. The output file is kept until the JVM exits.
		testOutputFile.deleteOnExit();
	}

}
