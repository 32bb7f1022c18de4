/*
 * Runs a command-line dequeue job in steps. main clears the shared static result state, handles
 * info requests, uses a directory path from the clipboard when no arguments are given, and stops
 * on help. Otherwise it parses the arguments, gets an engine from the factory, runs it and maps
 * failure onto the process exit code. get does the same reset and parse but returns the engine
 * without running it. A nonzero exit code ends the JVM unless unit testing is flagged.
 */
package com.melradex.ics.traceDQ;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DequerFactory;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.ExitCode;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.datiny.DaTinyScript;
import com.selnerel.trace.dq.model.IMipsDequeEngine;
import com.selnerel.trace.dq.util.NativeLibUtils;

import java.nio.file.Paths;

public class MipsDQer 
{
    /**
     * Set by the catch blocks here; after deque() it turns a still-zero exit code into
     * DQR_FAILURE.
     */
    public static boolean failed = false;
    public static Long failedFrame = 0L;
	public static boolean wrapDetected = false;
	public static boolean dsbDetected = false;
	public static boolean overflowDetected = false;
    public static String failMessage;
    public static long lastDqdWord = 0L;
    
    public static void main(String[] args)
    {
        try
    	{        
    	    // The exit code and flags are static, so every call clears them to keep one run in the
    	    // same JVM from inheriting another's results.
    	    ExitCode.set(ExitCode.CODE.SUCCESS);
            failedFrame = 0L;
        	wrapDetected = false;
        	dsbDetected = false;
        	overflowDetected = false;
            lastDqdWord = 0L;
        	
        	boolean returnNow = false;
        	
        	// Info requests print and then drop their keyword so parseArgs never sees it, and the
        	// run continues. If "buildinfo" was the only argument, args is now empty and the
        	// clipboard fallback below applies.
        	if (CmdLineArgs.requestingInfo(args, "buildinfo"))
        	{
        		ConsoleOut.printBuildInfo();
                args = CmdLineArgs.removeElement(args, "buildinfo");
                
                returnNow = false;
            }
        	if (CmdLineArgs.requestingInfo(args, "verinfo"))
        	{
        		ConsoleOut.printVerInfo();
                args = CmdLineArgs.removeElement(args, "verinfo");
                
                returnNow = false;
        	}
        	if (CmdLineArgs.requestingInfo(args, "libinfo"))
        	{
                DaTinyScript.getInstance();
                
                ConsoleOut.println("Native Library Information:");
                ConsoleOut.println("   " + NativeLibUtils.loadedLibraryPath);
                ConsoleOut.println("   Native Library Version: " + NativeLibUtils.loadedLibraryVersion);
                
                args = CmdLineArgs.removeElement(args, "libinfo");
                
                returnNow = false;
        	}
        	
            // With no arguments, a clipboard holding a directory such as C:\traces becomes "olpath
            // C:\traces nocfg all tm of tm.txt tmfmt=cslmrd". A non-directory or an invalid path
            // ends the run. A null clipboard leaves args empty and goes on to the help check.
            if (args.length == 0)
            {
                String cp = CmdLineArgs.getClipboardContents();
                if (cp != null) {
                    try {
                        
                        if (Paths.get(cp).toFile().isDirectory())
                        {
                            args = new String[] { "olpath", cp, "nocfg", "all", "tm", "of", "tm.txt", "tmfmt=cslmrd" };
                        } else {
                            returnNow = true;
                        } 
                    } catch (Exception ex) {
                        returnNow = true;
                    }
                }
            }

            // Help always ends the run, and "overrides" or "ovr" also prints a default
            // DeviceConfiguration.
            if (CmdLineArgs.requestingHelp(args))
        	{
        		ConsoleOut.printHelp();
                if (CmdLineArgs.requestingMoreHelp(new String[]{"overrides","ovr"},args))
                {
                    ConsoleOut.print(new DeviceConfiguration(true).toString());
                }
                returnNow = true;
            }
        	
        	if (returnNow) return;
        				
    	    failed = false;
    	    
    		// Arguments are parsed before the factory builds an engine from the same array.
    		CmdLineArgs.parseArgs(args, true);
            
    		IMipsDequeEngine dqr = DequerFactory.makeDequer(args);
    		if (dqr != null)
            {
                dqr.deque();                
            }

            // A nonzero code exits the JVM unless unit testing is on, and success returns
            // normally.
            if (failed && (ExitCode.get() == 0)) ExitCode.set(ExitCode.CODE.DQR_FAILURE);
            if (ExitCode.get() != 0) if (!MipsDequeEngine.isUnitTesting) System.exit(ExitCode.get());
    	}
        catch (Exception e)
        {
            // A NullPointerException with no message gives "NullPointerException: ".
            String msg = e.getClass().getSimpleName()+": "+((e.getMessage()==null)?"":e.getMessage());
            ConsoleOut.println(msg);
            e.printStackTrace(System.out);
            failed = true;
            failMessage = msg;
            
            // As on the normal path, a failure without a more specific code exits with DQR_FAILURE.
            if (ExitCode.get() == 0) ExitCode.set(ExitCode.CODE.DQR_FAILURE);
            if (ExitCode.get() != 0) if (!MipsDequeEngine.isUnitTesting) System.exit(ExitCode.get());
        }
    }
    
    /**
     * Skips info, clipboard and help handling and returns null if the factory gives none or an
     * exception is thrown. In its catch the exit code is not raised, so the JVM exits only if a
     * nonzero code was already set.
     */
    public static IMipsDequeEngine get(String[] args)
    {
        try
        {        
            ExitCode.set(ExitCode.CODE.SUCCESS);
            failedFrame = 0L;
            wrapDetected = false;
            dsbDetected = false;
            overflowDetected = false;
            lastDqdWord = 0L;
            
            failed = false;
            
            CmdLineArgs.parseArgs(args, true);
            
            IMipsDequeEngine dqr = DequerFactory.makeDequer(args);
            if (dqr == null)
            {
                return null;
            }

            return dqr;
        }
        catch (Exception e)
        {
            String msg = e.getClass().getSimpleName()+": "+((e.getMessage()==null)?"":e.getMessage());
            ConsoleOut.println(msg);
            e.printStackTrace(System.out);
            failed = true;
            failMessage = msg;
            
            if (ExitCode.get() != 0) if (!MipsDequeEngine.isUnitTesting) System.exit(ExitCode.get());
        }	
    
        return null;
    }
}
