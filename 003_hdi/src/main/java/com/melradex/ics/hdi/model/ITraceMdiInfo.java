/*
 * Pairs a frame position with the decoded frame found there.
 */
package com.melradex.ics.hdi.model;

public interface ITraceMdiInfo
{

    ITraceFrameNum getFramenum();

    ITraceFrameMdi getMdiFrame();

}
