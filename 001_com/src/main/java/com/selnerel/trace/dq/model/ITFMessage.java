package com.selnerel.trace.dq.model;

import java.math.BigInteger;

public interface ITFMessage {

	/**
	 * @return true if current message is branch destination, false otherwise
	 */
	boolean isBranchDestination();
	
	/**
	 * @return true, if current message is fused branch, otherwise false.
	 */
	boolean isFusedBranch();
	
	/**
	 * @return true, if current message is fused instruction, otherwise false.
	 */
	boolean isFusedInstr();

	/**
	 * @return true, if current message is idle cycle, otherwise false.
	 */
	boolean isIdleCycle();

	/**
	 * @return true, if current message is load, otherwise false.
	 */
	boolean isLoad();

	/**
	 * @return the source core id.
	 */
	long getCoreNum();

	long getCosId();

	long getFrameNumMajor();
			
	/**
	 * The frame value is a BigInteger so that 128-bit frames, reported by isUpr128, fit in one
	 * value.
	 */
	BigInteger getFrameValue();
	
	int getInsComp();
	
	boolean isFuncCallRet();

	/**
	 * @return true, if current message is Instruction, otherwise false.
	 */
	boolean isInst();

	/**
	 * @return true, if current message is instruction miss, otherwise false.
	 */
	boolean isInstructionMiss();
	
	boolean isIPC();
	
	boolean isLsuCacheHit();
	
	boolean isStore();
	
	/**
	 * The load/store address and data are plain longs, so at most 64 bits of data are carried
	 * here.
	 */
	long getLoadStoreAddress();
	
	long getLoadStoreData();
	
	boolean isOverflow();
	
	long getPc();
	
	/**
	 * The context id is separate from getCoreNum, so records from one core can still differ by
	 * context.
	 */
	long getContextId();
	
	/**
	 * @return true, if current message is 128bit width, otherwise false.
	 */
	boolean isUpr128();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString();

}
