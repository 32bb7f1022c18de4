package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.IMipsDequeEngine;
import com.selnerel.trace.dq.model.MipsDequeEngineError;
import com.selnerel.trace.dq.offline.MipsDequeuEngineOffLine;
import com.selnerel.trace.dq.socket.MipsDequeEngineSocket;
import com.selnerel.trace.dq.sysnav.MipsDequeEngineSysNavProbe;
import com.selnerel.trace.dq.util.Profiler;

import java.util.List;

/**
 * Factory that consolidates the logic for creating a dequer based on provided
 * command line parameters.  The following tests are done in order to find the
 * correct implementation:
 * 
 * If "probe" exists in the command line, use MipsDequeEngineSysNavProbe.  This
 * dequer requires the "dev <n>" parameter to complete successfully.
 * 
 * Else If "port" exists in the command line, use MipsDequeEngineSocket
 * 
 * Otherwise use MipsDequeuEngineOffLine.
 *
 */
public class DequerFactory {


	/**
	 * Converts the input string into an array of strings by splitting based on
	 * whitespace.
	 * 
	 * @param args
	 *            String containing the correct format for command line
	 *            arguments.
	 * @return A IMipsDequeEngine instance.
	 */
	public static IMipsDequeEngine makeDequer(String args) {
		// Leading whitespace produces an empty first element, because String.split keeps leading
		// empty strings.
		return makeDequer(args.split("\\s+"));
	}

	/**
	 * Determines the correct implementation of IMipsDequeEngine to be used by
	 * the client.  
	 * 
	 * @param args
	 *            String[] containing the correct format for command line
	 *            arguments.
	 * @return A IMipsDequeEngine instance.
	 */
	public static IMipsDequeEngine makeDequer(String[] args) {
		try {
			// Parsing comes first, because the argument string and list below are read from
			// CmdLineArgs afterwards.
			CmdLineArgs.parseArgs(args, false);
			IMipsDequeEngine dequer = new MipsDequeEngineError("Unable to create a DQer using provided command line parameters");
			
			Profiler.setArgs(CmdLineArgs.clArgString());
			
			List<String> argList = CmdLineArgs.getArgList();
			// Entries are matched exactly, and probe wins over port when both are present.
			if(argList.contains("probe")) {
				
				if(argList.contains("dev"))
				{
					dequer = new MipsDequeEngineSysNavProbe();
				}
				else
				{
					// Returns at once, without calling post or resetting profiling.
					return new MipsDequeEngineError("'-dev <n>' is required when using '-probe xxxxx'");		
				}
			} 
			else if(argList.contains("port")) {
				dequer = new MipsDequeEngineSocket();
			}
			else
			{
				dequer = new MipsDequeuEngineOffLine();
			}
			
			// post runs on whichever engine was chosen, and profiling is reset only after it.
			dequer.post();					
			/* reset the profiling */
			Profiler.reset();					
                     
			return dequer;

		} catch (Exception e) {
			e.printStackTrace();
			return new MipsDequeEngineError(e.getMessage()); 
		}
	}

}
