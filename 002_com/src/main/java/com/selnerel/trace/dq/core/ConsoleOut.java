/*
 * Sends program text either to standard output or to a file, and builds the help and
 * build-information text. setOutputToFile sets the shared static outputFilePrintStream, and print
 * and println write to it whenever it is non-null, otherwise to System.out. The help and version
 * text is read line by line from resources found next to this class (verinfo.txt,
 * command-line-help.txt) and appended to a caller-supplied StringBuilder before being printed.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.IPrintTmFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsoleOut{

	private final static String REVISION = "Revision: ";
	private final static String LAST_CHANGED_DATE = "Last Changed Date: ";

	public static boolean outputToFile = false;
	public static PrintStream outputFilePrintStream = null;

	/**
	 * Creates a print stream for output to the specified file.
	 * @param path file path.
	 */
	public static void setOutputToFile( String path ) {
		// Any previous stream is closed first, so passing null stops file output and returns
		// printing to standard output.
		if( outputFilePrintStream != null ) {
			outputFilePrintStream.close();
		}
		if( path == null ) {
			outputToFile = false;
			outputFilePrintStream = null;
		}
		else {
			outputToFile = true;
			try {
				// The true argument turns on autoflush, so output written with println reaches the
				// file at once.
				outputFilePrintStream = new PrintStream( new FileOutputStream(new File(path)), true );
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, the message goes to stderr and output falls back
				// to standard output.
				System.err.println(e.getMessage());
				outputToFile = false;
				outputFilePrintStream = null;
			}
		}
	}

	public static void println(String s){
		// The choice depends on whether the stream exists, not on the outputToFile flag.
		if( outputFilePrintStream != null ) {
			outputFilePrintStream.println(s);
		}
		else
			System.out.println(s);
	}

	/**
	 ** Print out a string unless it is empty or null. 
	 ** @param s string to print*/
	public static void print(String s){
		print(s,false);
	}
	
	/**
	 ** Print out a string unless it is empty or null.
	 ** @param s string to print
	 ** @param forceOutput currently ignored.
	 */
	public static void print(String s,boolean forceOutput){
		if(s != null && !s.isEmpty()){
			if( outputFilePrintStream != null )
				outputFilePrintStream.print(s);
			else
				System.out.print(s);
		}
	}

	public static void printBuildInfo(){
		StringBuilder sb=new StringBuilder();
		generateBuildInfoText(sb, false);
		println(sb.toString());
	}

	public static void printVerInfo(){
		StringBuilder sb=new StringBuilder();
		generateBuildInfoText(sb, true);
		println(sb.toString());
	}

	public static void printHelp(){
		StringBuilder sb=new StringBuilder();
		sb.append("Lorravia Trace Dequer for MIPS Processor Cores\n");
		generateBuildInfoText(sb, true);
		generateHelpText(sb);
		println(sb.toString());
	}

	/**
	 * When version is false, every resource line is copied under a heading and indented three
	 * spaces. When version is true, only the values after the "Last Changed Date: " and "Revision:
	 * " prefixes are kept and written as one "Build ID: <date> <revision>" line.
	 */
	public static void generateBuildInfoText(StringBuilder sb,boolean version){
		if(!version)
			sb.append("Lorravia Trace Dequeuer Build Info:\n");
		InputStream is=null;
		try{
			is=ConsoleOut.class.getResourceAsStream("verinfo.txt");
			if(is==null){
				// A missing resource leaves this placeholder with no trailing newline and skips
				// all reading.
				sb.append("   <build information metadata not found>");
				return;
			}
			BufferedReader lis=new BufferedReader(new InputStreamReader(is));
			String line=null;
			String buildTime="";
			String buildRevision="";
			do{
				line=lis.readLine();
				if(line!=null){
					if(!version){
						sb.append("   ");
						sb.append(line);
						sb.append("\n");
					}
					else{
						if(line.startsWith(LAST_CHANGED_DATE)){
							// If the resource has several matching lines, the last one wins.
							buildTime=line.substring(LAST_CHANGED_DATE.length());
						}
						if(line.startsWith(REVISION)){
							buildRevision=line.substring(REVISION.length());
						}
					}
				}
			}while(line!=null);
			if(version){
				sb.append("Build ID: ");
				sb.append(buildTime);
				sb.append(" ");
				sb.append(buildRevision);
				sb.append("\n");
			}
			lis.close();
			is.close();
		}catch(IOException e){
			// build info text could not be read; ignore
		}
	}

	public static void generateHelpText(StringBuilder sb){
		InputStream is=null;
		try{
			is=ConsoleOut.class.getResourceAsStream("command-line-help.txt");
			BufferedReader lis=new BufferedReader(new InputStreamReader(is));
			boolean go=true;
			while(go){
				String line=lis.readLine();
				if(line!=null){
					sb.append(line);
					sb.append("\n");
				}
				else go=false;
			}
			lis.close();
			is.close();
		}catch(IOException e){
			// help text could not be read; ignore
		}
	}

	static void printOutTmFormat(IPrintTmFormat tfm) {
		String s = null;
		s = tfm.getTmOutput();
		// Empty formatter output is skipped so no blank line is printed.
		if (!s.isEmpty()) {
			println(s);
		}
	}

}
