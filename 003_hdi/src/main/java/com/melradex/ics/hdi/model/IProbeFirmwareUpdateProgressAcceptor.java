/*
 * Callback that receives progress as bytes completed out of total bytes.
 */
package com.melradex.ics.hdi.model;

public interface IProbeFirmwareUpdateProgressAcceptor {
  void progress(final int numBytesCompleted, final int numBytesTotal);
}
