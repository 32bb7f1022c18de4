/*
 * Saves a device's raw trace buffer to offline files on a background thread, then saves the chosen
 * memory ranges with SaveOfflineMemory under the same base name. Raw trace words go to the base
 * name plus ".rtd" as 12-byte records (32-bit frame address, 64-bit data) and, unless timestamps
 * are filtered out, timestamps go to ".rtt" as 8-byte records (frame address, low 32 bits of the
 * timestamp), both big-endian. Words can be filtered by source core, and the ISaveOfflineProgress
 * handler is polled for aborts around every record. setSaveMemoryRanges must be called before
 * start(), since the memory save reads that list.
 */
package com.selnerel.trace.dq.util;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.model.ISaveOfflineProgress;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;
import com.melradex.ics.hdi.model.ITraceTimestampInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveOfflineTrace extends Thread{
   private IMipsDevice dev = null;
   /**
    * Frame bounds are inclusive; both negative selects every frame, and the bounds are then read
    * from the device when saving.
    */
   private long startFrame = -1;
   private long endFrame = -1;
   private String saveToPathBaseName = "";
   private ISaveOfflineProgress progressHandler = null;
   /**
    * coreMask holds one bit per core number; srcFieldMask picks the core number out of each raw
    * word after a 4-bit shift.
    */
   private long coreMask = -1;
   private long srcFieldMask = 0;
   private boolean isAllFrames = false;

   ArrayList<AddressRange> memRanges;

   public SaveOfflineTrace(IMipsDevice dev, String saveToPathName,
                           long startFrame, long endFrame, long coreMask,
                           long srcFieldMask,
                           ISaveOfflineProgress progressHandler) {
      this.progressHandler = progressHandler;
      this.dev = dev;
      this.startFrame = startFrame;
      this.endFrame = endFrame;
      if (startFrame < 0  && endFrame < 0) {
         isAllFrames = true;
         // special case, want to get All frames;
         this.startFrame = 0;
         this.endFrame = 0;
      }
      this.saveToPathBaseName = saveToPathName;
      this.coreMask = coreMask;
      this.srcFieldMask = srcFieldMask;
   }

   public void setSaveMemoryRanges( ArrayList<AddressRange> memRanges ) {
      this.memRanges = memRanges;
   }

   public synchronized  void setProgressMsg(String msg) {
      progressHandler.setProgressMsg(msg);
   }

   public void run()
   {
      // The trace is saved on this thread before the memory thread starts; run() waits for that
      // thread, so the device stays open until both are done.
      saveTraceData(false);
      SaveOfflineMemory som = new SaveOfflineMemory(dev,
                                                    saveToPathBaseName,
                                                    progressHandler,
                                                    memRanges);

      try {
         som.start();
         som.join();
      } catch (Exception e) {
         e.printStackTrace();
      }


   }

   private void saveTraceData(boolean saveTsInfo) {
        String rtdFileName = saveToPathBaseName + ".rtd";
        setProgressMsg("Saving raw trace data to " + rtdFileName);
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        int blockCount = 0;
        try {
           fos = new FileOutputStream(rtdFileName);
           dos = new DataOutputStream(new BufferedOutputStream(fos));
           // The raw iterator is created from startFrame before the all-frames bounds are read, so
           // in that case it begins at frame 0, while endFrame becomes the device's last frame.
           ITraceFrameNum start = dev.newFramenum(0, (int)startFrame);
           IIterator<ITraceRawInfo> rawIterator = dev.getTraceRaw(start);
           if (isAllFrames) {

                  ITraceInfo i = dev.getTraceInfoRaw();
                  startFrame = i.getFirstFrame().getAddr();
                  endFrame = i.getLastFrame().getAddr();
           }

           while (rawIterator.hasNext()) {
              if( progressHandler.abortRequested() ) {
                 setProgressMsg("aborted by user...");
                 break;
              }
              ITraceRawInfo rawData = rawIterator.Next();
              // skip words whose source core is not selected in the core mask
              if ( coreMask != 0xffffff && coreMask > -1 && srcFieldMask > 0 ) {
                 // Example: srcFieldMask 0x3 and data 0x25 give core 2; coreMask 0x5 keeps the
                 // word (bit 2 set), coreMask 0x3 drops it. The filter is off for mask 0xffffff, a
                 // negative mask or a zero field mask.
                 long srcCoreNum = ((rawData.getData() >> 4)) & srcFieldMask;
                 long val= (coreMask >> (int)srcCoreNum ) & 0x0001;
                 if ( val <= 0 ) {
                    continue;
                 }
              }
              // The first word past endFrame stops the save; words dropped by the core filter
              // never reach this check.
              if ( rawData.getAddr() > endFrame ) {
                 break;
              }
              dos.writeInt(rawData.getAddr());
              dos.writeLong(rawData.getData());
              // A progress tick every 751 records.
              if (++blockCount > 750) {
                 setProgressMsg("...............");
                 blockCount = 0;
              }
              if( progressHandler.abortRequested() ) {
                 dos.flush();
                 closeOutputStream(dos);
                 closeOutputStream(fos);
                 setProgressMsg("Aborted");
                 return;
              }
           }
           // close the file, if user cancels now, process will be missed.
           dos.flush();
           closeOutputStream(dos);
           closeOutputStream(fos);
           // An abort seen at the first check in the loop breaks out to here, so the .rtd is still
           // closed and the timestamp pass is skipped.
           if (progressHandler.abortRequested()) {
              return;
           }
           // now get the timestamp data.
           if (!MipsDequeEngine.filterTimeStamps) {
              try {
                 blockCount = 0;
                 // Timestamps restart from startFrame, which by now holds the device's first frame
                 // when all frames were requested.
                 start = dev.newFramenum(0, (int) startFrame);
                 IIterator<ITraceTimestampInfo> tsIterator = dev
                       .getTraceTimestamp(start);
                 fos = new FileOutputStream(saveToPathBaseName + ".rtt");
                 dos = new DataOutputStream(new BufferedOutputStream(fos));
                 if (tsIterator.hasNext()) {
                   setProgressMsg("Saving timeStamp data to " + saveToPathBaseName
                       + ".rtt");
                 }
                 while (tsIterator.hasNext()) {
                    if (progressHandler.abortRequested()) {
                       // An abort here is reported on standard output only, and the file is still
                       // flushed and closed below.
                       System.out.println("aborted by user...");
                       break;
                    }
                    ITraceTimestampInfo rawData = tsIterator.Next();
                    // In all-frames mode timestamps are not cut at endFrame, unlike the raw words.
                    if (rawData.getAddr() > endFrame && !isAllFrames) {
                       break;
                    }
                    dos.writeInt(rawData.getAddr());
                    dos.writeInt((int) rawData.getTimestamp());
                    if (++blockCount > 750) {
                       setProgressMsg("...............");
                       blockCount = 0;
                    }
                    if (progressHandler.abortRequested()) {
                       dos.flush();
                       closeOutputStream(dos);
                       closeOutputStream(fos);
                       setProgressMsg("Aborted");
                       return;
                    }

                 }
                 // close the file, if user cancels now, process will be missed.
                 dos.flush();
                 closeOutputStream(dos);
                 closeOutputStream(fos);
              } catch (Exception ett) {
                 // codes 586 and 589: the trace holds no timestamps, and the .rtt is optional
                 int code = (ett instanceof HdiException) ? ((HdiException) ett).getCode() : 0;
                 if (code != 586 && code != 589) {
                    ett.printStackTrace();
                    setProgressMsg("Error saving timestamp data to " + saveToPathBaseName
                          + ".rtt: " + ett.getMessage());
                 }
              }
           }

        } catch (Exception e) {
           // Failures in the raw trace save are only printed; run() still goes on to the memory
           // save.
           e.printStackTrace();
        } finally {
           // Also reached after the streams were already closed on the normal and abort paths;
           // this covers an exception thrown mid-save.
           closeOutputStream(dos);
           closeOutputStream(fos);
       }
   }

   /**
    * Clean up the output streams
    */
   private void closeOutputStream(OutputStream os)
   {
      try {
         // A null stream is ignored, and a close failure is only reported on standard error.
         if (os != null) os.close();
      }
      catch (IOException ioe) {
         System.err.println("Exception closing output stream");
      }
   }


}
