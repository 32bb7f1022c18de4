/*
 * Decodes the low 32 bits of a TMOAS trace word into fields and renders them as text. The fields
 * are ISA mode, POM, ASID, EPL, sync and pendL, plus the PiKill, IBT, VP and guest-id fields when
 * the device flags enable them. configure sets the static bit positions and ASID mask from the
 * device configuration, and it must run before any message is decoded. Until then every shift and
 * the ASID mask stay 0, and getPomString has no modes table. Decoding also writes each message's
 * ISA mode into the shared device configuration, so the last decoded message sets that value.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

/**
 * Object composition for the TMOAS info that's in our trace stream.
 */
public class Tmoas implements ITmoas {
    /**
     * Chosen in configure from the ASID width and used only by toString.
     */
    private static String asidFormatter;

    private  int  isam;
    private  static       int ISAM_SHIFT;
    private  static final int ISAM_MASK  = 0x3;

    private  int  pom;
    private  static       int POM_SHIFT;
    private  static final int POM_MASK = 0x7;

    private  int  asid;
    private  static final int ASID_SHIFT = 0;
    private  static       int ASID_MASK; // 8 or 10 bits, set in configure()

    
    private long pendL;
    private static int PENDL_SHIFT;
    private static final int PENDL_MASK = 0xf;
    
    
	@Override
	public  int getIsam() {return isam;}
	@Override
	public  int getPom() {return pom;}
	@Override
	public  int getAsid() {return asid;}
	@Override
	public  long getPendL() {return pendL;}
	
	private  int  epl;            // bits 13..14 nominal; shifted like ASID
	private  static       int EPL_SHIFT;
	private  static int EPL_MASK = 0x3;
	@Override
	public  int getEpl() {return epl;}

	private  boolean insclIBT;      // IBT instr executed
	//	 when we saw this trace message.
	private static int INSCLIBT_MASK = 1;
	 private static      int INSCIBT_SHIFT;
	 @Override
	public  boolean isInsclIbt() {return insclIBT;}

	private int contextId;
	private static      int VPID_SHIFT;
	@Override
	public  int getContextId() {return contextId;}
	
	private int guestid = -1;
	private static      int GUESTID_SHIFT;
	@Override
	public  int getGuestid() {return guestid;}

	/**
	 * Maps the 2-bit ISA mode to cpuMode: 0 gives 0, 1 gives 3, and 2 or 3 give 1.
	 */
	private final static int[] cpuModeFromIsam = {0,3,1,1};

	private  int  cpuMode;

	private  boolean   sync;
	private  static      int SYNC_SHIFT;
	@Override
	public   int getCpuMode() {return cpuMode;}
	
	private  static int SYNC_MASK = 1;
	@Override
	public  boolean isSync() {return sync;}

	private  boolean  pikill;
	private  static      long PIKILL_SHIFT;
	private  static final long PIKILL_MASK = 1L;
	@Override
	public  boolean isPiKill() { return pikill;  }

	/**
	 * contextId and asid start at -1, meaning not decoded. The decoding constructor calls this
	 * first, so optional fields whose feature is off keep -1.
	 */
	public Tmoas () {
	    contextId = -1;
	    asid = -1;
	}
	
	public Tmoas (long rawAd) {
		this();
                int ad = (int)rawAd;

		final DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;

		// Example with 8-bit ASIDs and ad=0x1A05: isam=(0x1A05>>11)&3=3, so cpuMode is 1;
		// pom=(0x1A05>>8)&7=2, shown as "kX1"; asid=0x05.
		isam   = (ad >> ISAM_SHIFT) & ISAM_MASK;
		cpuMode   = cpuModeFromIsam[isam];
		// Side effect: overwrites the global ISA mode with this message's value.
		dqTargetInfo.isam   = isam; 

		pom    = (ad >> POM_SHIFT)  & POM_MASK;

		asid   = (ad >> ASID_SHIFT) & ASID_MASK;

      	// pikill is decoded only on MT devices, and it stays false otherwise.
      	if (dqTargetInfo.isMtAse) {
			pikill = (((ad >> PIKILL_SHIFT) & PIKILL_MASK) == 1);
		}

      	sync = (((ad >> SYNC_SHIFT) & SYNC_MASK) == SYNC_MASK);
      	
      	epl = (ad >> EPL_SHIFT) & EPL_MASK;
      	
      	pendL = (ad >> PENDL_SHIFT) & PENDL_MASK;
      	
      	// configure gives IBT and PiKill the same bit position, 20 plus the ASID delta, so the
      	// flags that are enabled decide which field reads that bit.
      	if (dqTargetInfo.tmoasHasIbt) {
      		insclIBT = ((ad >> INSCIBT_SHIFT) & INSCLIBT_MASK) == INSCLIBT_MASK;
      	}

		if (dqTargetInfo.tmoasHasVpId) {
			// The VP field width comes from the device's contextIdBitMask rather than from a
			// static mask.
			contextId = (ad >> VPID_SHIFT) & dqTargetInfo.contextIdBitMask;
		}
		
		if (dqTargetInfo.isVzAse) {
			guestid = (ad >> GUESTID_SHIFT) & MipsDequeEngine.deviceConfiguration.guestIdBitMask;
		}
	}

	/**
	 * Every field above the ASID moves up by two bits when ASIDs are 10 bits wide. Example: with
	 * the extension, POM_SHIFT=10, ISAM_SHIFT=13, SYNC_SHIFT=17, VPID_SHIFT=23, GUESTID_SHIFT=25
	 * and ASID_MASK=0x3FF. Without it, they are 8, 11, 15, 21, 23 and 0xFF.
	 */
	public static void configure (DeviceConfiguration dqTargetInfo) {
        int asidDelta = 0;
        if (dqTargetInfo.extendAsidTo10bits) {
            asidDelta = 2;
            asidFormatter = "%1$02X";
        } else {
            asidDelta = 0;
            asidFormatter = "%1$03X";
        }
        
		POM_SHIFT = 8  + asidDelta;
        ISAM_SHIFT  = POM_SHIFT + 3; // from LS bit of POM
        EPL_SHIFT = 13 + asidDelta;
        SYNC_SHIFT = 15 + asidDelta;
        
        PENDL_SHIFT = 16 + asidDelta;
        INSCIBT_SHIFT = 20 + asidDelta;
        PIKILL_SHIFT = 20 + asidDelta;
        VPID_SHIFT = 21 + asidDelta;
        
        
		GUESTID_SHIFT = 23 + asidDelta;
		ASID_MASK = (1 << (8 + asidDelta)) - 1;
		// For iflow traces the three kernel POM codes all read as plain "kernel".
		modes = dqTargetInfo.targetConfiguration.isIflowTrace ? modeStringIFlow : modeString;
		}
	
	private final static String[] POMS = { "k00", "k10", "kX1", "dbg", "sup", "usr", "110", "111" };

	@Override
	public  void toString(StringBuilder sb) {
		final DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;

		sb.append(" asid=");
		sb.append(String.format(asidFormatter, asid));
		
		sb.append(" pom=");
		// Prints the raw hex POM when tmValues is set, and otherwise the mnemonic from POMS, which
		// indexes safely because pom is masked to 0..7.
		if (CmdLineArgs.tmValues)
			sb.append("0x" + Integer.toHexString(pom));
		else
			sb.append(POMS[pom]);
		
		sb.append(" isam=");
		sb.append(isam);
		
		sb.append(" sync=");
		sb.append(sync ? "1" : "0");
		
		sb.append(" pendl=");
		sb.append(String.format("%1$02d", pendL));

		if (dqTargetInfo.isMtAse) {
			sb.append(" pkill=");
			sb.append(pikill ? "1" : "0");
		}
		
    	if (dqTargetInfo.tmoasHasIbt) {
    		sb.append(" ibt=");
    		sb.append(insclIBT ? "1" : "0");
    	}		
    	
		if (dqTargetInfo.tmoasHasVpId) {
			sb.append(" vid=");
			sb.append(contextId);
		}
		
		if (dqTargetInfo.isVzAse) {
			sb.append(" gid=");
			sb.append(guestid);
		}
	}

    private final static   String[] modeString = { "kernel (exl=0 erl=0)", "kernel (exl=1 erl=0)", "kernel (erl=1)", "debug", "supervisor", "user", "unknown6", "unknown7"  };
    private final static   String[] modeStringIFlow = { "kernel", "kernel", "kernel", "debug", "supervisor", "user", "unknown6", "unknown7"  };
    private static         String[] modes;

	@Override
	public  String getPomString() {
		return modes[pom];
	}

	@Override
	public  String getIsaString() {
		// isam 2 and 3 both name the compressed ISA, and whether the device has microMIPS decides
		// which name is used.
		switch (isam) {
		case 0:  return "MIPS32";
		case 1:  return "MIPS64";
		default: 
		    if (MipsDequeEngine.deviceConfiguration.isMicromipsAse)
		        return "microMIPS";
            else
                return "MIPS16";
		}
	}

	@Override
	public  String getAsidString() {
		return String.format("0x%1$02X", asid);
	}

	@Override
	public  String getModeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mode ");
		sb.append(getPomString());
		sb.append(", isa=");
		sb.append(getIsaString());
		sb.append(", asid=");
		sb.append(getAsidString());

		if (MipsDequeEngine.deviceConfiguration.tmoasHasVpId) {
			// show the VP number using a VPxx notation
			sb.append(", VP");
			sb.append(contextId);
		}

		// The guest label appears only on I6400 cores with VZ, and guest id 0 prints as Root.
		if (MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6400 && MipsDequeEngine.deviceConfiguration.isVzAse) {
			if (guestid == 0) {
				sb.append(", Root");
			} else {
				sb.append(", G");
				sb.append(guestid);
			}
		}

		return sb.toString();
	}

    public static String getAsidFormatter() {
        return asidFormatter;
    }

	@Override
	public int getWidth() {
		// This layout reports no width.
		return 0;
	}

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        final Tmoas other = (Tmoas) obj;
        // Equality looks only at POM, ISA mode and ASID, so messages that differ in sync, EPL,
        // pendL or the optional fields compare equal.
        return this.getPom() == other.getPom() && this.getIsam() == other.getIsam() && this.getAsid() == other.getAsid();
    }

}
