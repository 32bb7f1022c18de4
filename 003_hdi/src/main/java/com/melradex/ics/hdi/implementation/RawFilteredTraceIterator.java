/*
 * Walks a server-side iterator of raw filtered trace entries in either direction, decoding each
 * reply into a TraceRawFilteredInfo. Next and Prev fetch through iteratorNext and iteratorPrev and
 * decode the same layout, while the other methods pass the handle to the server's matching
 * iterator calls. A clone gets its own server handle, so it must be closed separately from the
 * original.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceRawFilteredInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;

public class RawFilteredTraceIterator implements IIterator<ITraceRawFilteredInfo>
{
  HdiServer server;

  int hIterator;

  public RawFilteredTraceIterator (HdiServer server, int hIterator)
  {
    this.server = server;
    this.hIterator = hIterator;
  }

  @Override
  public ITraceRawFilteredInfo Next () throws HdiException
  {
    WireResponse wire = server.iteratorNext (hIterator, false);
    // Each reply is read in a fixed order: valid flag, bit and address as ints, then data as a
    // long. The bit comes before the address on the wire but after it in the TraceRawInfo
    // constructor.
    boolean infoValid = wire.unpackInt () != 0;
    int bit = wire.unpackInt ();
    int addr = wire.unpackInt ();
    long data = wire.unpackLong ();
    ITraceRawInfo info = null;
    // When the flag is 0, the fields are still consumed so the reply stays aligned, and the
    // returned wrapper holds a null info rather than being null itself.
    if (infoValid) info = new TraceRawInfo(addr, bit, data);
    ITraceRawFilteredInfo retval = new TraceRawFilteredInfo(info);
    return retval;
  }

  @Override
  public ITraceRawFilteredInfo Prev () throws HdiException
  {
    WireResponse wire = server.iteratorPrev (hIterator, false);
    boolean infoValid = wire.unpackInt () != 0;
    int bit = wire.unpackInt ();
    int addr = wire.unpackInt ();
    long data = wire.unpackLong ();
    ITraceRawInfo info = null;
    if (infoValid) info = new TraceRawInfo(addr, bit, data);
    ITraceRawFilteredInfo retval = new TraceRawFilteredInfo(info);
    return retval;
  }

  @Override
  public boolean equals (IIterator<ITraceRawFilteredInfo> other) throws HdiException
  {
    // Only another RawFilteredTraceIterator can compare equal, and the server decides by comparing
    // the two handles.
    if (other instanceof RawFilteredTraceIterator)
    {
      RawFilteredTraceIterator casted_other = (RawFilteredTraceIterator) other;
      return server.iteratorEqual (hIterator, casted_other.hIterator);
    }
    else return false;
  }

  @Override
  public boolean hasNext () throws HdiException
  {
    return server.iteratorHasNext (hIterator);
  }

  @Override
  public boolean hasPrev () throws HdiException
  {
    return server.iteratorHasPrev (hIterator);
  }

  @Override
  public IIterator<ITraceRawFilteredInfo> makeClone () throws HdiException
  {
    // The server creates a new iterator handle, so the clone and the original advance
    // independently.
    int itClone = server.iteratorClone (hIterator);
    return new RawFilteredTraceIterator (server, itClone);
  }
  
  @Override
  public void close () throws HdiException
  {
    server.iteratorClose (hIterator);
  }
}
