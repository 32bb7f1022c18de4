/*
 * Walks a server-side sequence of timestamp records through an integer handle and turns each
 * step's WireResponse into a TraceTimestampInfo. All navigation, comparison, cloning and release
 * are done by the HdiServer with hIterator, so position lives on the server and wrappers around
 * one handle share it. It matches TmTraceIterator except for the third field, which here is a
 * 32-bit value widened without sign instead of a 64-bit long, and makeClone gives a second handle
 * that is closed on its own.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceTimestampInfo;

//------------------------------------------
public class TraceTimestampIterator implements IIterator<ITraceTimestampInfo> {
    HdiServer server;
    /**
     * Handle the server uses to identify the iterator; this class only passes it back to the
     * server.
     */
    int hIterator;
    //------------------------------------------
    public TraceTimestampIterator(
            HdiServer server,
            int hIterator) {
        this.server = server;
        this.hIterator = hIterator;
    }
    //------------------------------------------
    @Override
    public ITraceTimestampInfo Next() throws HdiException {
        // The response is read as bit, then addr, then the timestamp, so the unpack calls must
        // stay in this order.
        WireResponse wire = server.iteratorNext(hIterator, false);
        int bit = wire.unpackInt();
        int addr = wire.unpackInt();
        // Example: a wire int of -1 widens to 0xFFFFFFFFFFFFFFFF, and the mask leaves 4294967295,
        // so large timestamps do not become negative.
        long timestamp = wire.unpackInt() & 0xFFFFFFFFL; // unsigned 32-bit timestamp
        // TraceTimestampInfo takes addr before bit, which is why the arguments are not in wire
        // order.
        return new TraceTimestampInfo(addr,bit,timestamp);
    }
    //------------------------------------------
    @Override
    public ITraceTimestampInfo Prev() throws HdiException {
        WireResponse wire = server.iteratorPrev(hIterator,false);
        int bit = wire.unpackInt();
        int addr = wire.unpackInt();
        long timestamp = wire.unpackInt() & 0xFFFFFFFFL; // unsigned 32-bit timestamp
        return new TraceTimestampInfo(addr,bit,timestamp); 
    }
    //------------------------------------------
    @Override
    public boolean equals(IIterator<ITraceTimestampInfo> other) throws HdiException {
        boolean retval = false;
        if (other instanceof TraceTimestampIterator) {
            TraceTimestampIterator castedOther = (TraceTimestampIterator) other;
            // Equality is decided by the server from the two handles; an iterator of any other
            // class gives false without a server call.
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
    public IIterator<ITraceTimestampInfo> makeClone() throws HdiException {
        // The clone gets a new handle, so closing one iterator leaves the other's handle open.
        int itClone = server.iteratorClone(hIterator);
        return new TraceTimestampIterator(server,itClone);
    }
    //------------------------------------------
    @Override
    public void close() throws HdiException {
        server.iteratorClose(hIterator);
    }
}
