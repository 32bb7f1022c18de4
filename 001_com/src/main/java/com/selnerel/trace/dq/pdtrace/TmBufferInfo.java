package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.util.ArrayList;

/**
 * Class to keep track of various things we see while analyzing a raw trace buffer.
 */
public class TmBufferInfo {
    /**
     * Holds 32 running word counts, each measured from the start of the ffd buffer.
     */
    public long[]                   rawTraceWordCountAccum = new long[32];  // from the start of the ffd buffer
    public ArrayList<Long>  ipcSyncPoints          = new ArrayList<Long>();
    public int                      traceMessageCount;       // number of trace messages we decoded
    public FrameRange               rawFrameRange          = new FrameRange(); // range of bytes processed (from frame number to frame number)
    public int                      targetCore             = -1;                          // which core we're really tracing
    public int                      tpcCount               = 0;                           //the number of TPC trace messages
    /**
     * Stays -1 until a branch-like message is seen. It is not printed by toConsoleOutString.
     */
    public long                     lastBranch             = -1;                          //the last branch-like (insn/timestamp/TPC) message in the data
    public boolean                  foundStartOfTraceInd   = false;                       // whether this file has the start of trace indication
    public int                      srcId;                                                // TCB source id of the buffer's device
    public long                     startOfTraceFrame      = -1;                          // frame of the start of trace indication
    public long                     lastTraceFrame         = -1;                          // last message frame seen
    public long                     startOfTracePc         = -1;                          // PC of the first full TPC at the start of trace

    public TmBufferInfo(DeviceConfiguration deviceConfig) {
        targetCore = (int) deviceConfig.srcId;
    }
    
    private String commafied (long x) {
        return String.format("%,d", x);
    }
    /**
     * Frame positions are fractional, so they go through the engine's frame formatter rather than
     * plain grouping.
     */
    private String commafied (double x) {
        return String.format(MipsDequeEngine.frameCommaFormatter, x);
    }
    
    public void toConsoleOutString() {
        ConsoleOut.println("Frame Range Processed: " + commafied(rawFrameRange.startFrame) + ".." + commafied(rawFrameRange.endFrame));
        ConsoleOut.println("Core " + targetCore + " Statistics");
        // Dividing by frameMultiplier turns the stored position into a frame number.
        ConsoleOut.println("Start of Trace Indication Found: " + (foundStartOfTraceInd ? "YES-@ " + commafied((double)startOfTraceFrame / MipsDequeEngine.frameMultiplier) : "NO"));
        ConsoleOut.println("Trace Message Count: "    + commafied(traceMessageCount));
        ConsoleOut.println("IPC Count: "              + commafied(ipcSyncPoints.size()));
        // The guard is needed because get(0) on an empty list throws. With one sync point, the
        // first and last lines print the same frame.
        if (!ipcSyncPoints.isEmpty()) {
            ConsoleOut.println("  1st IPC Sync Found at Frame:  " + commafied((double)ipcSyncPoints.get(0) / MipsDequeEngine.frameMultiplier));
            if (ipcSyncPoints.size() > 1)
                ConsoleOut.println("  2nd IPC Sync Found at Frame:  " + commafied((double)ipcSyncPoints.get(1) / MipsDequeEngine.frameMultiplier));
            ConsoleOut.println("  Last IPC Sync Found at Frame: " + commafied((double)ipcSyncPoints.get(ipcSyncPoints.size()- 1)/ MipsDequeEngine.frameMultiplier));
        }
        ConsoleOut.println("TPC Count: "              + commafied(tpcCount));
        ConsoleOut.println("*********************************************************");
    }
}
