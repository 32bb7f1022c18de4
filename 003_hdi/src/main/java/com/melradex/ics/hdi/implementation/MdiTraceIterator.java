/*
 * Walks a server-side trace iterator in either direction and decodes each step into a TraceMdiInfo
 * made of a frame number and an MDI frame. Next and Prev read the same field order from the reply:
 * two ints for the frame number, type and slot ordinals, packed type info, an address decoded by
 * the server, then a long value. Every call goes through the shared HdiServer using only the
 * handle, and makeClone gets a second server handle that needs its own close.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceFrameMdi;
import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceMdiInfo;
import com.melradex.ics.hdi.model.ITraceTypeInfo;

//==============================================================
public class MdiTraceIterator implements IIterator<ITraceMdiInfo> {
	HdiServer server;
	int hIterator;
	
	public MdiTraceIterator(HdiServer server, int hIterator) {
		this.server=server;
		this.hIterator=hIterator;
	}
	//---------------------------------
	public ITraceMdiInfo Next() throws HdiException {
		WireResponse wire=server.iteratorNext(hIterator, false);
		
		int bit=wire.unpackInt();
		int frameNumAddr=wire.unpackInt();
		ITraceFrameNum framenum=new TraceFrameNum(bit,frameNumAddr);
		
		// Type and slot arrive as ordinals; a value outside either enum's range throws
		// ArrayIndexOutOfBoundsException.
		ITraceFrameMdi.Type type=ITraceFrameMdi.Type.values()[wire.unpackInt()];
		ITraceFrameMdi.Slot slot=ITraceFrameMdi.Slot.values()[wire.unpackInt()];
		
		int packedInfo=wire.unpackInt();
		ITraceTypeInfo typeinfo=new TraceTypeInfo(packedInfo);
		
		// unpackAddress reads the address from the same reply, so it has to consume exactly the
		// address fields for the long read next to line up.
		IAddress addr=server.unpackAddress(wire);
		long value=wire.unpackLong();
		
		ITraceFrameMdi frame=new TraceFrameMdi(type,slot,typeinfo,addr,value);
		
		return new TraceMdiInfo(framenum,frame);
	}
	//---------------------------------
	public ITraceMdiInfo Prev() throws HdiException {
		// Decodes the same layout as Next, so a change to the reply format has to be made in both
		// methods.
		WireResponse wire=server.iteratorPrev(hIterator, false);
		
		int bit=wire.unpackInt();
		int frameNumAddr=wire.unpackInt();
		ITraceFrameNum framenum=new TraceFrameNum(bit,frameNumAddr);
		
		ITraceFrameMdi.Type type=ITraceFrameMdi.Type.values()[wire.unpackInt()];
		ITraceFrameMdi.Slot slot=ITraceFrameMdi.Slot.values()[wire.unpackInt()];
		
		int packedInfo=wire.unpackInt();
		ITraceTypeInfo typeinfo=new TraceTypeInfo(packedInfo);
		
		IAddress addr=server.unpackAddress(wire);
		long value=wire.unpackLong();
		
		ITraceFrameMdi frame=new TraceFrameMdi(type,slot,typeinfo,addr,value);
		
		return new TraceMdiInfo(framenum,frame);
	}
	//---------------------------------
	public boolean equals(IIterator<ITraceMdiInfo> other) throws HdiException {
		// Only another MdiTraceIterator can compare equal, and the server compares the two
		// handles.
		if (other instanceof MdiTraceIterator) {
			MdiTraceIterator castedOther = (MdiTraceIterator)other;
			return server.iteratorEqual(hIterator, castedOther.hIterator);
		}
		return false;
	}
	//---------------------------------
	public boolean hasNext() throws HdiException { return server.iteratorHasNext(hIterator); }
	//---------------------------------
	public boolean hasPrev() throws HdiException { return server.iteratorHasPrev(hIterator); }
	//---------------------------------
	public IIterator<ITraceMdiInfo> makeClone() throws HdiException { 
		// The clone is a new server handle in a new object; each object's close releases only its
		// own handle.
		int itClone = server.iteratorClone(hIterator);
		return new MdiTraceIterator(server,itClone);
	}
	//---------------------------------
	public void close() throws HdiException {
		server.iteratorClose(hIterator);
	}
}
