/*
 * Decodes a TMOAS2 trace word and renders it as text. Bit 0 of the word selects whether the
 * identifier field holds a 10-bit ASID or a 16-bit MMID. configure fixes the low field positions
 * (POM at bit 1, ISA mode at 4, sync at 6, IBT at 7, guest id at 8) and where the identifier
 * starts, and it must run before decoding. Each decoding constructor then rewrites the static ASID
 * mask and VP shift for its own identifier width, so those statics follow the most recently
 * decoded message. getWidth reports the word's total bit count, and decoding also writes the ISA
 * mode into the shared device configuration.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

/**
 * Object composition for the TMOAS2 info that's in our trace stream.
 */
public class Tmoas2 implements ITmoas {
    private static final int ASID_WIDTH = 10;
    private static final int MMID_WIDTH = 16;
    /**
     * Number of bits below the ASID/MMID field; configure sets it equal to ASID_SHIFT, and
     * getWidth adds to it.
     */
    private static int baseStaticWidth;

    /**
     * Taken from bit 0 of the raw word: 1 means the identifier is an MMID.
     */
    private boolean isMmid;
    
    private  static String asidFormatter;

    private  int  isam;
    private  static       int ISAM_SHIFT;
    private  static final int ISAM_MASK  = 0x3;
    
    @Override
	public  int getIsam() {return isam;}

    private  int  pom;
    private  static       int POM_SHIFT;
    private  static final int POM_MASK = 0x7;
    
    @Override
	public  int getPom() {return pom;}
    
    //  ASID shift is set in configure(), the mask per message from the asid/mmid width
    private  int  asidMmid;
    private  static       int  ASID_SHIFT = 0;
    private  static       int  ASID_MASK;
    
    @Override
	public  int getAsid() {
		return asidMmid;
	}

    /**
     * TMOAS2 has no pendL or EPL field, so both getters return 0.
     */
    @Override
	public  long getPendL() {
		return 0L;
	}
    
	@Override
	public  int getEpl() {
		return 0;
	}

	private  boolean insclIBT;
	private  static      int INSCIBT_SHIFT;
	private  static int INSCLIBT_MASK = 1;
	@Override
	public  boolean isInsclIbt() {return insclIBT;}

	private int contextId;
	private static      int VPID_SHIFT;
	@Override
	public  int getContextId() {return contextId;}

	private  int  guestid;
	private static int GUESTID_SHIFT;
	private static int GUESTID_WIDTH;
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

    @Override
	public  boolean isPiKill() { 
    	// TMOAS2 so always false 
    	return false;  
    }

    /**
     * Marks the optional ids and the identifier as not decoded.
     */
    public Tmoas2 () { 
    	guestid = -1;
        contextId = -1;
        asidMmid = -1;
	}
	
	private final static String[] POMS = { "k00", "k10", "kX1", "dbg", "sup", "usr", "110", "111" };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }

	@Override
	public  void toString (StringBuilder sb) {
        final DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;

        // Three hex digits for an ASID and four for an MMID.
        if (!isMmid) {
            sb.append(" asid=");
            sb.append(String.format("%1$03X", asidMmid));
        } else {
            sb.append(" mmid=");
            sb.append(String.format("%1$04X", asidMmid));
        }
        sb.append(" pom=");
        if (CmdLineArgs.tmValues)
            sb.append("0x" + Integer.toHexString(pom));
        else
            sb.append(POMS[pom]);
        
        sb.append(" isam=");
        sb.append(isam);
        sb.append(" sync=");
        sb.append(sync ? "1" : "0");
        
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
        // Prints four hex digits after 0x for both identifier kinds.
        return String.format("0x%1$04X", asidMmid);
    }

    public static String getAsidFormatter() {
        return asidFormatter;
    }

    /**
     * This constructor does not call the no-argument one, so contextId and guestid stay 0 rather
     * than -1 when their feature is off.
     */
    public Tmoas2 (final long rawAd) {
        final int ad = (int)rawAd;

        final DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;

        // The identifier kind is read first because the ASID mask and VP shift depend on it.
        isMmid = (ad & 1) == 1;
        
        // determine asid/mmid dynamically
        final int idWidth = isMmid ? MMID_WIDTH : ASID_WIDTH;
        

        // Overwrites shared statics for every message, and the VP field starts right after the
        // identifier. Example on a VZ device (ASID_SHIFT 13): an MMID gives mask 0xFFFF and
        // VPID_SHIFT 29, while an ASID gives 0x3FF and 23.
        VPID_SHIFT = ASID_SHIFT + idWidth;
        ASID_MASK = (1 << idWidth) - 1;
        
        isam   = (ad >> ISAM_SHIFT) & ISAM_MASK;
        cpuMode   = cpuModeFromIsam[isam];
        // Side effect: overwrites the global ISA mode with this message's value.
        dqTargetInfo.isam   = isam; 
        pom    = (ad >> POM_SHIFT)  & POM_MASK;
        
        asidMmid   = (ad >> ASID_SHIFT) & ASID_MASK;
        sync = ((ad >> SYNC_SHIFT) & SYNC_MASK) == SYNC_MASK;

        if (dqTargetInfo.tmoasHasIbt) {
            insclIBT = ((ad >> INSCIBT_SHIFT) & INSCLIBT_MASK) == INSCLIBT_MASK;
        }

        if (dqTargetInfo.tmoasHasVpId) {
            // A configured tracedVp, meaning any value other than -1, replaces the VP bits in the
            // word.
            if (MipsDequeEngine.deviceConfiguration.tracedVp != -1) {
                    contextId = MipsDequeEngine.deviceConfiguration.tracedVp;
            } else {
                contextId = (ad >> VPID_SHIFT) & dqTargetInfo.contextIdBitMask;
            }
        }
        
        if (dqTargetInfo.isVzAse) {
            guestid = (ad >> GUESTID_SHIFT) & MipsDequeEngine.deviceConfiguration.guestIdBitMask;
        }
    }

    /**
     * GUESTID_WIDTH is set to 5 only for VZ devices and is otherwise 0 unless set earlier. The
     * identifier therefore starts at bit 13 with VZ and at bit 8 without it.
     */
    public static void configure (final DeviceConfiguration dqTargetInfo) {
        asidFormatter = "%1$02X";

        
        POM_SHIFT   = 1;
        ISAM_SHIFT    = 4;

        SYNC_SHIFT = 6;
        INSCIBT_SHIFT = 7;
        
        GUESTID_SHIFT = 8;
        if (dqTargetInfo.isVzAse) {
            GUESTID_WIDTH = 5;
        }
        
        // the asid/mmid field follows the guest id
        ASID_SHIFT = GUESTID_SHIFT + GUESTID_WIDTH;
        baseStaticWidth = ASID_SHIFT;
        
        // For iflow traces the three kernel POM codes all read as plain "kernel".
        modes = dqTargetInfo.targetConfiguration.isIflowTrace ? modeStringIFlow : modeString;
    }


    @Override
    public  String getModeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mode ");
        sb.append(getPomString());
        sb.append(", isa=");
        sb.append(getIsaString());
        if (!isMmid) {
            sb.append(", asid=");
        } else {
            sb.append(", mmid=");
        }
        sb.append(getAsidString());

        if (MipsDequeEngine.deviceConfiguration.tmoasHasVpId) {
            // show the VP number using a VPxx notation
            sb.append(", VP");
            sb.append(contextId);
        }

        // The guest label appears only on I6500 cores with VZ, and guest 0 prints as Root.
        if (MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6500 && MipsDequeEngine.deviceConfiguration.isVzAse) {
            if (guestid == 0) {
                sb.append(", Root");
            } else {
                sb.append(", G");
                sb.append(guestid);
            }
        }
        
        return sb.toString();
    }

    @Override
    public int getWidth() {
        // Example: on a VZ device (base 13) with 3 context-id bits, an MMID message gives
        // 13+3+16=32 bits and an ASID message gives 26.
        return baseStaticWidth + MipsDequeEngine.deviceConfiguration.contextIdBitCount + (isMmid ? MMID_WIDTH : ASID_WIDTH );
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Tmoas2)) {
            return false;
        }
        final Tmoas2 other = (Tmoas2) obj;
        // Equality ignores the identifier kind, sync, IBT, VP and guest id, so an ASID and an MMID
        // with equal values compare equal.
        return this.getPom() == other.getPom() && this.getIsam() == other.getIsam() && this.getAsid() == other.getAsid();
    }

}
