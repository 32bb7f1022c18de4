/*
 * Holds a mutable record of a CPU's debug and feature capabilities: core type and identifiers,
 * breakpoint and trigger counts, trace and sampling support, and ASE flags. Each field has its own
 * setter and a getter that returns it unchanged. There is no validation, derivation or cross-field
 * check, so whoever fills the object must set every field it relies on before passing it out as an
 * IMipsCpuInfo. Until set, fields keep Java defaults (0, false or null), and because they are
 * package-private, code in the same package can also write them directly without going through a
 * setter.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IMipsCpuInfo;

@SuppressWarnings("restriction")
public class MipsCpuInfo implements IMipsCpuInfo {
	/**
	 * Null until setCpuCore is called; it is kept separately from the int cpuType field below.
	 */
	Type cpuCore;
	/**
	 * Numeric type code set only through setCpuType, so it can differ from cpuCore.
	 */
	int cpuType;
	CpuVendor vendor;	     /**vendor*/
	CpuInstructionSet instructionSet;    /**instruction set */
	int prid;
	int numRegs;
	int numInstBkpts;
	int numDataBkpts;
	int numTcbTrig;
	boolean pdtrace;
	boolean asidInstBkpts;
	boolean asidDataBkpts;
	boolean sharedInstBkpts;
	boolean sharedDataBkpts;
	boolean armedInstBkpts;
	boolean armedDataBkpts;
	/**
	 * Held as an int rather than a boolean flag, and stored and returned exactly as passed.
	 */
	int bkptRangePresent;
	int tcbrev;
	int tcbCpuBits;
	int tcbVmodes;
	boolean pcTraceForcedOn;
	boolean mtase;
	boolean dspase;
	boolean smase;
	boolean m16ase;
	boolean micromipsase;
	boolean profiling;
	boolean fpuPresent;
	boolean pcSampSupported;
	boolean dataAddressSampSupported;
	int cpuid;
	int vpeid;
	int numtc;
	int numvpe;
	int numitc;
	boolean offchip;
	boolean onchip;
	boolean hwoffchip;
	boolean hwonchip;
	boolean iFlowtrace;
	boolean cbtrig;
	boolean cbtrigPassCounters;
	boolean cbtrigTuples;
	boolean cbtrigDataQualifiers;
	boolean cbtrigPrimedBreaks;
	boolean cbtrigStopWatch;
	boolean cbtrigNot;
	boolean pmtrace;
	int adsize;
	/**
	 * Null until setEjtagVersion is called.
	 */
	CpuEjtagVersion ejtagVersion;
	boolean evaPresent;
	boolean systemTracePresent;
	boolean vzase;
	/**
	 * Reported through hasVzGuestId rather than an is-prefixed getter.
	 */
	boolean vzGuestId;
	
	@Override
	public Type getCpuCore() {
		return cpuCore;
	}
	
	/**
	 * Despite the parameter name, this writes cpuCore; the int cpuType field is changed only by
	 * setCpuType.
	 */
	public void setCpuCore(Type cpuType) {
		this.cpuCore = cpuType;
	}
	
	@Override
	public int getPrid() {
		return prid;
	}
	public void setPrid(int prid) {
		this.prid = prid;
	}
	public int getNumRegs() {
		return numRegs;
	}
	public void setNumRegs(int numRegs) {
		this.numRegs = numRegs;
	}
	public int getNumInstBkpts() {
		return numInstBkpts;
	}
	public void setNumInstBkpts(int numInstBkpts) {
		this.numInstBkpts = numInstBkpts;
	}
	public int getNumDataBkpts() {
		return numDataBkpts;
	}
	public void setNumDataBkpts(int numDataBkpts) {
		this.numDataBkpts = numDataBkpts;
	}
	public int getNumTcbTrig() {
		return numTcbTrig;
	}
	public void setNumTcbTrig(int numTcbTrig) {
		this.numTcbTrig = numTcbTrig;
	}
	public boolean isPdtrace() {
		return pdtrace;
	}
	public void setPdtrace(boolean pdtrace) {
		this.pdtrace = pdtrace;
	}
	public boolean isAsidInstBkpts() {
		return asidInstBkpts;
	}
	public void setAsidInstBkpts(boolean asidInstBkpts) {
		this.asidInstBkpts = asidInstBkpts;
	}
	public boolean isAsidDataBkpts() {
		return asidDataBkpts;
	}
	public void setAsidDataBkpts(boolean asidDataBkpts) {
		this.asidDataBkpts = asidDataBkpts;
	}
	public boolean isSharedInstBkpts() {
		return sharedInstBkpts;
	}
	public void setSharedInstBkpts(boolean sharedInstBkpts) {
		this.sharedInstBkpts = sharedInstBkpts;
	}
	public boolean isSharedDataBkpts() {
		return sharedDataBkpts;
	}
	public void setSharedDataBkpts(boolean sharedDataBkpts) {
		this.sharedDataBkpts = sharedDataBkpts;
	}
	public boolean isArmedInstBkpts() {
		return armedInstBkpts;
	}
	public void setArmedInstBkpts(boolean armedInstBkpts) {
		this.armedInstBkpts = armedInstBkpts;
	}
	public boolean isArmedDataBkpts() {
		return armedDataBkpts;
	}
	public void setArmedDataBkpts(boolean armedDataBkpts) {
		this.armedDataBkpts = armedDataBkpts;
	}
	/**
	 * Returns the raw int given to setBkptRangePresent with no conversion to a flag, so 0 means it
	 * was either never set or set to 0.
	 */
	public int getBkptRangePresent() {
		return bkptRangePresent;
	}
	public void setBkptRangePresent(int val) {
		bkptRangePresent = val;
	}
	public int getTcbrev() {
		return tcbrev;
	}
	public void setTcbrev(int tcbrev) {
		this.tcbrev = tcbrev;
	}
	public int getTcbCpuBits() {
		return tcbCpuBits;
	}
	public void setTcbCpuBits(int tcbCpuBits) {
		this.tcbCpuBits = tcbCpuBits;
	}
	public int getTcbVmodes() {
		return tcbVmodes;
	}
	public void setTcbVmodes(int tcbVmodes) {
		this.tcbVmodes = tcbVmodes;
	}
	public boolean isPcTraceForcedOn() {
		return pcTraceForcedOn;
	}
	public void setPcTraceForcedOn(boolean pcTraceForcedOn) {
		this.pcTraceForcedOn = pcTraceForcedOn;
	}
	public boolean isMtase() {
		return mtase;
	}
	public void setMtase(boolean mtase) {
		this.mtase = mtase;
	}
	public boolean isDspase() {
		return dspase;
	}
	public void setDspase(boolean dspase) {
		this.dspase = dspase;
	}
	public boolean isSmase() {
		return smase;
	}
	public void setSmase(boolean smase) {
		this.smase = smase;
	}
	
	/**
	 * The m16ase and micromipsase accessors are independent fields; setting one does not affect
	 * the other.
	 */
	public boolean isM16ase() {
		return m16ase;
	}
	
	public boolean isMicromipsase() {
		return micromipsase;
	}
	
	public void setM16ase(boolean m16ase) {
		this.m16ase = m16ase;
	}
	
	public void setMicromipsase(boolean val) {
		this.micromipsase = val;
	}

	public boolean isProfiling() {
		return profiling;
	}
	public void setProfiling(boolean profiling) {
		this.profiling = profiling;
	}
	public boolean isFpuPresent() {
		return fpuPresent;
	}
	public void setFpuPresent(boolean fpuPresent) {
		this.fpuPresent = fpuPresent;
	}
	public boolean isPcSampSupported() {
		return pcSampSupported;
	}
	public void setPcSampSupported(boolean pcSampSupported) {
		this.pcSampSupported = pcSampSupported;
	}
	public boolean isDataAddressSampSupported() {
		return dataAddressSampSupported;
	}
	public void setDataAddressSampSupported(boolean dataAddressSampSupported) {
		this.dataAddressSampSupported = dataAddressSampSupported;
	}
	public int getCpuid() {
		return cpuid;
	}
	public void setCpuid(int cpuid) {
		this.cpuid = cpuid;
	}
	public int getVpeid() {
		return vpeid;
	}
	public void setVpeid(int vpeid) {
		this.vpeid = vpeid;
	}
	public int getNumtc() {
		return numtc;
	}
	public void setNumtc(int numtc) {
		this.numtc = numtc;
	}
	public int getNumvpe() {
		return numvpe;
	}
	public void setNumvpe(int numvpe) {
		this.numvpe = numvpe;
	}
	public int getNumitc() {
		return numitc;
	}
	public void setNumitc(int numitc) {
		this.numitc = numitc;
	}
	public boolean isOffchip() {
		return offchip;
	}
	public void setOffchip(boolean offchip) {
		this.offchip = offchip;
	}
	public boolean isOnchip() {
		return onchip;
	}
	public void setOnchip(boolean onchip) {
		this.onchip = onchip;
	}
	/**
	 * Reads the hwoffchip field, which is separate from offchip; each is set only through its own
	 * setter.
	 */
	public boolean isHwOffchip() {
		return hwoffchip;
	}
	public void setHwOffchip(boolean val) {
		this.hwoffchip = val;
	}
	
	/**
	 * Reads hwonchip, which is separate from onchip.
	 */
	public boolean isHwOnchip() {
		return hwonchip;
	}
	public void setHwOnchip(boolean val) {
		this.hwonchip = val;
	}
	/**
	 * Reads iFlowtrace, written by setIFlowtrace.
	 */
	public boolean isIFlowtrace() {
		return iFlowtrace;
	}
	public void setIFlowtrace(boolean flowtrace) {
		this.iFlowtrace = flowtrace;
	}
	/**
	 * cbtrig and the cbtrig* capability flags below are stored independently, so a sub-capability
	 * can be true while cbtrig is false.
	 */
	public boolean isCbtrig() {
		return cbtrig;
	}
	public void setCbtrig(boolean cbtrig) {
		this.cbtrig = cbtrig;
	}
	public boolean isCbtrigPassCounters() {
		return cbtrigPassCounters;
	}
	public void setCbtrigPassCounters(boolean cbtrigPassCounters) {
		this.cbtrigPassCounters = cbtrigPassCounters;
	}
	public boolean isCbtrigTuples() {
		return cbtrigTuples;
	}
	public void setCbtrigTuples(boolean cbtrigTuples) {
		this.cbtrigTuples = cbtrigTuples;
	}
	public boolean isCbtrigDataQualifiers() {
		return cbtrigDataQualifiers;
	}
	public void setCbtrigDataQualifiers(boolean cbtrigDataQualifiers) {
		this.cbtrigDataQualifiers = cbtrigDataQualifiers;
	}
	public boolean isCbtrigPrimedBreaks() {
		return cbtrigPrimedBreaks;
	}
	public void setCbtrigPrimedBreaks(boolean cbtrigPrimedBreaks) {
		this.cbtrigPrimedBreaks = cbtrigPrimedBreaks;
	}
	public boolean isCbtrigStopWatch() {
		return cbtrigStopWatch;
	}
	public void setCbtrigStopWatch(boolean cbtrigStopWatch) {
		this.cbtrigStopWatch = cbtrigStopWatch;
	}
	public boolean isCbtrigNot() {
		return cbtrigNot;
	}
	public void setCbtrigNot(boolean cbtrigNot) {
		this.cbtrigNot = cbtrigNot;
	}
	public boolean isPmtrace() {
		return pmtrace;
	}
	public void setPmtrace(boolean pmtrace) {
		this.pmtrace = pmtrace;
	}

	/**
	 * Sets only the int code; getCpuCore still returns whatever setCpuCore stored.
	 */
	public void setCpuType(int cpuType) {
		this.cpuType = cpuType;
	}
	public void setVendor(CpuVendor vendor) {
		this.vendor = vendor;
	}
	public void setInstructionSet(CpuInstructionSet instructionSet) {
		this.instructionSet = instructionSet;
	}
	
	/**
	 * Returns 0 if setCpuType was never called, whatever the value of cpuCore.
	 */
	@Override
	public int getCpuType() {
		return cpuType;
	}
	@Override
	public CpuInstructionSet getInstructionSet() {
		return instructionSet;
	}
	@Override
	public CpuVendor getVendor() {
		return vendor;
	}

	/**
	 * Stored unchanged; no range is enforced on the value.
	 */
	public void setAdsize(int val) {
		adsize = val;
	}

	@Override
	public int getAdsize() {
		return adsize;
	}

	public void setEjtagVersion(CpuEjtagVersion ejtagVersion) {
		this.ejtagVersion = ejtagVersion;
	}

	@Override
	public CpuEjtagVersion getEjtagVersion() {
		return ejtagVersion;
	}

	public void setEvaPresent(boolean val) {
		evaPresent = val;
	}

	@Override
	public boolean isEvaPresent() {
		return evaPresent;
	}

	public void setSystemTracePresent(boolean val) {
		systemTracePresent = val;
	}

	@Override
	public boolean isSystemTracePresent() {
		return systemTracePresent;
	}

	public void setVzase(boolean val) {
		vzase = val;
	}

	@Override
	public boolean isVzase() {
		return vzase;
	}

	public void setVzGuestId(boolean val) {
		vzGuestId = val;
	}

	/**
	 * Returns the vzGuestId flag, which is set independently of vzase.
	 */
	@Override
	public boolean hasVzGuestId() {
		return vzGuestId;
	}
}
