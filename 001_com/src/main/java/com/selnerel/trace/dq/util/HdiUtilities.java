/*
 * Collects a core's trace-control, configuration, performance-counter and coherence-manager
 * register values through an HDI probe into DeviceConfiguration objects, and writes them to a text
 * file for offline use. Per-core reads start at getDQInfoByCore, which finds the device on the
 * JTAG chain and hands it to getDQInfoByDeviceHandle. That method reads the values, looks up a
 * separate CM device and closes both handles. Device lookups open each JTAG index in turn and
 * treat a device whose VPE number is -2 as the CM device. saveOfflineDQInfoFile runs the per-core
 * reads for each core in a mask and then appends one CM section.
 */
package com.selnerel.trace.dq.util;

import com.selnerel.elf.elfmanager.elfparse.util.Util;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IProbe;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public class HdiUtilities {

    /**
     * Returns the trace configuration of the given core of the chip.
     *
     * @param probe
     * @param CoreNum
     * @return the device configuration, or null if no device matches the core.
     * @throws HdiException
     */
    public static DeviceConfiguration getDQInfoByCore(IProbe probe, int CoreNum) throws HdiException {
        // The handle found here is left open; getDQInfoByDeviceHandle closes it before returning.
        IMipsDevice _dev = getMipsDeviceHandleByCore(probe, CoreNum);
        if (_dev == null) {
            return null;
        }
        return getDQInfoByDeviceHandle(probe, _dev);
    }

    /**
     * Reads the trace and configuration registers of the device into a device configuration.
     * The device is closed afterwards.
     *
     * @param probe the probe.
     * @param mipsDevice the device.
     * @return the device configuration.
     * @throws HdiException
     */
    public static DeviceConfiguration getDQInfoByDeviceHandle(IProbe probe, IMipsDevice mipsDevice)
            throws HdiException {

        DeviceConfiguration dqTargetInfo = null;
        long TCB_CTRL_A = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLA).getValue();
        long TCB_CTRL_B = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLB).getValue();
        long TCB_CTRL_C = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLC).getValue();
        long TCB_CTRL_D = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLD).getValue();
        long TCB_CTRL_E = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLE).getValue();

// reflect the off-chip trace mode in bit 1 of TCBCONTROLB
        boolean isOffChipTrace = mipsDevice.getTraceMode().getRevAll().isOffChip();
        // Only the local copy changes and the device register is not written; for example 0x10
        // becomes 0x12 in off-chip mode and stays 0x10 otherwise.
        if (isOffChipTrace) {
            TCB_CTRL_B |= 0x2;
        } else {
            TCB_CTRL_B &= ~0x2;
        }

        long Config = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG).getValue();
        long Config1 = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG1).getValue();
        long Config3 = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG3).getValue();

        // The map may be null when the counter registers can't be read; it is passed into the
        // configuration unchanged.
        HashMap<Long, HashMap<Integer, Long>> perfCtrlMap = getAllCorePerfControlRegMap(probe, mipsDevice);
        // TraceCBC and AvailConfig are not assigned again below and go into the configuration as
        // 0.
        long TraceCBC = 0;
        long AvailConfig = 0;
        long ITCVECNUM = 0;
        long DITCCTRL = 0;

// the registers below are only read when Config3 bit 8 is set.
        if (((Config3 >> 8) & 0x1) == 1) {
// do memory read the address for trace configuration,
            IAddress addr = mipsDevice.newAddress();
            // Both words are read from fixed virtual addresses with ASID 0 in target byte order
            // into one shared 4-byte buffer, so each value is converted before the buffer is
            // refilled.
            addr.setOffset(0xff303fc0L);
            addr.setSpace(IAddress.Space.HDI_SPACE_ANY);
            addr.setType(IAddress.Type.HDI_VIRTUAL_ADDR);
            addr.setAsid(0);

            byte[] readbuff2 = new byte[4];
            mipsDevice.readMemory(addr, (4), IMipsDevice.AccessSize.HDI_SIZE_32,
                    IMipsDevice.DataSize.HDI_DATA_SIZE_32,
                    IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, readbuff2, 0);
            ITCVECNUM = Util.toU32(readbuff2, 0, 4, false);

            addr.setOffset(0xffffffffff303fe0L);
            addr.setSpace(IAddress.Space.HDI_SPACE_ANY);
            addr.setType(IAddress.Type.HDI_VIRTUAL_ADDR);
            addr.setAsid(0);

            mipsDevice.readMemory(addr, (4), IMipsDevice.AccessSize.HDI_SIZE_32,
                    IMipsDevice.DataSize.HDI_DATA_SIZE_32,
                    IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, readbuff2, 0);
            DITCCTRL = Util.toU32(readbuff2, 0, 4, false);
        }

// the register may be unavailable; an all-ones value is treated as 0.
        long CMGCR_CONFIG = 0;
        // A read that throws is ignored and leaves 0; the reads of selects 5 and 7 below follow
        // the same pattern with different preset values.
        try {
            CMGCR_CONFIG = mipsDevice.getCoprocessorRegister(0, 16, 4, IMipsDevice.CopSize.HDI_COP_SIZE_32);
            if (CMGCR_CONFIG == 0xffffffffL) {CMGCR_CONFIG = 0;}
        } catch (Exception ex) {
        }

        // The GuestID width is probed only when the device reports running or halted; any other
        // run state leaves it 0.
        int GIDbitWidth = 0;
        IMipsDevice.RunState runState = mipsDevice.getRunState();
        if (runState == IMipsDevice.RunState.HDI_RUNNING
                || runState == IMipsDevice.RunState.HDI_HALTED) {
            GIDbitWidth = getGuestIdBitWidth(mipsDevice);
        }
        long PrID = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_PRID).getValue();
        long TCBCONFIG = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONFIG).getValue();
        // The revision is the low four bits of TCBCONFIG; for example 0x00000023 gives 3, which
        // enables the TCBSYS read, while revision 2 leaves TCBSYS at 0.
        int TCBRevision = (int) (TCBCONFIG & 0x0f);
        long TCBSYS = 0;
        if (TCBRevision >= 0x3) {
            TCBSYS = mipsDevice.getTraceMode().getRev3().getTcbsys();
        }

        String divisorConfig = mipsDevice.getConfig("TraceCycleCounterDivisor");
        int TraceCycCntDivisor = 0;
        try {
            // Integer.parseInt throws for a null or non-numeric setting, so a missing divisor
            // leaves 0.
            TraceCycCntDivisor = Integer.parseInt(divisorConfig);
        } catch (Exception exception) {
// can't get TraceCycCntDivisor value
        }

        // If the read throws, the preset 0x10004000 is kept; an all-ones read becomes 0 instead.
        long CMGCR_BASE = 0x10004000L;
        try {
            CMGCR_BASE = mipsDevice.getCoprocessorRegister(0, 16, 5, IMipsDevice.CopSize.HDI_COP_SIZE_32);
            if (CMGCR_BASE == 0xffffffffL) {CMGCR_BASE = 0;}
        } catch (Exception ex) {
        }

        // CMGCR_REGSIZE is not read from the device and is passed as 0.
        long CMGCR_REGSIZE = 0x0;
        long CMGCR_REV = 0x80c90500L;
        try {
            CMGCR_REV = mipsDevice.getCoprocessorRegister(0, 16, 7, IMipsDevice.CopSize.HDI_COP_SIZE_32);
            if (CMGCR_REV == 0xffffffffL) {CMGCR_REV = 0;}
        } catch (Exception ex) {
        }

        // This first configuration lets getCmDevice check isCPUMultiCore, and it is returned as it
        // is when no CM device is found.
        dqTargetInfo = new DeviceConfiguration(
                TCB_CTRL_A, TCB_CTRL_B, TCB_CTRL_C, TCB_CTRL_D, TCB_CTRL_E, TCBCONFIG,
                Config, Config1, Config3,
                CMGCR_CONFIG, GIDbitWidth,
                PrID, ITCVECNUM,
                perfCtrlMap,
                TraceCycCntDivisor, TCBSYS, DITCCTRL, TraceCBC, AvailConfig,
                CMGCR_BASE, CMGCR_REGSIZE, CMGCR_REV);

        IMipsDevice mipsCmDevice;
        // The core handle is closed in finally, after getCmDevice, because getCmDevice may read
        // its TraceCmMaster setting; the close also runs if the CM lookup throws.
        try {
            mipsCmDevice = getCmDevice(probe, mipsDevice, dqTargetInfo);
        } finally {
            mipsDevice.close();
        }

        if (mipsCmDevice != null) {
            // With a CM device, TCBCONTROLD is taken from the CM instead of the core, and the
            // configuration is rebuilt with 0 for the three CM global values while every other
            // field is reused.
            TCB_CTRL_D = mipsCmDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLD).getValue();
            dqTargetInfo = new DeviceConfiguration(
                    TCB_CTRL_A, TCB_CTRL_B, TCB_CTRL_C, TCB_CTRL_D, TCB_CTRL_E, TCBCONFIG,
                    Config, Config1, Config3,
                    CMGCR_CONFIG, GIDbitWidth,
                    PrID, ITCVECNUM,
                    perfCtrlMap,
                    TraceCycCntDivisor, TCBSYS, DITCCTRL, TraceCBC, AvailConfig,
                    0, 0, 0);
            mipsCmDevice.close();
        }
        return dqTargetInfo;
    }

    private static IMipsDevice getCmDevice(IProbe probe, IMipsDevice mipsDevice, DeviceConfiguration dqTargetInfo)
            throws HdiException {
        // The JTAG-index search is tried first; only when it finds nothing and the core reports
        // multicore is the processor number from the TraceCmMaster setting used. The returned
        // handle is open and the caller closes it.
        IMipsDevice mipsCmDevice = getMipsCmDeviceHandleViaJtagIndex(probe);
        if (mipsCmDevice == null) {
            if (dqTargetInfo.isCPUMultiCore) {
                String cmMaster = mipsDevice.getConfig("TraceCmMaster");
                mipsCmDevice = getMipsCmDeviceHandleViaTraceCmMasterConfig(probe, Integer.valueOf(cmMaster));
            }
        }
        return mipsCmDevice;
    }

    /**
     * this method returns the performance counter control registers,
     * keyed by tc index and then by counter index.
     *
     * @param probe
     * @param dev
     * @return MT available for CPU, one entry per tc on this vpe.
     * non-MT available for CPU, a single entry with key 0.
     * A counter which does not have bit 31 set ends the list of counters.
     * null if the registers can't be read.
     */
    public static HashMap<Long, HashMap<Integer, Long>>
    getAllCorePerfControlRegMap(IProbe probe, IMipsDevice dev) {
        HashMap<Long, HashMap<Integer, Long>> regMap = new HashMap<>();
        try {
            // Config3 bit 2 chooses the path. When it is set, each non-CM device on the chain with
            // the same processor number as dev contributes its TCs. When it is clear, only dev is
            // read, under key 0.
            long config3 = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG3).getValue();
            boolean isMtAse = (config3 & 0x4) > 0 ? true : false;
            if (isMtAse) {
                for (int idx = 0; idx < probe.getJtagChain().length; idx++) {
                    try {
                        IMipsDevice testDevice = probe.openMipsDevice(idx, -1, -1);
                        boolean isCm = testDevice.getVpeNumber() == -2;
                        if (!isCm) {
                            int procNum = testDevice.getProcessorNumber();
                            if (procNum == dev.getProcessorNumber()) {
                                // TC indexes 0 to 9 are probed and TCs not on this VPE are
                                // skipped; the first HdiException from getTcState ends the probe
                                // for that device.
                                for (int i = 0; i < 10; i++) {
                                    try {
                                        if (testDevice.getTcState(i).isOnThisVpe()) {
                                            HashMap<Integer, Long> ctrlMap = getPerfCtrlRegMap(testDevice, true, i);
                                            regMap.put((long) i, ctrlMap);
                                        }
                                    } catch (HdiException ex) {
                                        break;
                                    }
                                }
                            }
                        }
                        testDevice.close();
                    } catch (HdiException ex) {
                        // Not a valid device
                    }
                }
            } else {
                HashMap<Integer, Long> ctrlMap = getPerfCtrlRegMap(dev, false, 0);
                regMap.put((long) 0, ctrlMap);
            }
            return regMap;
        } catch (HdiException exception) {
            // A failure reading Config3 or the JTAG chain discards any partial results.
            return null;
        }
    }

    /**
     * Reads performance-counter control registers from coprocessor 0 register 25 at even selects
     * 0, 2, 4 and 6 and stores them under counter indexes 0 to 3. On MT devices the given TC is
     * made visible during the reads.
     */
    private static HashMap<Integer, Long> getPerfCtrlRegMap(
            IMipsDevice dev, boolean isMTase, int tcNum)
            throws HdiException {

        int restoreTCval = 0;
        int counterIndex = 0;
        HashMap<Integer, Long> PerfCtrlRegs = new HashMap<>();
        if (isMTase) {
            // The currently visible TC is saved so it can be restored after the reads.
            restoreTCval = dev.getTcVisible();
            dev.setTcVisible(tcNum);
        }
        // The loop stops after the first value with bit 31 clear, and that value is still stored.
        // For example, if select 0 has bit 31 set and select 2 does not, the map is {0: select 0,
        // 1: select 2}, and select 4 is never read.
        for (int i = 0; i < 7; i += 2) {
            long ctrlVal = dev.getCoprocessorRegister(0, 25, i, IMipsDevice.CopSize.HDI_COP_SIZE_32);
            PerfCtrlRegs.put(counterIndex, ctrlVal);
            counterIndex++;
            if (((ctrlVal >> 31) & 0x1) <= 0) {
                break;
            }
        }
        if (isMTase) {
            dev.setTcVisible(restoreTCval);
        }
        return PerfCtrlRegs;
    }

    /**
     * Gets the mips device handle by core.
     *
     * @param probehandle the probehandle
     * @return the mips device handle by core
     */
    private static IMipsDevice getMipsDeviceHandleByCore(IProbe probehandle, int CoreNum) {
        // Returns the first non-CM device whose processor number equals CoreNum and leaves it open
        // for the caller to close; the other devices it opens are closed.
        if (probehandle == null) {
            return null;
        }
        try {
            for (int i = 0; i < probehandle.getJtagChain().length; i++) {
                try {
                    IMipsDevice dev = probehandle.openMipsDevice(i, -1, -1);
                    if (dev.getProcessorNumber() == CoreNum && dev.getVpeNumber() != -2) {
                        return dev;
                    }
                    dev.close();
                } catch (HdiException ex) {
                    // An HdiException with code 0x182 skips to the next index; any other code
                    // stops the scan, and the method returns null.
                    if (ex.getCode() == 0x182) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            return null;
        } catch (HdiException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the mips cm device handle.
     *
     * @param probehandle the probehandle
     * @return the mips cm device handle
     */
    private static IMipsDevice getMipsCmDeviceHandleViaJtagIndex(IProbe probehandle)
            throws HdiException {
        // If several devices report VPE number -2, the last one on the chain is kept and earlier
        // ones are closed, so at most one CM handle stays open.
        IMipsDevice cmDevice = null;
        for (int idx = 0; idx < probehandle.getJtagChain().length; idx++) {
            IMipsDevice device = null;
            try {
                device = probehandle.openMipsDevice(idx, -1, -1);
                boolean isCm = device.getVpeNumber() == -2;
                if (isCm) {
                    closeQuietly(cmDevice);
                    cmDevice = device;
                } else {
                    device.close();
                }
            } catch (HdiException ex) {
                // skip devices that can't be opened
                closeQuietly(device);
            }
        }
        return cmDevice;
    }

    private static void closeQuietly(IMipsDevice device) {
        // Null is accepted and close failures are discarded, so finally blocks can call this on
        // any handle.
        if (device != null) {
            try {
                device.close();
            } catch (Exception ex) {
                // the handle is not used again
            }
        }
    }

    /**
     * Gets the guest id bit width.
     *
     * @param mipsDevice the mips device
     * @return the guest id bit width
     * @throws HdiException the hdi exception
     */
    private static int getGuestIdBitWidth(IMipsDevice mipsDevice) throws HdiException {
        // Returns 0 unless Config3 bit 23 is set, and also 0 unless bit 22 of coprocessor 0
        // register 12 select 6 is set.
        long config3 = mipsDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_CONFIG3).getValue();
        boolean isVzAse = ((config3 >> 23) & 0x1) > 0;
        if (!isVzAse) {
            return 0;
        }

        int guestIdBitCount = 0;
        long guestCtrl0 = mipsDevice.getCoprocessorRegister(0, 12, 6, IMipsDevice.CopSize.HDI_COP_SIZE_32);
        boolean isGuest1 = ((guestCtrl0 >> 22) & 0x1) > 0;
        if (isGuest1) {
            long savedGuestCtrl1 = mipsDevice.getCoprocessorRegister(0, 10, 4, IMipsDevice.CopSize.HDI_COP_SIZE_32);
            // The low eight bits of coprocessor 0 register 10 select 4 are written as ones and
            // read back, and the bits that stayed set are counted; a read-back low byte of 0x3F
            // gives 6.
            long gestCtrl1 = savedGuestCtrl1 | 0xff;
            mipsDevice.setCoprocessorRegister(0, 10, 4, IMipsDevice.CopSize.HDI_COP_SIZE_32, gestCtrl1);
            gestCtrl1 = mipsDevice.getCoprocessorRegister(0, 10, 4, IMipsDevice.CopSize.HDI_COP_SIZE_32);

            long id = gestCtrl1 & 0xff;
            for (int i = 0; i < 8; i++) {
                if (((id >> i) & 0x01) > 0) {
                    guestIdBitCount++;
                }
            }
            // The saved value is written back, so probing leaves the register as it was.
            mipsDevice.setCoprocessorRegister(0, 10, 4, IMipsDevice.CopSize.HDI_COP_SIZE_32, savedGuestCtrl1);
        }
        return guestIdBitCount;
    }

    /**
     * Writes the configuration of the cores in the mask to path + ".tcf"
     * and returns a file for the given path.
     *
     * @param probe
     * @param coremask
     * @param path        the absolute path
     * @return file object
     * @throws IOException,HdiException
     */
    public static File saveOfflineDQInfoFile(IProbe probe, long coremask, String path) throws IOException, HdiException {
        File file = null;
        FileWriter fw = new FileWriter(path + ".tcf");
        PrintWriter out = new PrintWriter(fw);
        try {
            // Mask bits are walked from bit 0 upward, where bit i means core i; for example 0b101
            // writes cores 0 and 2. A mask with bit 63 set is negative and writes no core
            // sections. Cores with no matching device are left out.
            long tmp = coremask;
            int i = 0;
            while (tmp > 0) {
                if ((tmp & 0x01) == 1) {
                    DeviceConfiguration info = getDQInfoByCore(probe, i);
                    if (info != null) {
                        out.println(info.toSaveFileString());
                    }
                }
                tmp = tmp >> 1;
                i++;
            }
            // The CM section comes after all cores, and it is an empty line when no CM device is
            // found.
            out.println(getCMSaveOfflineInfo(probe));
        } finally {
            // Closing the PrintWriter also closes the FileWriter, and this runs even if a read
            // throws.
            out.close();
        }
        file = new File(path);
        return file;
    }

    private static String getCMSaveOfflineInfo(IProbe probe) throws HdiException {
        // Core 0's configuration is read first to learn whether the chip is multicore. A fresh
        // core 0 handle is then opened because getDQInfoByCore closes its own.
        DeviceConfiguration dqTargetInfo = getDQInfoByCore(probe, 0);
        IMipsDevice mipsDevice0 = getMipsDeviceHandleByCore(probe, 0);
        IMipsDevice mipsCmDevice = null;
        try {
            mipsCmDevice = getCmDevice(probe, mipsDevice0, dqTargetInfo);
            if (mipsCmDevice == null) {
                return "";
            }
            long TCB_CTRL_B = mipsCmDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLB).getValue();
            long TCB_CTRL_D = mipsCmDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLD).getValue();
            long TCB_CTRL_E = mipsCmDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLE).getValue();
            long TCBCONFIG = mipsCmDevice.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONFIG).getValue();
            StringBuilder sb = new StringBuilder();
            sb.append("[section 1]\n");
            sb.append("VERSION=4.0\n");
            sb.append("Core=cm\n");
            // Values are formatted as 0x plus eight uppercase hex digits, so 2 becomes 0x00000002.
            sb.append("TCBCONTROLB=" + String.format("0x%1$08X", TCB_CTRL_B) + "\n");
            sb.append("TCBCONTROLD=" + String.format("0x%1$08X", TCB_CTRL_D) + "\n");
            sb.append("TCBCONTROLE=" + String.format("0x%1$08X", TCB_CTRL_E) + "\n");
            sb.append("TCBCONFIG=" + String.format("0x%1$08X", TCBCONFIG) + "\n");
            // Sections 2 and 3 are written with no entries.
            sb.append("[section 2]\n");
            sb.append("[section 3]\n");
            return sb.toString();
        } catch (Exception ex) {
        } finally {
            // Both handles are closed on every exit, and any exception above returns "".
            closeQuietly(mipsCmDevice);
            closeQuietly(mipsDevice0);
        }
        return "";
    }

    /**
     * Gets the mips device handle via trace cm master config.
     *
     * @param probehandle        the probehandle
     * @param cmTraceMasterProc the trace cm master
     * @return the mips device handle
     */
    private static IMipsDevice getMipsCmDeviceHandleViaTraceCmMasterConfig(IProbe probehandle, int cmTraceMasterProc) {
        try {
            // Returns the first device whose processor number matches, whether or not it is the CM
            // device, and leaves it open; any exception, including a failed open, returns null.
            IMipsDevice mipsCmDevice = null;
            for (int idx = 0; idx < probehandle.getJtagChain().length; idx++) {
                IMipsDevice mipsDevice = probehandle.openMipsDevice(idx, -1, -1);
                if (cmTraceMasterProc == mipsDevice.getProcessorNumber()) {
                    mipsCmDevice = mipsDevice;
                    break;
                }
                mipsDevice.close();
            }
            return mipsCmDevice;
        } catch (Exception ex) {
            return null;
        }
    }
}
