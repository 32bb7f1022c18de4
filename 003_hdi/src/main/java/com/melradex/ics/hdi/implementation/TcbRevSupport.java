/*
 * Reports which revisions are supported, as nine booleans fixed at construction. There are five
 * rev flags for 0 to 4, three ifrev flags for 0, 2 and 3, and bcm.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRevSupport;

public class TcbRevSupport implements ITcbRevSupport {

	boolean rev0;
	boolean rev1;
	boolean rev2;
	boolean rev3;
	boolean rev4;
	boolean ifrev0;
	boolean ifrev2;
	boolean ifrev3;
	boolean bcm;
	
	/**
	 * The arguments are all booleans and are positional, so passing two of them in the wrong order
	 * compiles but silently mislabels support.
	 */
	public TcbRevSupport(boolean rev0, boolean rev1, boolean rev2,
			boolean rev3, boolean rev4, boolean ifrev0, boolean ifrev2, boolean ifrev3,
			boolean bcm) 
	{
		this.rev0 = rev0;
		this.rev1 = rev1;
		this.rev2 = rev2;
		this.rev3 = rev3;
		this.rev4 = rev4;
		this.ifrev0 = ifrev0;
		this.ifrev2 = ifrev2;
		this.ifrev3 = ifrev3;
		this.bcm = bcm;
	}

	@Override
	public boolean isRev0() {
		return rev0;
	}

	@Override
	public boolean isRev1() {
		return rev1;
	}

	@Override
	public boolean isRev2() {
		return rev2;
	}

	@Override
	public boolean isRev3() {
		return rev3;
	}

	@Override
	public boolean isRev4() {
		return rev4;
	}

	@Override
	public boolean isIfRev0() {
		return ifrev0;
	}

	@Override
	public boolean isIfRev2() {
		return ifrev2;
	}

	@Override
	public boolean isIfRev3() {
		return ifrev3;
	}

	@Override
	public boolean isBcm() {
		return bcm;
	}

}
