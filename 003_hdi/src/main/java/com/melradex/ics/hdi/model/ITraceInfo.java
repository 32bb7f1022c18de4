/*
 * Gives the first and last frame positions of the trace.
 */
package com.melradex.ics.hdi.model;

public interface ITraceInfo
{

    ITraceFrameNum getFirstFrame();

    ITraceFrameNum getLastFrame();

}
