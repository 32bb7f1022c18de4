/*
 * Times a named task over repeated start/stop intervals with System.nanoTime, summing the elapsed
 * nanoseconds and counting the intervals. It then formats one report row whose columns line up
 * under getHeader.
 */
package com.selnerel.trace.dq.util;

public class ProfileData {
    String task;
    long count;
    long startTime;
    long incStartTime = -1;
    long accumulatedTime;

    public ProfileData(String taskName) {
        this.task = taskName;
        this.startTime = System.nanoTime();
        count = 0;
    }
// Marks the start of a timed interval
    public void start() {
        incStartTime = System.nanoTime();
    }
// Ends the timed interval and adds it to the accumulated time
    public void stop() {
        long incStopTime = System.nanoTime();
        // Each stop adds the time since the last start and resets incStartTime to -1 until start
        // is called again.
        accumulatedTime = accumulatedTime + (incStopTime - incStartTime);
        incStartTime = -1;
        count++;
    }

    public static String getHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append("item  ");
        sb.append(String.format("%16s", "total time"));
        sb.append(String.format("%9s", "count"));
        sb.append(String.format("%16s", "average"));
        sb.append("         ");
        sb.append(String.format("%6s", "percnt"));
        sb.append("    ");
        sb.append(String.format("%-30s", "Task Name"));
        sb.append("\n==================================================================================================");
        return sb.toString();
    }

    public String toString(final long totalTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%,16d",accumulatedTime));
        sb.append(String.format("ns%,9d",count));
        // Integer division, 0 when count is 0; for example 3,000,000 ns over 3 intervals gives
        // 1,000,000.
        sb.append(String.format("%,16d",(count == 0 ? 0 : accumulatedTime/count)));
        sb.append("ns/s     ");
        // Share of totalTime with two decimals; 3,000,000 of 6,000,000 prints 50.00.
        sb.append(String.format("%6.2f", (accumulatedTime*100.0)/totalTime));
        sb.append("%   ");
        sb.append(String.format("%-30s", task));
        return sb.toString();
    }
}
