/*
 * Routes all text output through shared static state: once setOutputToFile opens a stream, println
 * and print write to it, and otherwise they write to standard output unless
 * MipsDequeEngine.doNotGenerateText suppresses console text. Help and build info text are read
 * from classpath resources into a StringBuilder and then printed the same way.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.IPrintTmFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsoleOut {
	// line prefix of the revision entry in the build metadata
	private static final String REVISION = "Revision: ";
	// line prefix of the date entry in the build metadata
	private static final String LAST_CHANGED_DATE = "Last Changed Date: ";

	/**
	 * Set together with the stream, but println and print choose their target only by whether
	 * outputFilePrintStream is null.
	 */
	public static boolean outputToFile = false;
	public static PrintStream outputFilePrintStream = null;
	
	public static void setOutputToFile(String outputPath) {
		
		// The previous stream is closed first, so repeated calls never leave an earlier file open;
		// a null path returns output to the console.
		if(outputFilePrintStream != null) {
			outputFilePrintStream.close();
		}
		if(outputPath == null) {
			outputToFile = false;
			outputFilePrintStream = null;
		}
		else {
			outputToFile = true;
			
			try {
				outputFilePrintStream = new PrintStream(new File(outputPath));
			} catch (FileNotFoundException e) {
				// When the file cannot be created, the error goes to stderr and output falls back
				// to the console.
				System.err.println(e.getMessage());
				outputToFile = false;
				outputFilePrintStream = null;
			}

			
		}
	}
	
	public static void println(String text) {
		if(outputFilePrintStream != null) {
			outputFilePrintStream.println(text);
		}
		else if (!MipsDequeEngine.doNotGenerateText) {
			System.out.println(text);
		}
	}
	
	public static void print(String text) {
		print(text, false);
	}
	
	public static void print(String text, boolean forceOutput) {
		
		// Null or empty text prints nothing, even when forceOutput is set.
		if(text == null || text.isEmpty()) {
			return;
		}
		else if(outputFilePrintStream != null) {
			outputFilePrintStream.print(text);
		}
		else if (forceOutput || !MipsDequeEngine.doNotGenerateText) {
			System.out.print(text);
		}
		
	}

	public static void printBuildInfo() {
		StringBuilder sb = new StringBuilder();
		
		generateBuildInfoText(sb, false);
		println(sb.toString());
	}

	public static void printHelp() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Lorravia Trace Dequer for MIPS Processor Cores\n");
		generateBuildInfoText(sb, true);
		generateHelpText(sb);
		println(sb.toString());
	}

    /**
     * Reads the build metadata resource and appends either its full contents
     * or, when version is set, a single build id line to the builder.
     */
	public static void generateBuildInfoText(StringBuilder sb, boolean version) {

    	/* Get the build metadata file */		
    	if(!version)
    		sb.append("Lorravia Trace Dequeuer Build Info:\n");
    	
    	InputStream is = null;
		try {
			is = ConsoleOut.class.getResourceAsStream("verinfo.txt");
	    	// A missing resource leaves only a placeholder line in the builder.
	    	if (is == null) {
	    		sb.append("   <build information metadata not found>");
		    	return;
	    	}
    	
	    	BufferedReader lis = new BufferedReader(new InputStreamReader(is));
	    	
	    	// Iterate through the output and display the metadata
	    	String line = null;
	    	String buildTime = "";
	    	String buildRevision = "";
	    	
	    	do {
	    		line = lis.readLine();
	    		
	    		if(line != null) {
	    			// Full mode copies every line, indented by three spaces; version mode keeps
	    			// only the values after the date and revision prefixes, and the last match of
	    			// each wins.
	    			if(!version) {
			    		sb.append("   ");
			    		sb.append(line);
			    		sb.append("\n");
	    			}
	    			else {
	    				if(line.startsWith(LAST_CHANGED_DATE)) {
	    					buildTime = line.substring(LAST_CHANGED_DATE.length());
	    				}
	    				if(line.startsWith(REVISION)) {
	    					buildRevision = line.substring(REVISION.length());
	    				}
	    			}
		    	}
		    } while(line != null);
	    	
	    	// If neither prefix was found, the line still reads "Build ID: " followed by a single
	    	// space.
	    	if(version) {
	    		sb.append("Build ID: ");
	    		sb.append(buildTime);
	    		sb.append(" ");
	    		sb.append(buildRevision);
	    		sb.append("\n");
	    	}
	    	
	    	lis.close();
			is.close();
    		
		} catch (IOException e) { }
		
	}
	
    /**
     * Appends the command line help text resource to the builder.
     */
	public static void generateHelpText(StringBuilder sb) {
		InputStream is = null;
		try {
			is = ConsoleOut.class.getResourceAsStream("command-line-help.txt");
			BufferedReader lis = new BufferedReader(new InputStreamReader(is));
		    	
			// Iterate through the help text
			String line = null;
			boolean go = true;
			while (go) {
				line = lis.readLine();
				if (line != null) {
					sb.append(line);
					sb.append("\n");
				} else {
					go = false;
			    }
			}

			lis.close();
			is.close();
		} catch(IOException e) { }
	}
	
	static void printOutTmFormat(IPrintTmFormat tfm) {
		String s = null;

		s = tfm.getTmOutput();
		// Empty formatted output is skipped so that no blank line is printed.
		if (s.isEmpty() == false) {
			println(s);
		}
	}
}
