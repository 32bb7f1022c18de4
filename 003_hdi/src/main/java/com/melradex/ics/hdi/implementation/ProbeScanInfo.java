package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeScanInfo;

/**
 * Communication interface and serial number of a probe found by a scan.
 */
public class ProbeScanInfo implements IProbeScanInfo
{
  /**
   * The CommInterface Type of the probe.
   */
  IProbe.CommInterface commInterface;

  /**
   * The serial number of the probe.
   */
  int serialNumber;

  /**
   * Constructor initializes CommInterface Type and serial number
   */
  public ProbeScanInfo (IProbe.CommInterface commInterface, int serialNumber)
  {
    // The fields are package-private with no setters; the getters return these values unless code
    // in this package assigns the fields.
    this.commInterface = commInterface;
    this.serialNumber = serialNumber;
  }

  /**
   * Return the communications interface used to access the probe.
   * 
   * @return The interface.
   */
  public IProbe.CommInterface getCommInterface ()
  {
    return commInterface;
  }

  /**
   * Return the serial number of the probe.
   * 
   * @return The serial number.
   */
  public int getSerialNumber ()
  {
    return serialNumber;
  }

}
