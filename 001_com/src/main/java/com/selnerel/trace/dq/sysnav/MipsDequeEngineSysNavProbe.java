/*
 * Connects to a probe by serial number, opens one MIPS device on it, checks that the device has
 * trace hardware, and then acts as the deque engine's target. The constructor opens the handles
 * and releases them if any step fails. setupTarget builds the device configuration, memory source
 * and raw trace source from those handles. The save-offline methods write trace, memory and the
 * configuration file from the same device to disk. They read through the same device and probe
 * handles that cleanupTarget closes.
 */
package com.selnerel.trace.dq.sysnav;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.SaveOffLineProgress;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.util.HdiUtilities;
import com.selnerel.trace.dq.util.SaveOfflineMemory;
import com.selnerel.trace.dq.util.SaveOfflineTrace;
import com.selnerel.trace.dq.util.mem.MemorySourceSysNavProbe;
import com.melradex.ics.hdi.HdiPlugin;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IHdi;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IProbe;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class MipsDequeEngineSysNavProbe extends MipsDequeEngine
{

	IProbe probeHandle = null;
	IMipsDevice dev = null;
	IMipsDevice devCm = null;
	boolean isCmTrace = false;

	/**
	 * If initTargetSpecific throws, cleanupTarget closes whichever of the device and probe were
	 * already opened, and the original exception is rethrown, so a failed construction leaves no
	 * handle open.
	 */
	public MipsDequeEngineSysNavProbe() throws Exception
	{
		Socket s = new Socket();
		System.out.flush();
		try
		{ // Create and immediately close an unconnected socket before target setup
			s.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			initTargetSpecific();
		}
		catch (Exception e)
		{
			cleanupTarget();
			throw e;
		}
	}
	
	/**
	 * The probe must be opened before the device, because the device is opened through it.
	 */
	private void initTargetSpecific() throws Exception
	{
		probeHandle = getProbeHandle();
		if (probeHandle == null)
		{
			throw new Exception("Invalid or bad Probe handle");
		}
		dev = getMipsDeviceHandle(probeHandle);
		if (dev == null)
		{
			throw new Exception("Invalid or bad device handle");
		}
		
		//Determine if there is any trace installed
		try
		{
			long tcbCtrlA     = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLA).getValue();
			long tcbCtrlB     = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLB).getValue();
			long tcbCtrlC     = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLC).getValue();
			long tcbConfig    = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONFIG).getValue();
			long config3      = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG3).getValue();
			
			int tcbRev       = (int)(tcbConfig & 0xf);
			boolean isIflowTrace = ((config3 >> 8) & 1) > 0 ? true : false;
			
			// Trace counts as absent only when all three TCB control registers read zero, the low
			// 4 bits of TCBConfig are zero, and bit 8 of Config3 is clear; any one nonzero value
			// lets setup continue.
			if( ( tcbCtrlA == 0 && tcbCtrlB == 0 && tcbCtrlC == 0 && !isIflowTrace && tcbRev == 0) )
			{ // All the trace control registers are zero
				throw new Exception("No PDTrace/IflowTrace is present in device");
			}
			
		}catch (HdiException e) 
		{
			throw new Exception("HDI Exception:"+e.getMessage());
		}

		File  elfFile = CmdLineArgs.getElfFile();
		if(elfFile != null)
		{
			valdiateElfArgs(elfFile);
			// A file that CmdLineArgs.isElfFile rejects is ignored without an error.
			if(CmdLineArgs.isElfFile(elfFile))
			{
				elfFileList.add(elfFile);
			}
		}
		
		isCmTrace = CmdLineArgs.fetchCmTrace();
	}

	/**
	 * Throws when symbol resolution or ELF-as-memory-source is requested but no file was given.
	 */
	private void valdiateElfArgs(File elfFile) throws Exception	
	{
		if (elfFile == null && resolveSymbolInfo)
		{
			throw new Exception(
					"Can't resolve symbols without a valid elf file.  Remove sym option or specify an elf file.");
		}
		if (forceMemElfFile && elfFile == null)
		{
			throw new Exception("Must specify elf file if using elf as memory source");
		}
	}
	
	@Override
	protected void setupTarget() throws Exception
	{
		// Both configuration fields end up holding the same object. A null result stops setup
		// before any memory or trace source is built.
		primaryDeviceConfiguration = deviceConfiguration = HdiUtilities.getDQInfoByDeviceHandle(probeHandle,dev);
		//Report the success or failure of capturing general device parameter
		if(deviceConfiguration==null)
		{
			throw new Exception("Exception during register fetch from target");
		}
		targetConfiguration = deviceConfiguration.targetConfiguration;
		
		MemorySourceSysNavProbe mslt = new MemorySourceSysNavProbe(dev,deviceConfiguration.isBigEndian);
		TraceSourceSysNavProbe tdlt;
		
		try {
			// The trace source picks its iterator in its own constructor. isValidTraceSrc is false
			// when neither the plain nor the filtered iterator could be opened. An HdiException is
			// rethrown as a plain Exception that keeps only the message.
			tdlt = new TraceSourceSysNavProbe(probeHandle, dev, isCmTrace,deviceConfiguration);
			if (!tdlt.isValidTraceSrc())
			{
				throw new Exception("RAW trace data is bad");
			}
		}
		 catch (HdiException e) {
				throw new Exception("HDI Exception: "+e.getMessage());
			}
				
		primaryDeviceConfiguration.rawTraceSource = tdlt;
		
		// The cache is cleared before the memory manager and binary utilities register the source,
		// so their lookups start from an empty cache.
		mslt.clearCache();  //always clear the cache

		memoryManager.createTarget("dev0", mslt);
		binaryUtilties.createTarget(mslt);
		binaryUtilties.clearTargetCache(mslt);
	}

	@Override
	protected void cleanupTarget() throws Exception
	{
		// The device is closed before the probe it was opened through. An HdiException is printed
		// rather than rethrown; other exceptions still reach the caller.
		try
		{
			if (dev != null)
			{
				dev.close();
			}
			if (probeHandle != null)
			{
				probeHandle.close();
			}
		}
		catch (HdiException e)
		{
			e.printStackTrace();
		}
	}

	private IProbe getProbeHandle() throws Exception
	{
		IProbe probehandle = null;
		// Integer.parseInt throws NumberFormatException when the "probe" argument is missing or
		// not numeric. A positive hdiPort selects that port; otherwise the default HDI instance is
		// used.
		final int serialNumber = Integer.parseInt(CmdLineArgs.getArgument("probe"));
		
		// Pass null for the progress monitor of openProbeBySerialNumber.
		IHdi hdi = (MipsDequeEngine.hdiPort > 0) ? HdiPlugin.getInstance().getHdi(MipsDequeEngine.hdiPort) : HdiPlugin.getInstance().getHdi();

		probehandle = hdi.openProbeBySerialNumber(serialNumber, null);

		return probehandle;

	}
	
	private IMipsDevice getMipsDeviceHandle(IProbe probeHandle) throws Exception
	{
		// The device index comes from the "dev" argument, and a negative index is rejected before
		// the device is opened.
		int devID = Integer.parseInt(CmdLineArgs.getArgument("dev"));
		if(devID<0)throw new Exception();
		
		if(probeHandle==null||devID<0)throw new Exception("Invalid device ID");

		IMipsDevice dev = probeHandle.openMipsDevice(devID, -1, -1);
		if(dev!=null)
		{
			return dev;
		}
		return null;
	}


	@Override
	protected PdtraceTmMsgManager getTmMessageManager(DeviceConfiguration deviceConfig, int srcId) throws Exception
	{
		// Builds a fresh unfiltered trace source on this engine's device starting at frame 0,
		// attaches it to the given configuration, and wraps both in a message manager.
		TraceSourceSysNavProbe tdlt1 = new TraceSourceSysNavProbe(dev);
		if(!tdlt1.isValidTraceSrc())
			throw new Exception("Raw Trace Data path is broken");
	
		deviceConfig.rawTraceSource = tdlt1;
		PdtraceTmMsgManager tmmOtherCore = new PdtraceTmMsgManager(deviceConfig, tdlt1);
		return tmmOtherCore;
	}
	/**
	 * soMemRanges is static, so replacing it with the single engine-computed range is done under
	 * the class lock.
	 */
	private static synchronized void setAutoMemrange(MipsDequeEngine de) throws DQException, Exception
	{
		soMemRanges = new ArrayList<>();
		soMemRanges.add(de.getAutoMemRange());
	}
	@Override
	protected void processSaveOffline() throws DQException, IOException, Exception 
	{
		try
		{
			// A start of -1 with a positive end means "the last N frames". For example, a raw end
			// of 1000 and an argument end of 200 give the range 800..1000.
			if(argSoFrameRange.startFrame==-1 && argSoFrameRange.endFrame > 0)
			{
				 
				argSoFrameRange.startFrame = rawFrameRange.endFrame - argSoFrameRange.endFrame; 
				argSoFrameRange.endFrame = rawFrameRange.endFrame; 

			}
			
			// A lone 0..0 range means the range should be chosen automatically, from the frames
			// being saved.
			if (soMemRanges !=null && soMemRanges.size() == 1
					&& soMemRanges.get(0).getBegin()==0 
					&& soMemRanges.get(0).getEnd()==0  )
			{
				setAutoMemrange(this);
			}
			
			// When the path names a directory, the files are named "trace" inside it, and the
			// configuration file gets ".tcf" appended to that name.
			if(Files.isDirectory(Paths.get(saveOfflinePathName)))
			{
				saveOfflinePathName = saveOfflinePathName + File.separator + "trace";
			}
			
			if(noTCFGeneration==false)
			{
				System.out.println("Saving TCF data to " + saveOfflinePathName+".tcf" );
				HdiUtilities.saveOfflineDQInfoFile(probeHandle,soCoreMask,saveOfflinePathName);
			}
			if (null != dev)
			{
				SaveOffLineProgress sop = new SaveOffLineProgress();
				sop.setStdInReader(stdinReadThread);
				// The mask covers every value of the source field. For example, a 4-bit field
				// gives (1 << 4) - 1 = 15.
				SaveOfflineTrace sot = new SaveOfflineTrace(dev, saveOfflinePathName, argSoFrameRange.startFrame, argSoFrameRange.endFrame, soCoreMask,
						(1 << deviceConfiguration.getSrcFieldBitCount()) - 1, sop);
				if (null != soMemRanges)
					sot.setSaveMemoryRanges(soMemRanges);
							
				sot.start();
				sot.join(); // cleanupTarget closes the device and probe the save reads from
			}
		}
		catch (HdiException e) 
		{
			throw new Exception(e.getMessage());
		}
	}

	@Override
	protected void processSaveOfflineMemoryOnly() throws DQException 
	{
		// With no memory ranges configured, nothing is saved. An exception from the save thread is
		// printed, not propagated.
		if (null == soMemRanges)
			return;				   				
		if (null != dev)
		{
			SaveOffLineProgress sop = new SaveOffLineProgress();
			sop.setStdInReader(stdinReadThread);
			SaveOfflineMemory som = new SaveOfflineMemory(dev, saveOfflinePathName, sop, soMemRanges);						
						try {
							som.start();
							som.join();
						} catch (Exception e) {
							e.printStackTrace();
						}
		}

	}	
}
