package com.melradex.ics.hdi.model;

import java.net.InetAddress;

/**
 * Handle for one probe. Devices opened through it are IMipsDevice handles; team calls take int
 * device handles.
 */
public interface IProbe {
  /**
   * Gets the ID for the probe.
   * 
   * @return probe ID
   * @throws HdiException
   */
  int getId() throws HdiException;

  /**
   * Closes the probe. Should be called when the probe handle is no longer used so that the underlying resources can be freed.
   * 
   * @throws HdiException 
   */
  void close() throws HdiException;

  /**
   * HDI_INIT_ONCE or HDI_INIT_EVERY_TIME chooses how often JTAG initialization happens.
   */
  void jtagInit(JtagInitControl control) throws HdiException;

  void jtagFlush() throws HdiException;

  /**
   * Scans the JTAG chain(s) and returns the IR length of each device on the combined JTAG chain.
   * @return IR lengths of the devices detected on the scanned JTAG chain.
   */
  int[] scanJtagChain() throws HdiException;

  /**
   * Returns a single int, unlike scanJtagChain, which returns one IR length per device.
   */
  int scanJtagChainIrLength() throws HdiException;

  /**
   * Takes a whole chain as an int array; getJtagChain returns an int array too.
   */
  void setJtagChain(final int[] chain) throws HdiException;

  int[] getJtagChain() throws HdiException;

  void validateJtagChain() throws HdiException;

  /**
   * Gets a MIPS device handle for communicating with the target processor. 
   * @param chainId ID of the the devices in the JTAG chain.
   * @param vpeId Virtual Processor Element to be used
   * @param cpuId Identifier of the CPU connected to the device.
   * @throws HdiException 
   */
  IMipsDevice openMipsDevice(int chainId, int vpeId, int cpuId) throws HdiException;

  /**
   * Gets a MIPS device handle for communicating with the target processor.
   * This function allows the user to specify whether exclusive locking is required.
   * 
   * @param chainId ID of the the devices in the JTAG chain.
   * @param vpeId Virtual Processor Element to be used
   * @param cpuId Identifier of the CPU connected to the device.
   * @param useTemporaryExclusiveInterlock whether to use the temporary exclusive interlock
   * @throws HdiException 
   */
  IMipsDevice openMipsDevice2(int chainId, int vpeId, int cpuId, boolean useTemporaryExclusiveInterlock) throws HdiException;

  Type getType() throws HdiException;
  /**
   * Get the interface used to communicate with the probe.
   */
  CommInterface getCommInterface() throws HdiException;

  /**
   * Also reported by IProbeScanInfo.getSerialNumber.
   */
  int getSerialNumber() throws HdiException;

  InetAddress getNetworkAddress() throws HdiException;

  /**
   * HDI_EJTAG or HDI_MICTOR; getTargetConnection reads it back.
   */
  void setTargetConnection(final TargetConnection targetConnection) throws HdiException;

  TargetConnection getTargetConnection() throws HdiException;

  /**
   * Sets the probe TCK clock rate.
   * @throws HdiException 
   */
  void setTckRate(final int tckRate) throws HdiException;

  int getTckRate() throws HdiException;

  /**
   * getTckThrottle reads this state back.
   */
  void setTckThrottle(final boolean state) throws HdiException;

  boolean getTckThrottle() throws HdiException;

  /**
   * Get the probe stop state. 
   */
  StopState getStopState() throws HdiException;

  /**
   * Set the probe stop state.
   */
  void setStopState(final StopState stopState) throws HdiException;

  /**
   * Sets the IP addressing for the probe.
   */
  void setIpAddressing(final InetAddress probeAddressing, final InetAddress gatewayNetmaskWidth, final InetAddress gatewayAddress) throws HdiException;

  /**
   * Gets the ip information for the probe.
   */
  IProbeIpAddressing getIpAddressing() throws HdiException;

  void tapReset() throws HdiException;

  /**
   * Each buffer is paired with a start index into it. irScanSize gives the scan size.
   */
  void ir(final byte[] irScanSizeData, final int irScanSizeIndex, byte[] irReadData, final int irScanReadIndex, final int irScanSize) throws HdiException;

  /**
   * Same layout as ir, with data buffer and index, read buffer and index, then size.
   */
  void dr(final byte[] drScanSizeData, final int drScanSizeIndex, byte[] read, final int read_index, final int dataScanSize) throws HdiException;

  /**
   * Shifts data through TDI while reading TDO, with the given TMS value.
   */
  void shift(final boolean tms, final byte[] tdiData, final int tdiScanIndex, byte[] tdoData, final int tdoScanIndex, final int dataScanSize) throws HdiException;

  /**
   * Unlike shift, this takes no buffer for TDO data.
   */
  void traverse(final boolean tms, final byte[] bdiScanDataData, final int bdiScanDataIndex, final int dataScanSize) throws HdiException;

  /**
   * Same parameter layout as shift.
   */
  void shiftX(final boolean tms, final byte[] tdiScanData, final int tdiScanDataIndex, byte[] tdoReadSize, final int tdoReadSizeIndex, final int dataScanSize) throws HdiException;

  /**
   * Set the value of the specified signal.
   */
  void setSignal(int signal, SignalValue level) throws HdiException;

  /**
   * Get the value of the specified signal.
   */
  SignalValue getSignal(final int signal) throws HdiException;

  /**
   * Returns the outcome as a boolean rather than throwing for a failed test.
   */
  boolean selfTest() throws HdiException;

  /**
   * Tests the TCK rate of the probe.
   */
  int tckRateTest(final int maxFreqInMhz, final int granularityInHz) throws HdiException;

  /**
   * @param licenseData license data
   */
  void setLicense(final byte[] licenseData) throws HdiException;

  /**
   * Gets the license data for the probe.
   * @return license data
   */
  byte[] getLicense() throws HdiException;

  /**
   * Create the new team associated with the probe
   * @param teamName
   */
  void teamCreate(final String teamName) throws HdiException;

  /**
   * Teams are named by string; the old name comes first.
   */
  void teamRename(final String oldTeamName, final String newTeamName) throws HdiException;

  void teamDestroy(final String teamName) throws HdiException;

  void teamAllDestroy() throws HdiException;

  void teamExecute(final String teamName) throws HdiException;

  /**
   * deviceHandle is an int, not an IMipsDevice.
   */
  void teamDeviceAdd(final String teamName, final int deviceHandle) throws HdiException;

  void teamDeviceRemove(final String teamName, final int deviceHandle) throws HdiException;

  void teamDeviceAllRemove(final String teamName) throws HdiException;

  /**
   * Lists teams; teamDeviceList lists the devices of one team.
   */
  IIterator<ITeamInfo> teamList() throws HdiException;

  IIterator<ITeamDeviceInfo> teamDeviceList(final String teamName) throws HdiException;



    //=========================================
    // Associated Enums and Interfaces
    //=========================================

    enum Type
    {
        /**
         * Hex comments track declaration order, so reordering makes them wrong.
         */
        HDI_SYSNAV,		/* 0x00 */    /*!<  SysNav probe */
        HDI_SNP,		/* 0x01 */    /*!<  SNP probe */
        HDI_LCP,		/* 0x02 */    /*!<  LCP probe */
        HDI_VTI_PROBE,	/* 0x03 */    /*!<  VTI probe */
        HDI_PROBE_TYPE_UNKNOWN	/* 0x04 */    /*!<  Unknown probe type */
    }

    enum CommInterface
    {
        /**
         * USB speed has three values, including HDI_USB_TYPE_UNDETERMINED.
         */
        HDI_USB_FS,		        /* 0x00 */    /*!< probe is on Full Speed USB */
        HDI_USB_HS,		        /* 0x01 */    /*!< probe is on High Speed USB */
        HDI_USB_TYPE_UNDETERMINED, /* 0x02 */    /*!< probe is on USB of undetermined speed */
        HDI_ETHERNET,	        /* 0x03 */    /*!< probe is on Ethernet */
        HDI_VTI_COMM	        /* 0x04 */    /*!< Communications interface is VTI */
    }
    
    enum TargetConnection { 
        HDI_EJTAG,				/* 0x00 */
        HDI_MICTOR            /* 0x01 */
    }
    
    enum JtagInitControl {
        HDI_INIT_ONCE, /* 0x00 */
        HDI_INIT_EVERY_TIME /* 0x01 */
    }

    enum StopState {
        HDI_IDLE, /* 0x00 */
        HDI_SELECTDR, /* 0x01 */
        HDI_UPDATE, /* 0x02 */
        HDI_PAUSE /* 0x03 */
    }

    enum SignalValue {
        HDI_SIGNAL_OFF,            /* 0x00 */
        HDI_SIGNAL_LOW,            /* 0x01 */
        HDI_SIGNAL_HIGH            /* 0x02 */
    }; 

}
