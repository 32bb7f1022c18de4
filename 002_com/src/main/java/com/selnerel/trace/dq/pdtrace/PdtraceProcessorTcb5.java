/*
 * Turns a queue of PDtrace TCB5 trace messages into trace records through a state machine driven
 * by traceProcessorState. handleStateInitSyncBranch finds a starting branch or IPC message.
 * handleStateIdle then inspects the next queued message and sends it to the IPC resync (2),
 * load/store (4) or branch likely (5) handlers, or to the restart paths (1 and 3) that
 * resolveBranch completes; the handlers set the state back to 0 when they finish, or chain to
 * state 5 when an IPC resync lands on a branch likely. Lookahead helpers link TMO, TPC, TLA, TSA
 * and TD messages to the message they belong to, while per-context PC and load/store addresses
 * live in ContextManager.stateArray. A DQException with error code 9 makes the handlers drop
 * queued messages up to the message the exception carries and reset the trace stack.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.BigIntegerFactory;
import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceProcessor;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.core.TraceRecordFlags;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF34Message;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TFTimeStamp;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Trace message processor for PDtrace TCB5 message streams. Resolves branch, IPC,
 * load/store and data messages into trace records.
 */
public class PdtraceProcessorTcb5
                extends TraceProcessor
{
    /**
     * Creates the processor for the given trace source and device configuration.
     */
    public PdtraceProcessorTcb5(ITraceSource traceSource, DeviceConfiguration deviceConfig)
    {
        super(traceSource, deviceConfig);
        // The load/store miss address flag is set from the load/store miss flag, so code reading
        // isTmLoadStoreMissHasAddr sees the same value as isTmLoadStoreMiss.
        isTmLoadStoreMissHasAddr = isTmLoadStoreMiss;
    }

    /**
     * Creates the MDI load/store data value frame.
     *
     * @param tfm the target message
     * @param instInfo instruction information for the load or store instruction
     * @param address the address
     * @param dataVal the data being transferred
     * @param badAddress true if the target address is untrustworthy
     */
    private void createMdiFrameLoadStoreDataVal(TFMessage tfm, IInstructionInfo instInfo, long address,
                                                BigInteger dataVal, boolean badAddress)
        throws DQException
    {
        // The MSA check uses the current PC of the message's context, not the data address, so the
        // choice follows the instruction being executed. Only an MSA access whose address is not
        // 8-byte aligned goes to the misaligned builder; every other access, MSA or not, goes to
        // createMdiFrameLoadStoreDataVal5.
        long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
        int msaSize = isMsaAtAddress(tfm.contextId, currentPc);
        boolean isMsa = msaSize != 0;

        if (isMsa)
        {
            // MSA accesses that are not 8 byte aligned are handled separately
            boolean isMisaligned = (address & 0x07L) != 0;
            // For example address 0x1003 gives 0x1003 & 0x07 = 3, so it is misaligned; 0x1008
            // gives 0 and takes the aligned path.
            if (isMisaligned)
            {
                createMdiFrameLoadStoreDataVal5MA(tfm, instInfo, address, dataVal, badAddress);
            }
            else
            {
                createMdiFrameLoadStoreDataVal5(tfm, instInfo, address, dataVal, badAddress);
            }
        }
        else
        {
            createMdiFrameLoadStoreDataVal5(tfm, instInfo, address, dataVal, badAddress);
        }
    }

    /**
     * Creates the MDI frame address value 5.
     *
     * @param tfm the target message
     * @param instInfo instruction information for the load or store instruction
     * @param address the address being stored
     * @param dataVal the data being stored
     * @param badAddress true if the load or store address is untrustworthy
     */
    private void createMdiFrameLoadStoreDataVal5(TFMessage tfm, IInstructionInfo instInfo, long address,
                                                 BigInteger dataVal, boolean badAddress)
        throws DQException
    {
        // Builds one load/store data record. The record type comes from getMdiLoadStoreType and
        // the MSA size from isMsaAtAddress at the current PC; both branches build the record from
        // the same arguments and differ only in what they do to it before queuing.
        BigInteger setDataValue = dataVal;
        long addr = address;
        boolean isMsa = false;

        long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
        int type = getMdiLoadStoreType(instInfo, tfm);

        // Without an associated first TD message the upper-128 flag stays false; otherwise it is
        // copied from that TD.
        boolean noUpr128 = false;
        if (tfm.associatedTd0 != null)
        {
            noUpr128 = tfm.associatedTd0.upr128;
        }

        // For a TF3 message the UTM frame is queued before the data record, so it precedes the
        // record in the output.
        if (tfm instanceof TF3)
        {
            createMdiFrameUtm(tfm);
        }

        int msaSize = isMsaAtAddress(tfm.contextId, currentPc);
        isMsa = (msaSize != 0);

        // MSA path: the record goes through checkLsmIndicator before being queued, and the
        // badAddress argument is not applied to it.
        if (isMsa)
        {
            TraceRecord tr = new TraceRecord(deviceConfig,
                                             tfm,
                                             type,
                                             tfm.frameNumMajor,
                                             new TraceRecordFlags(tfm),
                                             addr,
                                             setDataValue,
                                             noUpr128,
                                             isMsa,
                                             msaSize,
                                             tfm.overflow);

            checkLsmIndicator(tfm, tr);
            addTraceRecordToQueue(tr);
            return;
        }

        // Non-MSA path: the record carries the caller's untrusted-address flag, which comes from
        // dontTrustDeltaAdLoads or dontTrustDeltaAdSaves depending on the cycle type.
        if (!isMsa)
        {
            TraceRecord tr = new TraceRecord(deviceConfig,
                                             tfm,
                                             type,
                                             tfm.frameNumMajor,
                                             new TraceRecordFlags(tfm),
                                             addr,
                                             setDataValue,
                                             noUpr128,
                                             isMsa,
                                             msaSize,
                                             tfm.overflow);
            tr.dontTrustAddress = badAddress;
            addTraceRecordToQueue(tr);
        }
    }

    /**
     * Creates the MDI frame address value 5 for misaligned MSA accesses.
     *
     * @param tfm the target message
     * @param instInfo instruction information for the load or store instruction
     * @param address the address
     * @param dataVal the data being transferred
     * @param badAddress true if the load or store address is untrustworthy
     */
    private void createMdiFrameLoadStoreDataVal5MA(TFMessage tfm, IInstructionInfo instInfo, long address,
                                                   BigInteger dataVal, boolean badAddress)
        throws DQException
    {
        // Builds records for an MSA access that crosses an 8-byte boundary, split over two calls
        // that share the fields oldAddr and misaligned_addr. A call with oldAddr at 0 emits the
        // first record and, if the address is misaligned, stores the follow-on address and moves
        // the PC back so the same instruction is processed again; the next call takes oldAddr as
        // its address and clears it.
        BigInteger setDataValue = dataVal;
        long addr = address;
        boolean isMsa = false;

        long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
        int type = getMdiLoadStoreType(instInfo, tfm);
        boolean noUpr128 = false;
        if (tfm.associatedTd0 != null)
        {
            noUpr128 = tfm.associatedTd0.upr128;
        }

        int msaSize = isMsaAtAddress(tfm.contextId, currentPc);
        isMsa = (msaSize != 0);

        // First half: nothing is pending from an earlier call, so the record uses the address as
        // given.
        if (isMsa && oldAddr == 0)
        {
            TraceRecord tr = new TraceRecord(deviceConfig,
                                             tfm,
                                             type,
                                             tfm.frameNumMajor,
                                             new TraceRecordFlags(tfm),
                                             addr,
                                             setDataValue,
                                             noUpr128,
                                             isMsa,
                                             msaSize,
                                             tfm.overflow);

            checkLsmIndicator(tfm, tr);
            addTraceRecordToQueue(tr);
            // Worked example for address 0x1003: the PC steps back 4 bytes, oldAddr becomes
            // (0x1003 + 0x0F) & 0xFFFFFFF8 = 0x1012 with the low three bits cleared = 0x1010, and
            // misaligned_addr keeps 0x1003 for the size of a later record.
            if ((addr & 0x07L) != 0)
            {
                setCurrentPcVal(tfm, currentPc - 4, false);
                oldAddr = (addr + 0x0f) & 0xFFFFFFF8L;
                misaligned_addr = addr;
            }
            return;
        }
        else
        {
            // Second half: a pending oldAddr replaces the passed address and is cleared at once,
            // and realigned marks the record built below as the continuation.
            boolean realigned = false;
            if (oldAddr != 0)
            {
                addr = oldAddr;
                oldAddr = 0;
                realigned = true;
            }
            boolean msaHandled = false;
            if (!isMsa)
            {
                // oldAddr is zero at this point, so the size argument is the low four bits of the
                // address saved by the first half, for example 0x1003 & 0x0F = 3.
                TraceRecord tr = new TraceRecord(deviceConfig,
                                                 tfm,
                                                 type,
                                                 tfm.frameNumMajor,
                                                 new TraceRecordFlags(tfm),
                                                 addr,
                                                 setDataValue,
                                                 noUpr128,
                                                 isMsa,
                                                 (oldAddr == 0 ? misaligned_addr & 0x0F : msaSize),
                                                 tfm.overflow);

                tr.dontTrustAddress = badAddress;
                addTraceRecordToQueue(tr);
                msaHandled = true;
            }

            // On this path the UTM frame for a TF3 message comes after the non-MSA record and
            // before the MSA record below.
            if (tfm instanceof TF3)
            {
                createMdiFrameUtm(tfm);
            }

            if (!msaHandled && isMsa)
            {
                // A still-misaligned address in this call starts a new split pair the same way the
                // first-half branch does, before this record is queued.
                if ((addr & 0x07L) != 0)
                {
                    setCurrentPcVal(tfm, currentPc - 4, false);
                    oldAddr = (addr + 0x0f) & 0xFFFFFFF8L;
                    misaligned_addr = addr;
                }

                TraceRecord tr = new TraceRecord(deviceConfig,
                                                 tfm,
                                                 type,
                                                 tfm.frameNumMajor,
                                                 new TraceRecordFlags(tfm),
                                                 addr,
                                                 setDataValue,
                                                 noUpr128,
                                                 isMsa,
                                                 msaSize,
                                                 tfm.overflow);

                tr.realigned = realigned;
                addTraceRecordToQueue(tr);

                // Once no pair is pending, misaligned_addr is cleared so an old size cannot carry
                // into a later access.
                if (oldAddr == 0)
                    misaligned_addr = 0;
            }
        }
    }

    /**
     * Creates the trace record for the message, plus a record marking a possibly
     * killed branch likely delay slot when flagged.
     *
     * @param tfm the target message
     */
    @Override
    public void createTraceRecordFor(TFMessage tfm)
        throws DQException
    {
        // The base class creates the normal record first; the extra BL_INTERRUPTED record at the
        // following instruction address is added only when handleStateResolveBranchLikely has
        // marked this message as possibly killed.
        super.createTraceRecordFor(tfm);

        if (tfm.isBranchLikleyMaybeKilled)
        {
            long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;

            // With the PC at 0x80000100 the marker record carries address 0x80000104 and zero
            // data.
            TraceRecord tmp = new TraceRecord(deviceConfig,
                                              tfm,
                                              TraceRecord.TRACETYPE_BL_INTERRUPTED,
                                              tfm.frameNumMajor,
                                              new TraceRecordFlags(tfm),
                                              currentPc + 4,
                                              BigInteger.ZERO,
                                              0);
            addTraceRecordToQueue(tmp);
        }
    }

    /**
     * Gets the data value.
     *
     * @param targetLoadStoreTfm the target load store tf message
     * @return the data value
     */
    private BigInteger getDataValue(TFMessage targetLoadStoreTfm)
    {
        // Assembles the data value starting from the first TD linked to the message, which callers
        // check is not null. A linked first-half TD turns it into a 64-bit value ordered by device
        // endianness, and a second TD (associatedTd1) supplies the bits above 64.
        BigInteger dataVal = BigIntegerFactory.makeBigInteger(targetLoadStoreTfm.associatedTd0.ad);

        if ((targetLoadStoreTfm.associatedTd0.ad == 0xFFFFFFFF) &&
            (targetLoadStoreTfm.associatedTd0.associated64BitFirstTd != null) &&
            (targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad == -1L))
        {
            // Both halves are -1, so the whole value is -1.
            return BigInteger.valueOf(0xffffffffffffffffl);
        }

        // Big endian takes the low word from this TD and the high word from the first half; little
        // endian swaps them. For example, big endian with this TD 0x2 and first half 0x1 yields
        // (0x1 << 32) + 0x2 = 0x100000002.
        if (targetLoadStoreTfm.associatedTd0.associated64BitFirstTd != null)
        {
            long lsb = 0, msb = 0;

            if (deviceConfig.isBigEndian)
            {
                lsb = targetLoadStoreTfm.associatedTd0.ad;
                msb = targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad;
            }
            else
            {
                lsb = targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad;
                msb = targetLoadStoreTfm.associatedTd0.ad;
            }

            dataVal = BigInteger.valueOf(msb).shiftLeft(32).add(BigInteger.valueOf(lsb));
        }

        // The Td1 value is shifted left by 64 bits and added, so a 64-bit part plus a Td1 of 0x3
        // becomes (0x3 << 64) plus the 64-bit part.
        if (targetLoadStoreTfm.associatedTd1 != null)
        {
            BigInteger ms = BigIntegerFactory.makeBigInteger(targetLoadStoreTfm.associatedTd1.ad);
            BigInteger dv = ms.shiftLeft(64).add(dataVal);
            dataVal = dv;
        }

        return dataVal;
    }

    /**
     * Gets the instruction info at the given address and CPU mode.
     *
     * @param contextId the context id
     * @param cpuModeIn the cpu mode
     * @param addr the addr
     * @return the instruction info at address
     */
    private IInstructionInfo getInstructionInfoAtAddress(int contextId, int cpuModeIn, long addr)
        throws DQException
    {
        // The ASID narrows the memory lookup only when respectAsid is set; otherwise -1 is passed.
        int asid = -1;
        asid = respectAsid ? ContextManager.stateArray[contextId].getCurrentMode().tmoas.getAsid() : -1;

        long opCodeVal = 0;
        // An all-ones address skips the fetch and decodes opcode 0; an all-ones fetch result is
        // raised as a DQException carrying the address and ASID.
        if (addr != 0xFFFFFFFFFFFFFFFFL)
        {
            updateLowHighMemFetchVals(addr);
            opCodeVal = memoryManager.fetchTargetMemory(addr, asid, cpuModeIn);

            if (opCodeVal == 0xFFFFFFFFFFFFFFFFL)
                throw new DQException(null, addr, asid);
        }

        return InstructionInfoFactory.makeInstructionInfo(deviceConfig, opCodeVal, addr, cpuModeIn);
    }

    /**
     * Gets the next message after the start message with the same context id.
     *
     * @param startTfm the start message
     * @return the next available message by context ID
     */
    private TFMessage getNextAvailTfMessageByTc(TFMessage startTfm)
        throws DQException
    {
        // The search starts just after startTfm and advances until a message with the same context
        // ID is found; messages from other contexts are passed over, not removed.
        int fetchIndex = tfMessageQueue.indexOf(startTfm) + 1;
        TFMessage tfm;

        while (true)
        {
            tfm = getTfMessage(fetchIndex);
            if (tfm.contextId == startTfm.contextId)
            {
                return tfm;
            }

            fetchIndex += 1;
        }
    }

    /**
     * Handles out of band messages (PCV values, UTM and TF6 messages) and injects
     * trace records for them where appropriate.
     *
     * @param tfm the selected tf message
     * @return true if the tf message must be removed from the message queue.
     */
    private boolean handleOutOfBandMessage(TFMessage tfm)
        throws DQException
    {
        // PCV data on a TD frame with tEnd 0 becomes a PCV frame once, guarded by isPcvConsumed,
        // and false is returned so the message stays in the queue.
        if (tfm instanceof TF3)
        {
            TF3 tf3 = (TF3) tfm;

            if (tf3.isPcvFrame && tf3.isTd())
            {
                if (tf3.tEnd == 0 && !tf3.isPcvConsumed)
                {
                    createMdiFramePcvValue(tf3);
                    tf3.isPcvConsumed = true;
                    return false;
                }
            }

            // A UTM message becomes a UTM trace record whose address field holds the UTM number, 2
            // unless tType is 6 in which case 1, and whose data is the message's ad value; true
            // tells the caller to remove it.
            if (tf3.isUTM)
            {
                long utmNum = 2;
                if (tf3.tType == 6)
                    utmNum = 1;

                TraceRecord tr = new TraceRecord(deviceConfig,
                                                 tfm,
                                                 TraceRecord.TRACETYPE_UTM,
                                                 tfm.frameNumMajor,
                                                 new TraceRecordFlags(tfm),
                                                 utmNum,
                                                 BigInteger.valueOf(tf3.ad));
                addTraceRecordToQueue(tr);
                return true;
            }
        }
        else if (tfm instanceof TF6)
        {
            // TF6 messages are handed to processTf6 and always reported as removable.
            TF6 tf6 = (TF6) tfm;
            processTf6(tf6);
            return true;
        }

        return false;

    }

    /**
     * The state table for state IDLE. Processes the next queued message, switching to
     * the branch restart, IPC resync, load/store or branch likely states when the
     * message needs them.
     *
     * @return 0 if the state should be processed again, 1 if the message was consumed.
     */
    @Override
    protected int handleStateIdle()
        throws DQException
    {
        TFMessage tfm;
        TFMessage nextMessage = this.getTfMessage(-1);

        // A TF5 as the next message discards the queue up to it and resets the trace stack;
        // returning 1 reports the message as consumed.
        if (nextMessage instanceof TF5)
        {
            removeUpTo(nextMessage);
            this.resetTraceStack();
            return 1;
        }

        try
        {
            ContextInfo tcStateInfo = ContextManager.stateArray[nextMessage.contextId];

            // When the device auto-consumes its first TPC, the first TPC message seen is marked
            // consumed, once for the whole run via isAutoConsumed74KFirstTpc, so no branch or IPC
            // later links it.
            if (deviceConfig.autoConsumeFirstTpc && !isAutoConsumed74KFirstTpc)
            {
                if (nextMessage instanceof TF3)
                {
                    TF3 tf3 = (TF3) nextMessage;
                    if (tf3.isTPC)
                    {
                        isAutoConsumed74KFirstTpc = true;
                        tf3.isTpcConsumed = true;
                    }
                }
            }

            // Timestamp messages emit their own frame and set isDone, which makes the removal
            // block near the end take them out; every other message starts with isDone false.
            if (nextMessage instanceof TFTimeStamp)
            {
                TFTimeStamp tfTs = (TFTimeStamp) nextMessage;
                this.addTraceRecordToQueue(tfTs.getMDIFrame());
                isDone = true;
            }
            else
                isDone = false;

            // Any branch destination clears the context's macro flag.
            if (nextMessage.isBranchDestination)
            {
                tcStateInfo.macro = false;
            }

            // An inactive context only accepts restart messages. With PC capture, a branch
            // destination is sent once to state 1 with its load/store addresses saved, and marked
            // so a second visit drops it; otherwise an IPC goes to state 2 and anything else is
            // dropped with the queue index rewound to 0.
            if (!nextMessage.isIdleCycle && !(tcStateInfo.isActive))
            {
                if (nextMessage.isBranchDestination && (isTmCapturePc == true))
                {
                    if (!nextMessage.isTestedForTraceRestart)
                    {
                        traceProcessorState = 1;
                        tcStateInfo.saveAdLoadStore();
                        nextMessage.isTestedForTraceRestart = true;
                        targetBranchResyncTfm = nextMessage;
                        return 0;
                    }

                    tfMessageQueue.remove(nextMessage);
                    this.tfMessageQueueIndex = 0;
                    return 0;
                }
                else
                {
                    if (nextMessage.isIPC)
                    {
                        targetIpcResyncTfm = nextMessage;
                        traceProcessorState = 2;
                        return 0;
                    }

                    tfMessageQueue.remove(nextMessage);
                    this.tfMessageQueueIndex = 0;
                    return 0;
                }
            }

            // In an active context an IPC still goes to resync until the resync marks it consumed.
            if(nextMessage.isIPC && (nextMessage.isIpcConsumed == false))
            {
                targetIpcResyncTfm = nextMessage;
                traceProcessorState = 2;
                return 0;
            }

            // A branch whose destination is still unknown (-1) goes to state 3 when PCs are
            // captured, where resolveBranch sets the PC and restores the saved load/store
            // addresses. Without PC capture but with traceAllBranches, the TMO/TPC lookahead
            // computes the destination here, and a message that also carries load/store content
            // continues in state 4.
            if (nextMessage.isBranchDestination && nextMessage.branchDestinationAddress == -1)
            {
                if (isTmCapturePc == true)
                {
                    traceProcessorState = 3;
                    tcStateInfo.saveAdLoadStore();
                    nextMessage.isTestedForTraceRestart = true;
                    targetBranchResyncTfm = nextMessage;
                    return 0;
                }

                if (deviceConfig.traceAllBranches)
                {
                    resolveBranchTmoTpc(nextMessage);
                    processAssociatedTmoTpc(nextMessage);

                    // Set the PC based on the branch destination address.
                    setCurrentPcVal(nextMessage, nextMessage.branchDestinationAddress, false);
                    isDone = false;
                    if (this.hasTSA(nextMessage) || this.hasTLA(nextMessage) || this.hasTD(nextMessage))
                    {
                        targetLoadStoreTfm = nextMessage;
                        traceProcessorState = 4;
                        return 0;
                    }
                }
            }

            // The branch likely check runs once per message, guarded by isTestedForBranchLikely,
            // and only with PC capture and branch likely handling enabled.
            if (!MipsDequeEngine.skipBranchLikley)
            {
                if (isTmCapturePc == true)
                {
                    // Check whether the next instruction is a branch likely.
                    if (testPcForBranchLikley(nextMessage, false))
                    {
                        if (nextMessage.isTestedForBranchLikely == false)
                        {
                            targetBranchLikely = nextMessage;
                            nextMessage.isTestedForBranchLikely = true;
                            traceProcessorState = 5;
                            return 0;
                        }
                    }
                }
            }

            // Any load address, store address or data content moves the message to state 4 for
            // handleStateProcessLoadStore.
            if (hasTSA(nextMessage) || hasTLA(nextMessage) || hasTD(nextMessage))
            {
                targetLoadStoreTfm = nextMessage;
                traceProcessorState = 4;
                return 0;
            }

            if (nextMessage instanceof TF5)
            {
                TF5 tf5 = (TF5) nextMessage;
                removeUpTo(tf5);
                this.resetTraceStack();
                isDone = true;
                traceProcessorState = 1;
            }

            // The message is removed and reported consumed when it has been fully handled or
            // noTargetFound accepts it; otherwise 0 asks for another pass.
            if (isDone || noTargetFound(nextMessage))
            {
                lastTfmFrameProcessed = nextMessage;
                tfMessageQueue.remove(nextMessage);
                isDone = true;
                return 1;
            }

            return 0;
        }
        catch (DQException e)
        {
            // Error code 9 removes messages from the queue start up to, but not including, the
            // message carried by the exception, then resets the trace stack and retries.
            if (e.getErrCode() == 9)
            {
                tfm = getTfMessage(0);
                for (TFMessage t = tfm; t != e.getTfMsg(); t = getTfMessage(0))
                {
                    tfMessageQueue.remove(t);
                }
                this.resetTraceStack();
                return 0;
            }

            throw e;
        }
        finally
        {
            // If the message carries a PCV value or is a TF6 message, process it now.
            tfm = nextMessage;

            // The finally block runs after every return above, so a PCV frame or TF6 message is
            // processed even when the message moved to another state; a TF6 is also removed here.
            if (tfm instanceof TF3)
            {
                TF3 tf3 = (TF3) tfm;

                if (tf3.isPcvFrame && tf3.isTd())
                {
                    if (tf3.tEnd == 0)
                    {
                        if (!tf3.isPcvConsumed)
                        {
                            createMdiFramePcvValue(tf3);
                            tf3.isPcvConsumed = true;
                        }
                    }
                }
            }

            if (tfm instanceof TF6)
            {
                TF6 t6 = (TF6) tfm;
                processTf6(t6);
                tfMessageQueue.remove(tfm);
            }
        }
    }

    /**
     * The state table for state INIT SYNC from branch. Locates the start of trace and
     * sets the current PC from the first branch or IPC message found.
     *
     * @return -1 if there are no messages to process, otherwise 1.
     */
    @Override
    protected int handleStateInitSyncBranch()
        throws DQException
    {
        // Returns -1 when nothing is left to process and 1 otherwise, leaving traceProcessorState
        // set for the state the start message needs.
        TFMessage resultTfm = null;
        boolean found = false;

        if (!found)
        {
            this.locateStartOfTrace();

            // An empty queue after the search ends processing with -1; isDone set by
            // locateStartOfTrace, which happens when it reaches a TF5, returns 1 without choosing
            // a state.
            if (tfMessageQueue.isEmpty())
            {
                isDone = true;
                return -1;
            }

            if (isDone)
                return 1;

            // A non-empty start-of-trace queue means the start has already been set up, so the
            // processor goes straight to idle.
            if (!this.startOfTraceMessageQueue.isEmpty())
            {
                traceProcessorState = 0;
                return 1;
            }

            resultTfm = tfMessageQueue.get(0);

            // A TF5 at the front is only removed here, with no PC set.
            if (resultTfm instanceof TF5)
            {
                tfMessageQueue.remove(resultTfm);
                isDone = true;
                return 1;
            }

            // A branch destination becomes the starting PC after its TMO/TPC are applied; an IPC
            // is sent to the IPC resync state with its context marked as started. Any other
            // message ends processing with -1.
            resultTfm.isTestedForTraceRestart = true;
            if (resultTfm.isBranchDestination)
            {
                this.processAssociatedTmoTpc(resultTfm);
                setCurrentPcVal(resultTfm, resultTfm.branchDestinationAddress, false);
                this.tfMessageQueueIndex = 0;
                traceProcessorState = 0;
                return 1;
            }
            else if (resultTfm.isIPC)
            {
                targetIpcResyncTfm = tfMessageQueue.get(0);
                traceProcessorState = 2;
                ContextManager.stateArray[resultTfm.contextId].traceStarted = true;
                return 1;
            }
        }
        else
            return 1;

        isDone = true;
        return -1;

    }

    /**
     * The state table for process load and store instructions.
     *
     * @param targetLoadStoreTfm the load or store message
     * @return true if resolved, otherwise false.
     */
    @Override
    protected boolean handleStateProcessLoadStore(TFMessage targetLoadStoreTfm)
        throws DQException
    {
        // Resolves one load/store message. The address step (TLA or TSA) runs first and chooses
        // whether a TD step follows; the TD step matches data, emits the data record and, for
        // macro instructions, also handles following load/store messages. Returns true when the
        // message was handled or data ran out.
        MipsDequeEngine.invalidateDataTrace = false;
        boolean isDone = false;

        long loadStoreAddr = 0;
        TFMessage tla_tfm = targetLoadStoreTfm;
        // TLA is tried before TSA and TD, so a message with both a load address and data starts
        // with the address.
        processorLoadStoreState = PROCESS_LOAD_STORE.DONE;

        try
        {
            if (hasTLA(targetLoadStoreTfm) == true)
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TLA;
            }
            else if (hasTSA(targetLoadStoreTfm) == true)
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TSA;
            }
            else if (hasTD(targetLoadStoreTfm) == true)
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TD;
            }

            while (processorLoadStoreState != PROCESS_LOAD_STORE.DONE)
            {
                switch (processorLoadStoreState)
                {
                    // Resolve the store address from the TSA message.
                    case TSA:
                        // tla_tfm becomes the linked address message, which resolveTd uses as the
                        // frame number reference: only data messages after it can match.
                        loadStoreAddr = processStoreInstruction(targetLoadStoreTfm);
                        if (targetLoadStoreTfm.associatedTsa != null)
                            tla_tfm = targetLoadStoreTfm.associatedTsa;

                        break;

                    // Resolve the load address from the TLA message.
                    case TLA:
                        loadStoreAddr = processLoadInstruction(targetLoadStoreTfm);
                        if (targetLoadStoreTfm.associatedTla != null)
                            tla_tfm = targetLoadStoreTfm.associatedTla;
                        break;

                    // Resolve the data value from the TD messages and emit the data
                    // record when data tracing is enabled.
                    case TD:
                        // Data is searched for only when none is linked yet and the message
                        // expects data. A failed search that linked nothing sends the processor
                        // back to idle, and the rest of this case still runs.
                        if ((targetLoadStoreTfm.associatedTd0 == null) &&
                            (targetLoadStoreTfm.hasNoData == false))
                        {
                            try
                            {
                                isDone = resolveTd(targetLoadStoreTfm, tla_tfm);
                            }
                            catch (DQException e)
                            {
                                if ((isDone == false) && (targetLoadStoreTfm.associatedTd0 == null))
                                {
                                    // Out of messages.
                                    traceProcessorState = 0;
                                }
                            }
                        }

                        // Records are only emitted when load, store or full data tracing is on;
                        // otherwise the message just ends the state.
                        if ((targetLoadStoreTfm.hasNoData == false) &&
                            ((isTmLoadData == true) || (isTmStoreData == true) || (isTmFdt == true)))
                        {
                            if (isTmCapturePc)
                            {
                                if (!targetLoadStoreTfm.pcComputed)
                                    computePc(targetLoadStoreTfm);

                                createTraceRecordFor(targetLoadStoreTfm);
                            }

                            // Without PC capture, currentPc takes the load/store address instead
                            // and no instruction info is read, so instInfo stays null and the
                            // macro and copy checks are all false.
                            long currentPc = ContextManager.stateArray[targetLoadStoreTfm.contextId].currentPc;
                            if (isTmCapturePc == false)
                                currentPc = loadStoreAddr;

                            IInstructionInfo instInfo = null;
                            boolean isCopyInst = false;
                            boolean isMisaligned = false;
                            boolean isMacro = false;
                            if (isTmCapturePc)
                            {
                                // With PC capture the instruction at the current PC decides
                                // whether it is a macro instruction, which starts the loop below,
                                // and whether it is a misaligned copy instruction.
                                instInfo = getInstructionInfoAtAddress(targetLoadStoreTfm.contextId, currentPc);
                                isMacro = instInfo.isMacro();
                                isCopyInst = instInfo.isCopyInst();
                                if (isCopyInst)
                                    isMisaligned = instInfo.isMisalignedCopyInst();
                            }

                            BigInteger dataVal = null;
                            if (targetLoadStoreTfm.associatedTd0 != null)
                                dataVal = getDataValue(targetLoadStoreTfm);

                            lastTfmFrameProcessed = targetLoadStoreTfm;
                            processorLoadStoreState = PROCESS_LOAD_STORE.DONE;

                            // Misaligned copy instructions make the address stream
                            // unreliable.
                            if (isCopyInst && isMisaligned)
                            {
                                // Setting both flags here marks this record untrusted, and this
                                // method does not clear them again.
                                dontTrustDeltaAdLoads = true;
                                dontTrustDeltaAdSaves = true;
                            }

                            // The untrusted flag passed is the load one for load cycles and the
                            // store one otherwise.
                            createMdiFrameLoadStoreDataVal(targetLoadStoreTfm,
                                                           instInfo,
                                                           loadStoreAddr,
                                                           dataVal,
                                                           isLoadCycle(targetLoadStoreTfm) ? dontTrustDeltaAdLoads
                                                                                           : dontTrustDeltaAdSaves);

                            // Removing the message first means the macro loop below reads only the
                            // messages that follow it.
                            tfMessageQueue.remove(targetLoadStoreTfm);

                            TFMessage tfm = targetLoadStoreTfm;
                            boolean isLoad = false;
                            int j = 0;
                            // For a macro instruction, later messages are consumed as its further
                            // accesses: a branch destination ends the loop, messages with insComp
                            // 0 or that are neither load nor store are skipped by advancing j, and
                            // a load/store without linked data stops it. Each handled message is
                            // removed, so j then refers to the next one without being incremented.
                            while (isMacro)
                            {
                                long addr = 0;
                                tfm = getTfMessage(j);

                                if (tfm.isBranchDestination())
                                {
                                    isMacro = false;
                                    break;
                                }

                                if (tfm.insComp == 0)
                                {
                                    j++;
                                    continue;
                                }

                                if (isLoadCycle(tfm))
                                {
                                    isLoad = true;
                                    addr = processLoadInstruction(tfm);
                                }
                                else if (isStoreCycle(tfm))
                                {
                                    isLoad = false;
                                    addr = processStoreInstruction(tfm);
                                }
                                else
                                {
                                    j++;
                                    continue;
                                }

                                dataVal = null;
                                if (tfm.associatedTd0 != null)
                                    dataVal = getDataValue(tfm);
                                else
                                    break;

                                if (isCopyInst && isMisaligned)
                                {
                                    dontTrustDeltaAdLoads = true;
                                    dontTrustDeltaAdSaves = true;
                                }
                                createMdiFrameLoadStoreDataVal(tfm,
                                                               instInfo,
                                                               addr,
                                                               dataVal,
                                                               isLoad ? dontTrustDeltaAdLoads : dontTrustDeltaAdSaves);

                                lastTfmFrameProcessed = tfm;
                                tfMessageQueue.remove(tfm);
                            }

                            processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
                        }
                        else
                        {
                            processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
                        }
                        break;

                    default:
                        break;
                }
            }

            // Reaching here means the step loop finished, so the processor returns to idle and the
            // message counts as handled.
            traceProcessorState = 0;
            isDone = true;
        }
        catch (DQException e)
        {
            // Error code 9 trims the queue up to the carried message as in handleStateIdle; code 1
            // is treated as running out of data; any other code is rethrown.
            if (e.getErrCode() == 9)
            {
                TFMessage tf5 = e.getTfMsg();
                TFMessage tfm = getTfMessage(0);

                for (TFMessage t = tfm; t != tf5; t = getTfMessage(0))
                {
                    tfMessageQueue.remove(t);
                }

                this.resetTraceStack();
            }
            else
            {
                if (e.getErrCode() == 1)
                {
                    isDone = true;
                    outOfData = true;
                }
                else
                    throw e;
            }
        }

        return isDone;

    }

    /**
     * Handles a branch likely instruction by looking at the two instruction messages
     * that follow the branch on the same context.
     *
     * @param branchMessage the selected tf message
     * @return false
     */
    @Override
    protected boolean handleStateResolveBranchLikely(TFMessage branchMessage)
        throws DQException
    {
        // Walks same-context messages after the branch: the first instruction or IPC message is
        // taken as the delay slot and the second as the instruction after it. Whether that second
        // message is a branch destination decides the outcome. The method always returns false and
        // leaves the processor idle.
        int brachLikelyLfCounter = 0;

        TFMessage branchLikelyDelaySlotTFM = null;
        TFMessage testBranchLikelyTfm = branchMessage;

        while (true)
        {
            testBranchLikelyTfm = getNextAvailTfMessageByTc(testBranchLikelyTfm);

            if (testBranchLikelyTfm == null)
                return false;

            if (testBranchLikelyTfm.isInst || testBranchLikelyTfm.isIPC)
            {
                brachLikelyLfCounter++;
                if (brachLikelyLfCounter == 1)
                {
                    branchLikelyDelaySlotTFM = testBranchLikelyTfm;
                }
                else if (branchLikelyDelaySlotTFM != null && brachLikelyLfCounter >= 2)
                    break;
            }
        }

        // A branch destination after the delay slot leaves the branch message queued; the delay
        // slot is flagged as possibly killed only when the second message's TMO differs from the
        // context's current mode, which later adds a BL_INTERRUPTED record.
        if (testBranchLikelyTfm.isBranchDestination)
        {
            this.tfMessageQueueIndex = 0;

            if (testBranchLikelyTfm instanceof TF3)
            {
                TF3 tf3 = (TF3) testBranchLikelyTfm;
                if (tf3.isTmoas)
                {
                    if (!tf3.tmoas.equals(ContextManager.stateArray[testBranchLikelyTfm.contextId].getCurrentMode().tmoas))
                    {
                        branchLikelyDelaySlotTFM.isBranchLikleyMaybeKilled = true;
                    }
                }
            }
        }
        else
        {
            // Otherwise the branch record is emitted here: a known positive destination becomes
            // the PC; for a non-IPC without one the PC steps past the branch, e.g. 0x400 becomes
            // 0x408 with isAddDelaySlot and 0x404 without.
            if (branchMessage.isBranchDestination && branchMessage.branchDestinationAddress > 0)
            {
                setCurrentPcVal(branchMessage, branchMessage.branchDestinationAddress, false);
            }
            else if (!branchMessage.isIPC)
            {
                // Set the PC to the next instruction after the Branch Likely
                // instruction.
                long currentPc = ContextManager.stateArray[branchMessage.contextId].currentPc;

                long newPC = 0;
                if (branchMessage.isAddDelaySlot)
                {
                    newPC = currentPc + 8;
                }
                else
                {
                    newPC = currentPc + 4;
                }

                setCurrentPcVal(branchMessage, newPC, false);
            }

            createTraceRecordFor(branchMessage);

            tfMessageQueue.remove(branchMessage);

            // The delay slot message is flagged with isAddDelaySlot, which this method and
            // testPcForBranchLikley use to step an extra instruction for that message.
            branchLikelyDelaySlotTFM.isAddDelaySlot = true;
            this.tfMessageQueueIndex = 0;
        }
        traceProcessorState = 0;
        return false;
    }

    /**
     * State machine for the IPC resync state. Links the TMO and TPC messages to the IPC
     * message and sets the current PC from them.
     *
     * @return -1 if no TPC message was found, 0 to retry, otherwise 1.
     */
    @Override
    protected int handleStateSearchIpcResync()
        throws DQException
    {
        TF3 tmoMsg = null;
        TF3 tpcMsg = null;
        // Resync has two lookups, TMO then TPC. The IPC message skips the TMO lookup when it
        // carries its own unconsumed TMO for its context, and an overflowed TMO ends the search at
        // once without a TPC.
        searchIpcResyncState = SEARCH_IPC_RESYNC.TMO;
        boolean isValidMemory = true;

        try
        {
            // Check if the IPC message itself carries the TMO for its context.
            if (targetIpcResyncTfm instanceof TF3)
            {
                TF3 tf3 = (TF3) targetIpcResyncTfm;

                if (tf3.isTmoas && !(tf3.isTmoConsumed) && tf3.contextId == tf3.tmoas.getContextId())
                {
                    searchIpcResyncState = SEARCH_IPC_RESYNC.TPC;
                    tmoMsg = (TF3) targetIpcResyncTfm;

                    // The pending load/store queue depth is captured only while it is still
                    // negative; resolveTd later counts TD messages down against it.
                    if (currentLoadStoreQueueDepth < 0)
                    {
                        currentLoadStoreQueueDepth = tmoMsg.getTmoPendingQueueDepth();
                    }

                    if (tmoMsg.overflow)
                    {
                        searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                        tmoMsg.isTmoConsumed = true;
                    }
                }
            }

            while (searchIpcResyncState != SEARCH_IPC_RESYNC.DONE)
            {
                switch (searchIpcResyncState)
                {
                    case TMO:
                        // A found TMO moves the search to the TPC lookup and marks its context as
                        // started.
                        tmoMsg = getNextAvailTfMessageTmo(targetIpcResyncTfm);
                        if (tmoMsg != null)
                        {
                            if (currentLoadStoreQueueDepth < 0)
                            {
                                currentLoadStoreQueueDepth = tmoMsg.getTmoPendingQueueDepth();
                            }

                            searchIpcResyncState = SEARCH_IPC_RESYNC.TPC;
                            ContextManager.stateArray[tmoMsg.contextId].traceStarted = true;
                        }
                        break;

                    case TPC:
                        // No TPC returns -1 and sends the processor to idle with the IPC still
                        // queued.
                        tpcMsg = getNextAvailTfMessageTpc(tmoMsg, /* lookingForLoadAddress */false);

                        if (tpcMsg == null)
                        {
                            traceProcessorState = 0;
                            searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                            return -1;
                        }
                        else
                        {
                            searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                            // Linking both messages and applying them emits any PI kill and mode
                            // change frames before the landing check.
                            this.linkTmo(targetIpcResyncTfm, tmoMsg);
                            this.linkTpc(targetIpcResyncTfm, tpcMsg);
                            traceProcessorState = 0;
                            processAssociatedTmoTpc(targetIpcResyncTfm);

                            long currPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;

                            // Compressed ISA modes have variable instruction lengths,
                            // so the delta can't be assumed to be 4 bytes.
                            int delta = 4;
                            // delta is the expected size of the instruction at the current PC,
                            // which the TPC address should land just after.
                            int cpuMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().tmoas.getCpuMode();

                            if (cpuMode == 1 || cpuMode == 2)
                            {
                                delta = 2;

                                IInstructionInfo instInfo = getInstructionInfoAtAddress(targetIpcResyncTfm.contextId,
                                                                                        currPc);
                                if ((instInfo.getInstructionLength() > 0) &&
                                    (instInfo.getInstructionLength() != delta))
                                    delta = instInfo.getInstructionLength();
                            }

                            // We need to ensure current instruction is not a Branch
                            // Likely, otherwise the delta will be off
                            targetIpcResyncTfm.isIpcConsumed = true;
                            MipsDequeEngine.invalidateDataTrace = false;
                            boolean isBranchLikely = false;

                            // The current PC is checked for the listed branch likely encodings,
                            // because the landing check below is skipped after a branch likely.
                            if (!MipsDequeEngine.skipBranchLikley)
                            {
                                int blAsid = respectAsid ? ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().tmoas.getAsid()
                                                         : -1;

                                long blOpcode = memoryManager.fetchTargetMemory(ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc,
                                                                                blAsid,
                                                                                cpuMode);

                                if ((blOpcode & 0xffe20000l) == 0x45020000l) // bc1 likely
                                {
                                    isBranchLikely = true;
                                }
                                else if ((blOpcode & 0xffe20000l) == 0x49020000l) // bc2 likely
                                {
                                    isBranchLikely = true;
                                }
                                else if ((blOpcode & 0xf8000000l) == 0x50000000l) // beql/bnel
                                {
                                    isBranchLikely = true;
                                }
                                else if ((blOpcode & 0xfc0e0000l) == 0x4020000l) // bltzl/bgezl
                                {
                                    isBranchLikely = true;
                                }
                                else if ((blOpcode & 0xf81f0000l) == 0x58000000l) // blezl/bgtzl
                                {
                                    isBranchLikely = true;
                                }
                            }

                            // Java's + binds tighter than &, so this is the mask applied to currPc
                            // + delta; for example 0x80000100 + 4 gives 0x80000104 under a mask
                            // that keeps those bits.
                            long calculatedLandingAddr = deviceConfig.virtualAddressMask & currPc + delta;

                            // A mismatch with PC capture, a known PC and no branch likely is
                            // reported as an unexpected PC delta; the TPC is left unconsumed and
                            // the trace stack reset instead of moving the PC.
                            if ((currPc > 0) &&
                                ((tpcMsg.ad & deviceConfig.virtualAddressMask) != calculatedLandingAddr) &&
                                           (isTmCapturePc == true && !isBranchLikely))
                            {
                                appendMdiFrameunexpectedPcDelta(targetIpcResyncTfm,
                                                                calculatedLandingAddr,
                                                                deviceConfig.virtualAddressMask & tpcMsg.ad);

                                tpcMsg.isTpcConsumed = false;
                                searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                                this.resetTraceStack();
                                bUnexpectedIPCMissmatch = true;
                                isDone = true;
                                break;
                            }

                            // Otherwise the TPC address becomes the PC and the context is
                            // registered as having found its IPC.
                            setCurrentPcVal(targetIpcResyncTfm, tpcMsg.ad, false);
                            ContextManager.registerIpcFound(targetIpcResyncTfm.contextId);

                            // With ASIDs respected, the new PC is read back from memory; a -1
                            // result marks the memory invalid, which skips the sync records and
                            // sends the processor back to idle after the switch.
                            if (respectAsid && ContextManager.stateArray[targetIpcResyncTfm.contextId].isValidPcSet)
                            {
                                TFMessage lastMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode();
                                long currentPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;

                                long opcodeVal = memoryManager.fetchTargetMemory(currentPc,
                                                                                 lastMode.tmoas.getAsid(),
                                                                                 lastMode.tmoas.getCpuMode());
                                isValidMemory = opcodeVal != -1;
                            }

                            // A periodic sync record carries the current mode's ad and the TPC
                            // address; a branch likely at the new PC then diverts to state 5
                            // before the IPC record is created.
                            if (isValidMemory)
                            {
                                long adMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().ad;

                                createMdiFramePeriodicSync(targetIpcResyncTfm, adMode, tpcMsg.ad);

                                if (MipsDequeEngine.skipBranchLikley == false)
                                {
                                    // Check whether the resync PC is a branch likely.
                                    if (testPcForBranchLikley(targetIpcResyncTfm, true))
                                    {
                                        traceProcessorState = 5;
                                        targetBranchLikely = targetIpcResyncTfm;
                                        targetIpcResyncTfm.isTestedForBranchLikely = true;
                                        searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                                        break;
                                    }
                                }

                                createTraceRecordFor(targetIpcResyncTfm);
                            }

                            // Step past the instruction at the resync PC and record it.
                            if (targetIpcResyncTfm.insComp == 14)
                            {
                                // insComp 14 steps the PC 4 bytes and records the message a second
                                // time.
                                long currentPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;
                                setCurrentPcVal(targetIpcResyncTfm, currentPc + 4, true);
                                createTraceRecordFor(targetIpcResyncTfm);
                            }

                            // The mismatch and branch likely diversions break out before this
                            // point and leave the IPC message queued; every other completed resync
                            // removes it here.
                            isDone = true;
                            searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
                            tfMessageQueue.remove(targetIpcResyncTfm);

                            lastTfmFrameProcessed = targetIpcResyncTfm;
                        }
                        break;

                    default:
                        break;
                }

                // This runs after the switch; the resync state is already DONE, so the loop ends
                // with the processor idle and isDone false.
                if (!isValidMemory)
                {
                    // we want to break out of the while and reset
                    this.traceProcessorState = 0;
                    this.isDone = false;
                }
            }
        }
        catch (DQException e)
        {
            // Error code 9 drops messages up to the carried one and returns 0; code 1 marks out of
            // data and still returns 1; other codes return 0 so the state is tried again.
            if (e.getErrCode() == 9)
            {
                TFMessage tf5 = e.getTfMsg();
                removeUpTo(tf5);
                this.resetTraceStack();
                return 0;
            }
            else if (e.getErrCode() == 1)
            {
                isDone = true;
                outOfData = true;
            }
            else
                return 0;
        }

        return 1;

    }

    // A message carrying its own unconsumed TLA when alternateTsaTla is configured.
    private boolean is1004KTla(TFMessage tfm)
    {
        if (deviceConfig.alternateTsaTla && (tfm instanceof TF34Message))
        {
            TF34Message tf34 = (TF34Message) tfm;
            if (tf34.isTla() && !tf34.isTlaConsumed)
            {
                return true;
            }
        }

        return false;
    }

    // A message carrying its own unconsumed TSA when alternateTsaTla is configured.
    private boolean is1004KTsa(TFMessage tfm)
    {
        if (deviceConfig.alternateTsaTla && (tfm instanceof TF34Message))
        {
            TF34Message tf34 = (TF34Message) tfm;
            if (tf34.isTsa() && !tf34.isTsaConsumed)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isLoadCycle(TFMessage tfm)
    {
        // With PC capture only the message's own load flag counts; without it a message carrying
        // its own unconsumed TLA also counts as a load when alternateTsaTla is set.
        if (isTmCapturePc)
            return tfm.isLoad;

        if (tfm.isLoad)
            return true;

        return is1004KTla(tfm);
    }

    @Override
    protected boolean isStoreCycle(TFMessage tfm)
    {
        // Same rule as isLoadCycle, using the store flag and an unconsumed TSA.
        if (isTmCapturePc)
            return tfm.isStore;

        if (tfm.isStore)
            return true;

        return is1004KTsa(tfm);
    }

    /**
     * Scans the message queue for the first branch with linked TMO and TPC messages, or
     * the first IPC message, and makes it the start of the message queue.
     */
    private void locateStartOfTrace()
        throws DQException
    {
        // Scans forward from the queue start. A TF5 clears the queue up to it and sets isDone; a
        // branch destination counts as the start only once the start-of-trace lookahead has linked
        // both its TMO and TPC, which also activates its context; an IPC counts at once.
        boolean startOfTraceFound;
        TFMessage tfm = null;
        int fetchIndex = 0;

        try
        {
            startOfTraceFound = false;

            while (!startOfTraceFound)
            {
                try
                {
                    // A null message or error code 1 sets outOfData and returns with no start
                    // chosen; other errors reset the trace stack and keep scanning.
                    tfm = getTfMessage(fetchIndex++);

                    if (tfm == null)
                    {
                        outOfData = true;
                        return;
                    }

                    ContextInfo context = ContextManager.stateArray[tfm.contextId];

                    if (tfm instanceof TF5)
                    {
                        removeUpTo(tfm);
                        this.resetTraceStack();
                        isDone = true;
                        return;
                    }

                    if (tfm.isBranchDestination)
                    {
                        resolveBranchTmoTpcStartOfTrace(tfm, ContextManager.stateArray[tfm.contextId].isActive);
                        if (tfm.associatedTmo != null && tfm.associatedTpc != null)
                        {
                            startOfTraceFound = true;
                            context.isActive = true;
                            ContextManager.registerIpcFound(tfm.contextId);
                            break;
                        }
                    }
                    else if (tfm.isIPC)
                    {
                        startOfTraceFound = true;
                        break;
                    }
                }
                catch (DQException e)
                {
                    if (e.getErrCode() == 1)
                    {
                        outOfData = true;
                        return;
                    }
                    else
                    {
                        this.resetTraceStack();
                    }
                }
                finally
                {
                    // After every fetched message, out-of-band content is handled; a removable
                    // message is deleted and fetchIndex stepped back so the next fetch reads the
                    // message that moved into its slot.
                    if (handleOutOfBandMessage(tfm))
                    {
                        tfMessageQueue.remove(tfm);
                        fetchIndex--;
                    }

                }
            }

            // The found message becomes the queue start and the queue index is rewound to it.
            if (tfm != null && startOfTraceFound)
            {
                // Make the found message the start of the message queue.
                this.setTfMessageQueueStartMessage(tfm);
                this.tfMessageQueueIndex = 0;

                return;
            }
        }
        catch (DQException ex)
        {
            // Any DQException escaping the loop is rethrown wrapped with its error code.
            throw new DQException(ex.getErrCode(), ex);
        }

    }

    /**
     * Applies the TMO and TPC messages linked to the message: emits PI kill and mode
     * change frames and computes the branch destination address.
     *
     * @param tfm the message
     */
    private void processAssociatedTmoTpc(TFMessage tfm)
    {
        // Applies linked TMO/TPC messages. The TMO part emits PI kill and mode change frames and
        // marks trace as started. The TPC part computes branchDestinationAddress, relative when
        // tMode is 0 and absolute otherwise, masked to the virtual address range.
        ContextInfo context = ContextManager.stateArray[tfm.contextId];

        // Process associated TMO message.
        if (tfm.associatedTmo != null)
        {
            if (tfm.associatedTmo.tmoas.isPiKill())
            {
                createMdiFramePiKill(tfm);
            }

            if (isModeChanged(tfm.contextId, tfm.associatedTmo))
            {
                this.createMdiFrameModeInfo(tfm, tfm.frameNumMajor);
            }

            context.traceStarted = true;
        }

        // Calculate the branch destination address from the TPC message.
        if (tfm.associatedTpc != null)
        {
            TF34Message tpcMsg = tfm.associatedTpc;
            long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;

            // Relative address in TPC ad.
            if (tfm.associatedTpc.tMode == 0)
            {
                // After a fused operation the offset is relative to the previous instruction's PC
                // taken from pastInstStack2, not the current PC.
                if (context.lastOperationWasFused)
                {
                    StackInstruction si = context.pastInstStack2[context.stackPtrPrev];
                    long pc = si.pcAddr;
                    // The TPC ad holds half the offset: ad 0x10 at PC 0x80001000 gives (0x10 << 1)
                    // + 0x80001000 = 0x80001020.
                    tfm.branchDestinationAddress = (tpcMsg.ad << 1) + pc;
                }
                else
                {
                    tfm.branchDestinationAddress = (tpcMsg.ad << 1) + currentPc;
                }
            }
            else
            {
                // Absolute address in TPC ad.
                tfm.branchDestinationAddress = tpcMsg.ad;
            }

            tfm.branchDestinationAddress = tfm.branchDestinationAddress & deviceConfig.virtualAddressMask;
        }

    }

    /**
     * Process load instruction.
     *
     * @param targetLoadStoreTfm the target load store tf message
     * @return the processed load instruction address
     */
    private long processLoadInstruction(TFMessage targetLoadStoreTfm)
        throws DQException
    {
        // When load addresses are not traced but PCs are, and FDT is off, there is no TLA to find:
        // the state moves to TD if load data is traced, otherwise to DONE, and 0 is returned as
        // the address.
        long loadStoreAddr = 0;
        if ((isTmLoadAddress == false) && (isTmCapturePc == true) &&
            (isTmFdt == false))
        {
            if (isTmLoadData)
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TD;
            }
            else
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
            }
        }
        else
        {
            // Get the TLA message holding the load address.
            TFMessage tla_tfm;

            // Without PC capture and with alternateTsaTla, the message itself is its TLA;
            // otherwise the next TLA is looked up.
            if (is1004KTla(targetLoadStoreTfm) && isTmCapturePc == false)
            {
                tla_tfm = targetLoadStoreTfm;
            }
            else
            {
                tla_tfm = getNextAvailTfMessageTla(targetLoadStoreTfm);
            }

            // The context's load address is updated from the TLA before it is read back, and the
            // TLA is linked so later steps and resolveTd can reach it.
            updateCurrentAdLoads(targetLoadStoreTfm.contextId, tla_tfm);
            loadStoreAddr = ContextManager.stateArray[targetLoadStoreTfm.contextId].getLoadAd();

            this.linkTla(targetLoadStoreTfm, tla_tfm);

            // If no associated TD messages to be generated then create the MDI frame
            // now.
            if (!((isTmLoadData == true) || (isTmFdt == true)))
            {
                // With no data expected the address record is the final output; when PCs are
                // configured to be traced, the PC record is emitted before it. The message is then
                // removed and the state ends.
                if ((deviceConfig.traceCapturedPC == true) || (deviceConfig.traceCapturedLoadTpc == true))
                {
                    computePc(targetLoadStoreTfm);
                    this.createTraceRecordFor(targetLoadStoreTfm);
                }

                this.createMdiFrameLoadStoreAddr(targetLoadStoreTfm, TraceRecord.TRACETYPE_LOAD, loadStoreAddr);
                tfMessageQueue.remove(targetLoadStoreTfm);
                lastTfmFrameProcessed = targetLoadStoreTfm;
                processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
            }
            else
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TD;
            }
        }
        return loadStoreAddr;
    }

    /**
     * Process store instruction.
     *
     * @param targetLoadStoreTfm the target load store tf message
     * @return the processed store instruction address
     */
    private long processStoreInstruction(TFMessage targetLoadStoreTfm)
        throws DQException
    {
        // Mirrors processLoadInstruction for stores and the TSA; unlike the load path, the
        // no-address test does not look at isTmFdt.
        long loadStoreAddr = 0;
        if ((isTmStoreAddress == false) && (isTmCapturePc == true))
        {
            if (isTmStoreData)
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TD;
            }
            else
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
            }
        }
        else
        {
            // Get the TSA message and update the current store address.
            TFMessage tsa_tfm;

            if (is1004KTsa(targetLoadStoreTfm) && isTmCapturePc == false)
            {
                tsa_tfm = targetLoadStoreTfm;
            }
            else
            {
                tsa_tfm = getNextAvailTfMessageTsa(targetLoadStoreTfm);
            }

            updateCurrentAdStores(targetLoadStoreTfm.contextId, tsa_tfm);
            loadStoreAddr = ContextManager.stateArray[targetLoadStoreTfm.contextId].getStoreAd();

            // Link the TSA message to the store message.
            this.linkTsa(targetLoadStoreTfm, tsa_tfm);

            // If no TD messages to be generated then create the MDI frame now.
            if (!((isTmStoreData == true) || (isTmFdt == true)))
            {
                if ((deviceConfig.traceCapturedPC == true) || (deviceConfig.traceCapturedStoreTpc == true))
                {
                    computePc(targetLoadStoreTfm);
                    this.createTraceRecordFor(targetLoadStoreTfm);
                }

                this.createMdiFrameLoadStoreAddr(targetLoadStoreTfm, TraceRecord.TRACETYPE_STORE, loadStoreAddr);

                // The store path removes the message by index, and only when it is still queued.
                int index = tfMessageQueue.indexOf(targetLoadStoreTfm);
                if (index > -1)
                {
                    tfMessageQueue.remove(index);
                }

                lastTfmFrameProcessed = targetLoadStoreTfm;
                processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
            }
            else
            {
                processorLoadStoreState = PROCESS_LOAD_STORE.TD;
            }
        }
        return loadStoreAddr;
    }

    /**
     * Resolves the destination of a branch message from its TMO and TPC messages. When
     * waiting for a trace restart, sets the current PC to the destination.
     *
     * @param branchMessage the branch
     * @return true if the branch could not be resolved, otherwise false
     */
    @Override
    protected boolean resolveBranch(TFMessage branchMessage)
        throws DQException
    {
        // Without traceAllBranches the destination is first calculated by calculateBranchDestAddr;
        // the TMO/TPC lookahead and their application follow in either case.
        if (!deviceConfig.traceAllBranches)
            calculateBranchDestAddr(branchMessage);

        resolveBranchTmoTpc(branchMessage);
        processAssociatedTmoTpc(branchMessage);

        // State 3 is the restart path set by handleStateIdle: an unknown destination reports an
        // unresolved branch unless data ran out, resets the trace stack and returns true; a known
        // one becomes the PC, restores the load/store addresses saved in idle and returns to state
        // 0.
        if (traceProcessorState == 3)
        {
            if (branchMessage.branchDestinationAddress == -1)
            {
                if (outOfData == false)
                    appendMdiFrameUnresolvedBranch(branchMessage, 0);
                this.resetTraceStack();
                return true;
            }
            setCurrentPcVal(branchMessage, branchMessage.branchDestinationAddress, false);
            this.tfMessageQueueIndex = 0;
            ContextManager.stateArray[branchMessage.contextId].restoreAdLoadStore();
            traceProcessorState = 0;
            return false;
        }

        return false;
    }

    /**
     * Looks ahead in the message queue for the TMO and TPC messages belonging to a
     * branch message and links them to it.
     *
     * @param branchMsg the branch message
     */
    private void resolveBranchTmoTpc(TFMessage branchMsg)
    {
        // Looks ahead from the branch for an unconsumed TMO within tmoLookAheadLimit counted
        // messages and the first unconsumed TPC, stopping when a TPC is found, when the count
        // passes the limit, or at the next branch or IPC if the destination is known.
        int fetchIndex = tfMessageQueue.indexOf(branchMsg);
        TF3 tmo = null;
        TF3 tpc = null;
        int fwdMsgCount = 0;
        // With an unknown destination the lookahead goes up to 400 counted messages instead of
        // tpcLookAheadLimit, and the stop at the next branch or IPC is disabled.
        int msgLimit = branchMsg.branchDestinationAddress != -1 ? deviceConfig.tpcLookAheadLimit
                                                                : 400;

        boolean mustBeIbt = false;
        // insComp 8, 9 or 10 accept only a TMO whose tmoas.isInsclIbt() is true, and raise an
        // error when none appears within tmoLookAheadLimit.
        if (branchMsg.insComp == 8 ||
            branchMsg.insComp == 9 ||
            branchMsg.insComp == 10)
        {
            mustBeIbt = true;
        }

        // A branch already linked to both messages is left as it is.
        if (branchMsg.associatedTmo != null && branchMsg.associatedTpc != null)
        {
            return;
        }

        try
        {
            boolean skipNextTpc = false;
            while (fwdMsgCount <= msgLimit)
            {
                TFMessage tfm = getTfMessage(fetchIndex);

                if (tfm == null)
                {
                    this.outOfData = true;
                    break;
                }

                // Remove messages up to the TF5 message and reset.
                if (tfm instanceof TF5)
                {
                    // A TF5 removes queued messages, starting with the branch, until the TF5 is
                    // reached, and resets the trace stack without linking anything.
                    int i = tfMessageQueue.indexOf(branchMsg);
                    TFMessage t;
                    for (t = getTfMessage(i); t != tfm; t = getTfMessage(0))
                    {
                        tfMessageQueue.remove(t);
                    }
                    this.resetTraceStack();
                    return;
                }

                // Timestamps are skipped and do not count toward the limit.
                if (tfm instanceof TFTimeStamp)
                {
                    fetchIndex += 1;
                    continue;
                }

                // Only messages accepted by countTowardLimit raise the count.
                fwdMsgCount += countTowardLimit(tfm) ? 1 : 0;
                if ((tfm.isBranchDestination || tfm.isIPC) && fetchIndex > 0 &&
                    branchMsg.branchDestinationAddress != -1)
                {
                    break;
                }

                if (tfm instanceof TF3)
                {
                    TF3 tf3 = (TF3) tfm;

                    // A TMO is taken only if unconsumed, within the TMO limit, the first found,
                    // IBT when required, for the branch's context or context -1, and outside debug
                    // mode unless traceDebugMode is set.
                    if (tf3.isTmoas == true && tf3.isTmoConsumed == false &&
                        fwdMsgCount <= deviceConfig.tmoLookAheadLimit &&
                        tmo == null && (!mustBeIbt ||
                        (mustBeIbt && tf3.tmoas.isInsclIbt())) &&
                        (tf3.tmoas.getContextId() == branchMsg.contextId ||
                        tf3.tmoas.getContextId() == -1))
                    {
                        if (DeviceConfiguration.traceDebugMode)
                        {
                            tmo = tf3;
                        }
                        else if (!tf3.isDebugMode())
                        {
                            tmo = tf3;
                        }
                    }
                    // An IBT or sync TMO that isn't used means the next TPC
                    // belongs to it, so ignore that TPC.
                    else if (tf3.isTmoas && (tf3.tmoas.isInsclIbt() || tf3.tmoas.isSync()))
                    {
                        skipNextTpc = true;
                    }
                    else if (tf3.isTPC && skipNextTpc == true)
                    {
                        // The TPC that follows a skipped IBT or sync TMO clears skipNextTpc and is
                        // not taken.
                        skipNextTpc = false;
                    }
                    else if (tf3.isTPC && !tf3.isTpcConsumed && tpc == null)
                    {
                        tpc = tf3;
                    }
                    else if (mustBeIbt && fwdMsgCount > deviceConfig.tmoLookAheadLimit)
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Attempt to resolve branch tmo/tpc at ").append(branchMsg.frameNumtoString(true).trim()).append(": ");
                        sb.append("TMO message not found within ").append(deviceConfig.tmoLookAheadLimit);
                        sb.append(" message lookahead limit. ");
                        sb.append("You can try increasing this limit using cmd line argument \"targetconfig:tmoLookAheadLimit=X\" ");
                        sb.append("where X>").append(deviceConfig.tmoLookAheadLimit).append(".");

                        // An IBT TMO that is still missing past tmoLookAheadLimit is reported, and
                        // error code 10 ends the search (caught below).
                        ConsoleOut.println(sb.toString());
                        throw new DQException(10, null);
                    }
                }

                if (tpc != null)
                    break;

                fetchIndex += 1;
            }
        }
        catch (RuntimeException ex)
        {
            // Runtime exceptions propagate; checked ones, including the error code 10 above, end
            // the lookahead and keep what was found. A "No More TF Messages" error with an unknown
            // destination also sets outOfData.
            throw ex;
        }
        catch (Exception ex)
        {
            if (ex.getMessage().startsWith("No More TF Messages") && branchMsg.branchDestinationAddress == -1)
            {
                this.outOfData = true;
            }
        }

        if (tmo != null)
        {
            this.linkTmo(branchMsg, tmo);
        }

        // Linking a TPC clears outOfData, since the branch can now be resolved.
        if (tpc != null)
        {
            this.linkTpc(branchMsg, tpc);
            this.outOfData = false;
        }
    }

    /**
     * Resolve branch tmo tpc for creating a periodic sync from an unsynchronized initial
     * Branch TPC source.
     *
     * @param branchMsg the branch message
     * @param immediate true to only accept a TMO within the first counted message
     */
    private void resolveBranchTmoTpcStartOfTrace(TFMessage branchMsg, boolean immediate)
    {
        // Start-of-trace lookahead: accepts a TMO only within tmoLimit counted messages (1 for an
        // active context, otherwise 10) and an unconsumed TPC within tpcLookAheadLimit, links both
        // only when both are found, and otherwise leaves the branch unlinked.
        int fetchIndex = tfMessageQueue.indexOf(branchMsg);
        TF3 tmo = null;
        TF3 tpc = null;
        int fwdMsgCount = 0;

        int tmoLimit = immediate ? 1 : 10;

        try
        {
            while (fwdMsgCount <= deviceConfig.tpcLookAheadLimit)
            {
                TFMessage tfm = getTfMessage(fetchIndex);

                if (tfm == null)
                {
                    // Out of messages while the destination is still unknown.
                    if (branchMsg.branchDestinationAddress == -1)
                    {
                        this.outOfData = true;
                    }
                    return;
                }

                // A TF5, or an IPC in the branch's own context, ends the search with nothing
                // linked.
                if (tfm instanceof TF5)
                {
                    return;
                }

                if (tfm instanceof TF3)
                {
                    TF3 tf3 = (TF3) tfm;

                    if (tf3.isIPC && tf3.contextId == branchMsg.contextId)
                    {
                        return;
                    }

                    // A message that qualifies as a TMO is not also considered as the TPC; later
                    // qualifying messages replace earlier ones until both are present.
                    if (fwdMsgCount <= tmoLimit && tf3.isTmoas && !tf3.isTmoConsumed)
                    {
                        if ((tf3.tmoas.getContextId() == -1 || tf3.tmoas.getContextId() == branchMsg.contextId))
                        {
                            if (!tf3.isDebugMode())
                            {
                                tmo = tf3;
                            }
                        }
                    }
                    else if (fwdMsgCount >= 0 && tf3.isTPC && !tf3.isTpcConsumed)
                    {
                        tpc = tf3;
                    }
                }

                if (tpc != null && tmo != null)
                {
                    this.linkTmo(branchMsg, tmo);
                    this.linkTpc(branchMsg, tpc);
                    return;
                }

                fetchIndex += 1;

                // Track the number of messages for the queue appropriate to
                // branchMsg
                if (deviceConfig.isMtAse)
                {
                    // With the MT ASE every context's messages count; otherwise only messages from
                    // the branch's own context do.
                    fwdMsgCount += countTowardLimit(tfm) ? 1 : 0;
                }
                else if (branchMsg.contextId == tfm.contextId)
                {
                    fwdMsgCount += countTowardLimit(tfm) ? 1 : 0;
                }
            }
        }
        catch (Exception ex)
        {
            // Lookahead failures leave the branch unlinked.
        }
    }

    /**
     * Resolve Data associated with the address specified by the referenceAddressFrame.
     *
     * @param startTfm the start message
     * @param referenceAddressFrame the reference address frame
     * @return true if data was resolved before the messages ran out, otherwise false
     */
    private boolean resolveTd(TFMessage startTfm, TFMessage referenceAddressFrame)
        throws DQException
    {
        // Matches data messages to pending load/store messages. Load/store messages that expect
        // data and have none are collected in queue order in ilsStack; each unconsumed TF4 TD is
        // linked to the entry at its dataOrder index, with a preceding TF3 TD as its first 64-bit
        // half. Returns true when the queue runs out after at least one match and false when a
        // TF5, a TF6 with tcbCode 15 or a PI kill ends the search.
        ArrayList<TFMessage> ilsStack = new ArrayList<TFMessage>();
        int fetchIndex = tfMessageQueue.indexOf(startTfm);
        TFMessage tfm;
        int resolvedCounter = 0;
        // pendingTf3Td64 holds a TF3 TD waiting to be paired with the next TF4 TD as its first
        // half.
        TF34Message pendingTf3Td64 = null;
        TF4 t4 = null;
        TF3 t3 = null;
        long currentPc = 0;
        boolean getNextTpcAddr = false;

        while (true)
        {
            // Running out of messages after a match counts as success; with no match, the start
            // message is removed and the error rethrown with the same code.
            try
            {
                tfm = getTfMessage(fetchIndex);
            }
            catch (DQException ex)
            {
                if (resolvedCounter > 0)
                    return true;
                this.tfMessageQueue.remove(startTfm);
                throw new DQException(ex.getErrCode(), null);
            }

            if (tfm == null)
            {
                throw new DQException(-1, null);
            }

            // A TF5 gives every pending entry a zero TF4 and marks it overflowed.
            if (tfm instanceof TF5)
            {
                for (TFMessage tmesg : ilsStack)
                {
                    TF4 tf4 = new TF4(this.deviceConfig,
                                      tfm.frameNumMajor,
                                      BigInteger.ZERO);
                    linkTd0(tf4, tmesg);
                    tmesg.overflow = true;
                }

                lastTfmFrameProcessed = tfm;
                return false;
            }

            if (tfm instanceof TF6)
            {
                lastTfmFrameProcessed = tfm;
                TF6 t6 = (TF6) tfm;
                // A TF6 with tcbCode 15 gives every pending entry a -1 TF4 and marks it
                // overflowed; other TF6 messages fall through.
                if (t6.tcbCode == 15L)
                {
                    for (TFMessage tmesg : ilsStack)
                    {
                        TF4 tf4 = new TF4(this.deviceConfig,
                                          tmesg.frameNumMajor,
                                          BigInteger.ZERO.subtract(BigInteger.ONE));
                        linkTd0(tf4, tmesg);
                        tmesg.overflow = true;
                    }
                    return false;
                }
            }

            if (tfm instanceof TF3)
            {
                TF3 tf3 = (TF3) tfm;

                if (!tf3.isPcvFrame)
                {
                    if (tf3.tmoas != null)
                    {
                        if (tf3.tmoas.isPiKill())
                        {
                            // A PI kill TMO whose dataOrder indexes a pending entry cancels it:
                            // the entry is removed from the stack and the queue, the PC steps 4
                            // bytes, a PC record for it is queued and the context is
                            // reinitialised.
                            if (!ilsStack.isEmpty() && tf3.dataOrder < ilsStack.size())
                            {
                                TFMessage tfIls = ilsStack.remove(tf3.dataOrder);
                                tfMessageQueue.remove(tfIls);
                                setCurrentPcVal(tfm, ContextManager.stateArray[tfm.contextId].currentPc + 4, false);
                                TraceRecord tr = ceateMdiFramePc(tfIls);
                                addTraceRecordToQueue(tr);

                                ContextInfo tcInfo = ContextManager.stateArray[tfm.contextId];
                                tcInfo.init();
                                return false;
                            }
                        }
                    }
                }
                if (!tf3.isPcvFrame && tf3.isTd())
                {
                    // First half of a 64 bit data value.
                    if (!tf3.isTdConsumed && pendingTf3Td64 == null)
                    {
                        if (!tf3.isPcvFrame)
                            pendingTf3Td64 = tf3; // ignore pcv message
                    }
                }

                // A TMO marks trace as started and sets getNextTpcAddr until the next TPC; while
                // it is set currentPc is not refreshed.
                if (tf3.isTmoas)
                {
                    ContextManager.stateArray[tfm.contextId].traceStarted = true;
                    getNextTpcAddr = true;
                }

                if (getNextTpcAddr)
                {
                    if (tf3.isTPC)
                    {
                        getNextTpcAddr = false;
                    }
                }
            }

            // The search starts at the start message's own index, so that message, when it expects
            // data, becomes the first entry.
            if (((isLoadCycle(tfm) && (isTmLoadData || isTmFdt)) ||
                (isStoreCycle(tfm) && (isTmStoreData || isTmFdt))) &&
                (tfm.associatedTd0 == null))
            {
                ilsStack.add(tfm);
            }

            // A context not yet started is marked started here, and its messages are not matched
            // on this pass.
            if ((ContextManager.stateArray[tfm.contextId].traceStarted == true))
            {
                if (!getNextTpcAddr)
                    currentPc = ContextManager.stateArray[tfm.contextId].currentPc;

                if (tfm instanceof TF4)
                {
                    TF4 tf4 = (TF4) tfm;

                    if (tf4.isTd() && (tf4.isTdConsumed == false))
                    {
                        if (pendingTf3Td64 != null)
                        {
                            tf4.associated64BitFirstTd = pendingTf3Td64;
                            pendingTf3Td64 = null;
                        }

                        int doVal = tf4.dataOrder;

                        // While the captured queue depth is positive, a TD is counted down and not
                        // matched. After that, only TDs newer than the reference address frame are
                        // matched.
                        if (currentLoadStoreQueueDepth > 0)
                        {
                            currentLoadStoreQueueDepth -= 1;
                        }
                        else if (tf4.frameNumMajor > referenceAddressFrame.frameNumMajor)

                        {
                            // Example: with ilsStack [L1, S2] a TF4 with dataOrder 1 links to S2
                            // and leaves [L1]. An entry that already has data is passed over.
                            if (ilsStack.size() > doVal)
                            {
                                TFMessage tfIls = ilsStack.get(doVal);
                                // If the ILS instruction has been resolved
                                // then don't use it as an address candidate
                                if (tfIls.associatedTd0 != null)
                                {
                                    fetchIndex += 1;
                                    continue;
                                }

                                this.linkTd0(tf4, tfIls);
                                ilsStack.remove(doVal);
                                resolvedCounter++;

                                try
                                {
                                    // For a non-MSA instruction with upper 128 bit
                                    // data, give the following message virtual -1 data.
                                    if (isTmCapturePc)
                                    {
                                        // With PC capture, a TD flagged upr128 while PC + 4 is not
                                        // MSA gives the message after the matched one a virtual
                                        // TF3/TF4 pair of -1 data, inserted right after that
                                        // message, and fetchIndex steps over the pair.
                                        if (this.isMsaAtAddress(tfIls.contextId, currentPc + 4) == 0 && tf4.upr128)
                                        {
                                            int currentMessageIndex = tfMessageQueue.indexOf(tfIls);
                                            TFMessage messageWithMissingData = getTfMessage(currentMessageIndex + 1);

                                            // Insert virtual TF3 and TF4 messages
                                            // holding -1 data into the queue.
                                            t3 = new TF3(deviceConfig,
                                                         messageWithMissingData.frameNumMajor + 1,
                                                         BigInteger.valueOf(-1));
                                            t3.ad = -1;
                                            t3.dataOrder = tf4.dataOrder;
                                            t3.tType = tf4.tType;
                                            t3.isTdConsumed = false;
                                            t3.isPcvFrame = false;
                                            t3.insComp = 0;
                                            t3.upr128 = true;
                                            t3.tEnd = 0;
                                            t3.virtual = true;

                                            t4 = new TF4(deviceConfig,
                                                         messageWithMissingData.frameNumMajor + 2,
                                                         BigInteger.ZERO.subtract(BigInteger.ONE));
                                            t4.ad = -1;
                                            t4.tEnd = 1;
                                            t4.tType = tf4.tType;
                                            t4.upr128 = true;
                                            t4.dataOrder = tf4.dataOrder;
                                            t4.insComp = 0;
                                            t4.associated64BitFirstTd = t3;
                                            t4.virtual = true;

                                            linkTd0(t4, messageWithMissingData);
                                            tfMessageQueue.add(currentMessageIndex + 2, t3);
                                            tfMessageQueue.add(currentMessageIndex + 3, t4);

                                            fetchIndex += 2;

                                            if (ilsStack.size() > doVal)
                                            {
                                                ilsStack.remove(doVal);
                                            }
                                        }
                                    }
                                }
                                catch (DQException ex)
                                {
                                    // A lookup failure while inserting prints the stack trace and
                                    // ends the search with false.
                                    ex.printStackTrace();
                                    return false;
                                }
                            }
                        }
                    }
                }

                fetchIndex += 1;
            }
            else
            {
                ContextManager.stateArray[tfm.contextId].traceStarted = true;
                fetchIndex += 1;
            }
        }
    }

    /**
     * Test the PC to see if it holds a branch likely instruction.
     *
     * @param tfm the tfm
     * @param useCurrentPc true to test the current PC instead of the next one
     * @return true if branchlikely instruction, otherwise false
     */
    private boolean testPcForBranchLikley(TFMessage tfm, boolean useCurrentPc)
        throws DQException
    {
        // Only instruction and IPC messages with a valid, known PC are tested; the tested PC is
        // the current PC, the branch destination, or the next instruction after the current PC.
        if (tfm.isInst || tfm.isIPC)
        {
            ContextInfo tcState = ContextManager.stateArray[tfm.contextId];

            if (tcState.isValidPcSet == false)
                return false;

            TFMessage lastMode = tcState.getCurrentMode();
            int cpuMode = lastMode.tmoas.getCpuMode();

            // Compressed ISA modes use 2 byte instructions.
            int delta = 4;
            if (cpuMode == 1 || cpuMode == 2)
            {
                delta = 2;
            }

            long currentPc = tcState.currentPc;

            if (currentPc == -1)
            {
                return false;
            }

            // isAddDelaySlot doubles the step, e.g. 4 becomes 8; in modes 1 and 2 the step is
            // reset below, so the doubling only lasts in other modes.
            if (tfm.isAddDelaySlot)
            {
                delta *= 2;
            }

            long testedPcVal = 0;
            if (cpuMode == 1 || cpuMode == 2)
            {
                delta = 2;

                IInstructionInfo instInfo = getInstructionInfoAtAddress(tfm.contextId, cpuMode, currentPc);

                if ((instInfo.getInstructionLength() > 0) &&
                    (instInfo.getInstructionLength() != delta))
                    delta = instInfo.getInstructionLength();
            }

            // For a branch destination the destination is tested; otherwise, in mode 0, PC
            // 0x80000100 tests 0x80000104, or 0x80000108 with isAddDelaySlot.
            if (useCurrentPc)
            {
                testedPcVal = currentPc;
            }
            else
            {
                if (tfm.isBranchDestination)
                    testedPcVal = tfm.branchDestinationAddress;
                else
                    testedPcVal = deviceConfig.virtualAddressMask & (currentPc + delta);
            }

            // The low/high fetch range is updated before the skip check, so it takes in the
            // address even when branch likely handling is off.
            updateLowHighMemFetchVals(testedPcVal);
            if (MipsDequeEngine.skipBranchLikley)
            {
                return false;
            }

            int asid = respectAsid ? tcState.getCurrentMode().tmoas.getAsid() : -1;

            if (respectAsid)
            {
                // A forward test from a message with an unconsumed TMO uses that TMO's ASID
                // instead of the current mode's.
                if (testedPcVal > currentPc)
                {
                    if (tfm instanceof TF3)
                    {
                        TF3 tf3 = (TF3) tfm;
                        if (tf3.isTmoas && !tf3.isTmoConsumed)
                        {
                            asid = tf3.tmoas.getAsid();
                        }
                    }
                }
            }

            // An unreadable address (-1) is not a branch likely; only mode 0 opcodes are matched,
            // and each match increments branchLikelyCount.
            long opcodeVal = memoryManager.fetchTargetMemory(testedPcVal, asid, cpuMode);
            if (opcodeVal == -1)
                return false;

            if (cpuMode == 0)
            {
                // bc1 likely
                if ((opcodeVal & 0xffe20000l) == 0x45020000l)
                {
                    branchLikelyCount += 1;
                    return true;
                }
                else if ((opcodeVal & 0xffe20000l) == 0x49020000l) // bc2 likely
                {
                    branchLikelyCount += 1;
                    return true;
                }
                else if ((opcodeVal & 0xf8000000l) == 0x50000000l) // beql/bnel
                {
                    branchLikelyCount += 1;
                    return true;
                }
                else if ((opcodeVal & 0xfc0e0000l) == 0x4020000l) // bltzl/bgezl
                {
                    branchLikelyCount += 1;
                    return true;
                }
                else if ((opcodeVal & 0xf81f0000l) == 0x58000000l) // blezl/bgtzl
                {
                    branchLikelyCount += 1;
                    return true;
                }
            }
            else
                return false;
        }

        return false;
    }

}
