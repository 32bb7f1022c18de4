package com.melradex.ics.hdi.model;

import java.net.InetAddress;

/**
 * Entry point for finding and opening probes, reading events and setting configuration.
 */
public interface IHdi {
	/**
	 * Gets the HDI version
	 */
	IVersion getVersion() throws HdiException;

	/**
	 * Scan for available UDP (network) or USB connected probes.
	 *
	 * @return returns an array of probe scan information on success, null on failure
	 */
	IProbeScanInfo[] scanForProbes(Scan scan) throws HdiException;

	/**
	 * The progress callback reports probe firmware update progress, so this open can take a long
	 * time.
	 */
	public IProbe openProbeBySerialNumber(
			int serial,
			IProbeFirmwareUpdateProgressAcceptor progressUpdateCallback
			) throws HdiException;

	public IProbe openProbeByNetworkAddress(
			InetAddress addr) throws HdiException;

	/**
	 * Get the list of currently open probe IDs
	 * @return Int containing list of currently opened probe IDs
	 */
	public int []getOpenProbeIds() throws HdiException;

	/**
	 * Get IProbe class through probe ID
	 */
	public IProbe openProbeById(int id) throws HdiException;

	public IEventStream newEventStream() throws HdiException;

	/**
	 * Enables HDI self logging capabilities above and beyond the normal logging done by
	 * the GDB component. If this is turned on, it is not necessary to enclose the
	 * hdiLibInit() and hdiLibExit() around calls to other HDI library functions.
	 *
	 * *NOTE* this is a global setting, affecting (and logging) all HDI library clients
	 *        for the lifetime of the current process. There is no way to turn off logging
	 *        for a particular client, once it's been enabled.
	 *
	 */
	void setLogLevel(LogLevel logLevel) throws HdiException;
	LogLevel getLogLevel() throws HdiException;

	/**
	 * Gets the value of a config variable. See Appendix E of OCE Users Guide for config var names and their meanings
	 * @param target the first argument is an HDI object that indicates where the setting should be applied. It must be
	 *               either an IProbe* or IMipsDevice*. If it is an IProbe then the configuration change is applied to the
	 *               probe when it is restarted and to the attached device when it is opened. It it is an IMipsDevice then the
	 *               configuration is applied immediately to the device.
	 * @param name   the second argument is the name of the configuration. For a list of valid device configuration names use
	 *               hdiGetDeviceConfigList().  For a list of valid probe names use hdiGetProbeConfigList().
	 * @return       string representation of the config's value
	 */
	String getConfig(Object target, String name) throws HdiException;
	
	/**
	 * Sets the value of a config variable. See Appendix E of OCE Users Guide for CONFIG Var Names and their Meanings.
	 * @param target the first argument is an HDI object that indicates where the setting should be applied. It must be
	 *               either an IProbe* or IMipsDevice*. If it is an IProbe then the configuration change is applied to the
	 *               probe when it is restarted and to the attached device when it is opened. It it is an IMipsDevice then the
	 *               configuration is applied immediately to the device.
	 * @param name   the second argument is the name of the configuration. For a list of valid device configuration names use
	 *               hdiGetDeviceConfigList().  For a list of valid probe names use hdiGetProbeConfigList().
	 * @param value  the final argument is the value to set. For a list of valid device configuration values use
	 *               hdiGetDeviceConfigList().  For a list of valid probe values names use hdiGetProbeConfigList().
	 */
	void setConfig(Object target, String name, String value) throws HdiException;

	/**
	 * Gets list of configuration values like those supported by hdiSetConfig()
	 * or hdiSetDeviceConfig() configuration
	 * @param target target value should be the result of the hdiOpenProbeBySerialNum() for probe config names,
	 *               matching hdiOpenDevice() for arbitrary device config names or null for probe and device config names.
	 * @return IIterator<IConfig>
	 */
	IIterator<IConfig> getConfigList(Object target) throws HdiException;

	/**
	 * HDI_SCAN_ALL covers USB, Ethernet and VTI in one scan.
	 */
	public static enum Scan {
		HDI_SCAN_USB,
		HDI_SCAN_ETHERNET,
		HDI_SCAN_VTI,
		HDI_SCAN_ALL
	};

	public static enum LogLevel {
		HDI_LOG_OFF,
		HDI_LOG_ON,
		HDI_LOG_ON_WITH_JTAG
	};

}
