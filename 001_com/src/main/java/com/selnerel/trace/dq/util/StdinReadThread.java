/*
 * Raises an abort flag once anything arrives on standard input, input ends, or reading fails, for
 * other threads to poll through abortRequested().
 */
package com.selnerel.trace.dq.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class StdinReadThread extends Thread {
   private volatile boolean abortRequested = false;

   public synchronized boolean abortRequested() {
      return  abortRequested;
   }
   @SuppressFBWarnings("NN_NAKED_NOTIFY")
      public void run() {
         // Wakes any thread waiting on this object, signalling that the reader has started.
         synchronized (this) {
            notifyAll();
         }
         // any input on stdin, or a read failure, requests an abort
         try {
            System.in.read();
            abortRequested = true;
         } catch (Exception e) {
            abortRequested = true;
         }
      }

}
