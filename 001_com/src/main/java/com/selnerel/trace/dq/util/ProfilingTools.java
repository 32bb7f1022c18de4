package com.selnerel.trace.dq.util;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessor;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;

/** ProfilingTools is a collections of tools for Profiling the DeqEngine
 * 
 * 
 */
public class ProfilingTools
{
   /**
    * Set when the class loads; reset() restarts the clock, so call it just before the work being
    * measured.
    */
   private static long startTime = System.nanoTime();
   // The number of words processed
   public static long wordsProcessed = 0;
   // The number of records that were output
   public static long recordsOutput = 0;
   // The number of Trace Format Messages
   public static long tfMessageCount = 0;
   // Command line arguments used for this profiled session
   static String args;
   // Processing statistics
   private static double wordsPerSec;
   private static double tfmPerSec;
   private static double recordsPerSec;
   private static long totalTime;
   // External processing activity counts
   public static long objDumpRequests = 0;
   // Internal state for recording engine
   private static boolean running = true;
      
   public static long getWordsProcessed() {return wordsProcessed;}
   public static double getWordsPerSec() {return wordsPerSec;}
   public static double getRecordsPerSec() {return recordsPerSec;}
   
   /* Reset the ProfilingTools 
    */
   public static void reset() {
      objDumpRequests = 0;
      wordsProcessed = 0;
      recordsOutput = 0;
      tfMessageCount = 0;
      startTime = System.nanoTime();
      running = true;
      
   }
   
   public static void setArgs(String a) {
      args = a;
   }

   /* @param items - the number of items processed
    * @param time_ns - time in nanoseconds
    * @return double - the number of X per second
    */
   private static double persec(long items, long time_ns) {
      // Converts nanoseconds to seconds first. Example: 2,000,000 items in 500,000,000 ns gives
      // 4,000,000 per second. A zero interval gives Infinity, or NaN when items is also zero.
      return items/(time_ns/1000000000.0);
   }
   
   /** Convert input value of time in to a human readable format of days, hours, mins, secs
    * @param time in seconds
    * @return String
    */
   public static String humanTime(double time)
   {
      // Truncates to whole seconds and keeps milliseconds separately. Example: 90061.25 gives
      // "(01d:01h:01m:01.250s)".
      int totalsec = (int) time;
      int ms = (int)(1000*(time-totalsec));
      String part = String.format("%03d", ms);
      int days = totalsec / (60*60*24);
      totalsec -= days * (60*60*24);
      int hours = totalsec / (60*60);
      totalsec -= hours * (60*60);
      int minutes = totalsec / 60;
      totalsec -= minutes * 60;
      return "(" 
            + String.format("%02d", days) + "d:"
            + String.format("%02d", hours) + "h:"
            + String.format("%02d", minutes) + "m:"
            + String.format("%02d", totalsec) + "." + part + "s)";
   }
   
   /* @param items - the number of items
    * @param rate - items per second
    * @return String which describes how long it will take to process that many items
    */
   private static String timefor(double items, double rate)
   {
      // A rate of zero gives an Infinity time.
      double time = items / rate;
      int totalsec = (int) time;
      int days = totalsec / (60*60*24);
      totalsec -= days * (60*60*24);
      int hours = totalsec / (60*60);
      totalsec -= hours * (60*60);
      int minutes = totalsec / 60;
      totalsec -= minutes * 60;
      
      
      return String.format("%10.2f", time) + " seconds   " + humanTime(time);
   }
   
   /**<center>Stops all profiling and finalizes all results</center>
    * */
   public static void stop()
   {
      // Only the first call after reset() fixes totalTime and the rates, so later counter changes
      // stay out of the report until reset() and another stop().
      if (running)
      {
         totalTime = System.nanoTime() - startTime;
         running = false;
         computeResults();
      }
   }
   
   // Ratio of records to words, used to estimate processing results
   static double recordsPerWord = 1;
   
   /**<center>Called when the engine is stopped and all data is final</center>
    * */
   private static void computeResults()
   {
      // Used to estimate how long it will take to process this much data
      wordsPerSec   = persec(wordsProcessed, totalTime);
      recordsPerSec = persec(recordsOutput, totalTime);
      tfmPerSec     = persec(tfMessageCount, totalTime);
      // Zero words gives NaN or Infinity here. Before the first stop() the value is 1, and reset()
      // does not change it.
      recordsPerWord = (double)recordsOutput/wordsProcessed;
   }
   
   /**<center>Returns a string with the Word/Sec that can be used to estimate the processing time of any amount of data</center>
    * @param GB double
    * @return String
    */
   private static String estimate(double GB)
   {
      // Trace words are 8 bytes, so 1 GB is 1073741824 / 8 = 134,217,728 words.
      double wordsInMemory = GB*1024*1024*1024/8;
      return 
            timefor(wordsInMemory, wordsPerSec) +
            "   ~TraceRecords: " +
            String.format("%,13d", (long) (wordsInMemory * recordsPerWord)) + "\n";
   }
   
   // Separator string used in report
   private static String separator = "" +
         "================================================================================================================\n";
   
   /** <center>Returns a generated Profiling Report<br/>
    *          Will Stop() the engine if it isnt already</center>
    * @return String
    */
   public static String getReport()
   {
      // Building a report ends the measurement, so the rates below use the totalTime fixed at that
      // moment.
      stop();
      StringBuilder sb = new StringBuilder();
      sb.append("\n");
      sb.append(separator);
      sb.append("  PROFILING RESULTS\n");
      sb.append("\n");
      sb.append("  " + args + "\n");
      sb.append(separator);
      sb.append("  Total Time:          " + String.format("%,16d", totalTime/1000000) + "ms     ");
      sb.append(humanTime(totalTime/1000000000.0));
      sb.append("\n");
      sb.append("  Words Processed:     " + String.format("%,16d", wordsProcessed) + "  " + String.format("%,15.2f", wordsPerSec) + " words/sec\n");
      if (tfMessageCount > 0)
         sb.append("  TF Messages Parsed:  " + String.format("%,16d", tfMessageCount) + "  " + String.format("%,15.2f", tfmPerSec) + " msgs/sec\n");
      if (recordsOutput > 0)
         sb.append("  Trace Records Built: " + String.format("%,16d", recordsOutput) + "  " + String.format("%,15.2f", recordsPerSec) + " records/sec\n");
      sb.append(" \n");
      
      sb.append("  Trace Records generated per Raw Trace Word: " + String.format("%5.3f", recordsPerWord));
      sb.append(" \n");
      sb.append("  Process 1 million words:       " + estimate((wordsProcessed*8)/(1024.0*1024.0*1024.0)));
      sb.append("  Process 512MB of trace memory: " + estimate(0.5d));
      sb.append("  Process 1GB of trace memory:   " + estimate(1));
      sb.append("  Process 2GB of trace memory:   " + estimate(2));
      sb.append("  Process 8GB of trace memory:   " + estimate(8));
      
      if (!MipsDequeEngine.targetConfiguration.isIflowTrace && !MipsDequeEngine.skipBranchLikley) {
         sb.append("\n");
         sb.append("  Number of Branch Likely Instructions processed: ");
         sb.append(PdtraceProcessor.branchLikelyCount);
         sb.append("\n");
      }

      if (objDumpRequests > 0) {
         sb.append("\n");
         sb.append("  Number of executions of objdump: ");
         sb.append(objDumpRequests);
         sb.append("\n");
      }
      if (CoreTFFactory.tfMessageCounter > 0) {
         sb.append("\n");
         sb.append("  Number of TF Messages created: ");
         sb.append(CoreTFFactory.tfMessageCounter);
         sb.append("\n");
         sb.append("  Number of TF Messages wrapped: ");
         sb.append(CoreTFFactory.tfWrapMessageCounter);
         sb.append("\n");
         sb.append("  Percent wasted: ");
         // Only reached when tfMessageCounter is positive, so no divide by zero. Example: 50
         // wrapped of 1000 created is 5.00.
         double pw = (100.0 * CoreTFFactory.tfWrapMessageCounter)/CoreTFFactory.tfMessageCounter;
         sb.append(String.format("%1$5.2f%%",pw));
         sb.append("\n");
      }
      
      sb.append(separator);
      return sb.toString();
   }
   
   /** This method is called each time a trace word is processed */
   public static void incWords() throws DQException
   {
      // Checked before the increment, so the word that would pass maxWords throws and is not
      // counted.
      if (wordsProcessed >= MipsDequeEngine.maxWords) {
         throw new DQException(8, null);
      }
      wordsProcessed++;
   }
}
