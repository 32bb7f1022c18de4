/*
 * Immutable four-part version number: the constructor takes major, minor, patch level and build in
 * that order, and each getter returns its part unchanged; HdiExample prints them as
 * major.minor.patch build N.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IVersion;

/**
 * The server's version as read by Hdi.getVersion.
 */
public class HdiVersion implements IVersion
{
	private final int major;
	private final int minor;
	private final int patchLevel;
	private final int build;

	public HdiVersion(int major, int minor, int patchLevel, int build)
	{
		this.major = major;
		this.minor = minor;
		this.patchLevel = patchLevel;
		this.build = build;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getPatchLevel()
	{
		return patchLevel;
	}

	public int getBuild()
	{
		return build;
	}
}
