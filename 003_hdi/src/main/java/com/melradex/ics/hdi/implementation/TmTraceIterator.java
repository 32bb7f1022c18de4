/*
 * Walks a server-side sequence of trace records through an integer handle and turns each step's
 * WireResponse into a TraceTmInfo. Every navigation, comparison, clone and release call goes to
 * the HdiServer with hIterator, so this object keeps no cursor of its own and any two wrappers
 * around one handle share a position. Next and Prev decode the same three-field record, and
 * makeClone asks the server for a second handle that has its own position and its own close.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceTmInfo;

//------------------------------------------
public class TmTraceIterator implements IIterator<ITraceTmInfo> {
    HdiServer server;
    /**
     * Handle the server uses to identify the iterator; this class only passes it back to the
     * server.
     */
    int hIterator;
    //------------------------------------------
    public TmTraceIterator(
            HdiServer server,
            int hIterator) {
        this.server = server;
        this.hIterator = hIterator;
    }
    //------------------------------------------
    @Override
    public ITraceTmInfo Next() throws HdiException {
        // The response is read in a fixed order (bit as an int, then addr as an int, then frame as
        // a long), so the unpack calls must stay in this order.
        WireResponse wire = server.iteratorNext(hIterator, false);
        int bit = wire.unpackInt();
        int addr = wire.unpackInt();
        long frame = wire.unpackLong();
        // TraceTmInfo takes addr before bit, which is why the arguments are not in wire order.
        return new TraceTmInfo(addr,bit,frame);
    }
    //------------------------------------------
    @Override
    public ITraceTmInfo Prev() throws HdiException {
        WireResponse wire = server.iteratorPrev(hIterator,false);
        int bit = wire.unpackInt();
        int addr = wire.unpackInt();
        long frame = wire.unpackLong();
        return new TraceTmInfo(addr,bit,frame); 
    }
    //------------------------------------------
    @Override
    public boolean equals(IIterator<ITraceTmInfo> other) throws HdiException {
        boolean retval = false;
        if (other instanceof TmTraceIterator) {
            TmTraceIterator castedOther = (TmTraceIterator) other;
            // The server decides equality from the two handles; an iterator of any other class
            // yields false without a server call.
            retval = server.iteratorEqual(hIterator, castedOther.hIterator);
        }
        return retval;
    }
    //------------------------------------------
    @Override
    public boolean hasNext() throws HdiException {
        return server.iteratorHasNext(hIterator);
    }
    //------------------------------------------
    @Override
    public boolean hasPrev() throws HdiException {
        return server.iteratorHasPrev(hIterator);
    }
    //------------------------------------------
    @Override
    public IIterator<ITraceTmInfo> makeClone() throws HdiException {
        // The clone gets a new handle, so closing this iterator leaves the clone's handle open and
        // the other way round.
        int itClone = server.iteratorClone(hIterator);
        return new TmTraceIterator(server,itClone);
    }
    //------------------------------------------
    @Override
    public void close() throws HdiException {
        // Releases only this object's handle; later calls with the same handle depend on how the
        // server treats a closed handle.
        server.iteratorClose(hIterator);
    }
}
