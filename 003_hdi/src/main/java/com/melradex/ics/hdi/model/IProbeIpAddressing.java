package com.melradex.ics.hdi.model;

import java.net.InetAddress;

public interface IProbeIpAddressing {
  /**
   * Gets the IP address for the probe.
   * 
   * @return the probe IP address
   */
  InetAddress getAddress();

  /**
   * The netmask is returned as an InetAddress, not as a prefix length.
   */
  InetAddress getNetmaskWidth();

  InetAddress getGateway();
}
