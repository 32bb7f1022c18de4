/*
 * Forwards probe operations to an HdiServer as requests that start with an operation ID and this
 * probe's handle, followed by the arguments as packed ints or fixed-width strings. Each call
 * writes its request and reads the reply inside a block synchronized on the shared server, so
 * requests from different threads never interleave on the connection, and then passes the reply to
 * checkResponseErr. The scan and license calls also stream raw bytes after the request, and may
 * read raw bytes back after the reply, under the same lock. Results with several values come back
 * as server-side iterator handles: some methods drain and close them here, and others hand them to
 * an iterator object. Reference counting through addRef and release decides when the probe handle
 * is closed.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeIpAddressing;
import com.melradex.ics.hdi.model.ITeamDeviceInfo;
import com.melradex.ics.hdi.model.ITeamInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Proxy to a JTAG probe.
 */
public class Probe implements IProbe
{

  /** The HdiServer with which this object communicates */
  HdiServer server;

  /** The opaque handle HDI uses to keep track of this object. */
  int hprobe;

  /** The number of holders of this Java object. */
  int refcount;

  /**
   * Wraps a handle the server has already opened. The new proxy counts as one holder, so a single
   * close or release closes the handle unless addRef was called first.
   */
  public Probe (HdiServer server, int hprobe)
  {
    this.server = server;
    this.hprobe = hprobe;

    refcount = 1;
  }

  /**
   * Increase the reference count.
   */
  void addRef ()
  {
    // Each addRef must be balanced by one release, or the count never returns to 0 and the close
    // request is never sent.
    refcount++;
  }

  /**
   * Decrease the reference count. If 0 is reached, close the object.
   * 
   * @throws HdiException
   */
  void release () throws HdiException
  {
    // Only the step from 1 to 0 sends HdiProbeClose. For example, construction gives 1, addRef
    // gives 2, the first release gives 1 and sends nothing, and the second release gives 0 and
    // closes the handle. Calls made after that drive the count negative and send nothing.
    refcount--;

    if (refcount == 0)
    {
      WireRequest req = new WireRequest (server);
      WireResponse resp = new WireResponse (server, 4);

      req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeClose);
      req.packInt (hprobe);

      synchronized (server)
      {
        req.write ();
        resp.read ();
      }

      // The error check runs after the lock is released, and the count has already dropped, so a
      // failed close still leaves the count at 0.
      server.checkResponseErr (resp);
    }
  }

  @Override
  public void close () throws HdiException
  {
    // close goes through the reference count, so it closes the server handle only for the last
    // holder.
    release ();
  }

  @Override
  public void jtagInit (JtagInitControl ctrl) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagInit);
    req.packInt (hprobe);
    // The enum travels as its ordinal, so the order of the JtagInitControl constants must match
    // the server's numbering.
    req.packInt (ctrl.ordinal ());

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public IMipsDevice openMipsDevice (int chainIndex, int processorNumber, int vpeNumber) throws HdiException
  {
    // Equivalent to openMipsDevice2 with multiplexed set to false.
    return openMipsDevice2 (chainIndex, processorNumber, vpeNumber, false);
  }

  @Override
  public IMipsDevice openMipsDevice2 (int chainIndex, int processorNumber, int vpeNumber, boolean multiplexed) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceOpen);
    req.packInt (hprobe);
    req.packInt (chainIndex);
    req.packInt (processorNumber);
    req.packInt (vpeNumber);
    // Booleans are sent as the ints 1 or 0, as are the other flags in this class.
    req.packInt (multiplexed ? 1 : 0);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // After the status, the reply carries the new device's handle. The MipsDevice is given only
    // the server and that handle, not this probe.
    return new MipsDevice (server, resp.unpackInt ());
  }

  @Override
  public void setJtagChain (int[] irLengths) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagChainSet);
    req.packInt (hprobe);
    // The count goes first and then each IR length, so {5, 8} is sent as 2, 5, 8. An empty array
    // sends only the count 0, and a null array throws NullPointerException before anything is
    // written.
    req.packInt (irLengths.length);
    for (int i = 0; i < irLengths.length; ++i)
    {
      req.packInt (irLengths[i]);
    }

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public int[] getJtagChain () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagChainGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // The reply holds a server iterator handle rather than the chain values themselves.
    int hIterator = resp.unpackInt ();

    WireResponse respIt;
    ArrayList<Integer> ints = new ArrayList<Integer> ();
    // iteratorNext called with true returns null at the end, which stops the loop. Each element
    // reply holds two ints: the first is skipped and the second is kept.
    while ((respIt = server.iteratorNext (hIterator, true)) != null)
    {
      respIt.unpackInt ();
      ints.add (respIt.unpackInt ());
    }

    // The iterator is closed once it has been drained completely.
    server.iteratorClose (hIterator);

    // Converts the values to an int array in the order received; an empty chain gives an empty
    // array.
    return Util.integerListToIntArray (ints);
  }

  @Override
  public Type getType () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTypeGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // The server's int is used as an index into Type.values(), so a value outside the enum's range
    // throws ArrayIndexOutOfBoundsException.
    return Type.values ()[resp.unpackInt ()];
  }

  @Override
  public CommInterface getCommInterface () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeCommInterfaceGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // Uses the same ordinal mapping as getType, with the same out-of-range behaviour.
    return CommInterface.values ()[resp.unpackInt ()];
  }

  @Override
  public int getSerialNumber () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeSerialNumberGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt ();
  }

  @Override
  public InetAddress getNetworkAddress () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    // The reply is sized to hold the four address ints unpacked below.
    WireResponse resp = new WireResponse (server, 20);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeIpAddressGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    byte[] addrBytes = new byte[4];
    // Each int carries one octet in index order and is narrowed with a byte cast. For example, 192
    // becomes the byte -64, which InetAddress reads back as 192, so the ints 10, 0, 0, 5 give
    // 10.0.0.5.
    for (int i = 0; i < addrBytes.length; ++i)
    {
      addrBytes[i] = (byte) resp.unpackInt ();
    }

    InetAddress addr = null;
    try
    {
      // A 4-byte array is a legal IPv4 length, so getByAddress returns an address here; the catch
      // exists only to satisfy the checked exception.
      addr = InetAddress.getByAddress (addrBytes);
    }
    catch (UnknownHostException e)
    {
    }

    return addr;
  }

  @Override
  public void setTargetConnection (TargetConnection connection) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeConnectionSet);
    req.packInt (hprobe);
    // The enum is sent as its ordinal.
    req.packInt (connection.ordinal ());

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public TargetConnection getTargetConnection () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeConnectionGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // Unlike the other enum getters, this reply is unpacked as a single byte, which is then used
    // as the TargetConnection ordinal.
    return TargetConnection.values ()[resp.unpackByte ()];
  }

  @Override
  public void setTckRate (int rate) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTckRateSet);
    req.packInt (hprobe);
    req.packInt (rate);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public int getTckRate () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTckRateGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt ();
  }

  @Override
  public boolean getTckThrottle () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTckThrottleGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    // Any nonzero int reads as true.
    return resp.unpackInt () != 0;
  }

  @Override
  public void setTckThrottle (boolean throttle) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTckThrottleSet);
    req.packInt (hprobe);
    req.packInt (throttle ? 1 : 0);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public int getId () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeIdGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt ();
  }

  @Override
  public void dr (byte[] src, int srcPos, byte[] dest, int destPos, int length) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeDr);
    req.packInt (hprobe);
    // This flag tells the server whether to return captured bits: 1 when dest is given, and 0 when
    // it is null.
    req.packInt (dest != null ? 1 : 0);
    // length is both the number of src bytes written after the request and the number of dest
    // bytes read back.
    req.packInt (length);

    synchronized (server)
    {
      req.write ();
      // The raw scan data goes onto the connection straight after the packed request. It is inside
      // the lock, so no other request can land between the two.
      server.write (src, srcPos, length);
      resp.read ();

      // The check stays inside the lock and comes before the read, because the captured bytes
      // follow the reply on the same stream. On an error it throws without reading dest.
      server.checkResponseErr (resp);

      if (dest != null)
      {
        // Fills dest from destPos through destPos + length - 1.
        server.read (dest, destPos, length);
      }
    }
  }

  @Override
  public IProbeIpAddressing getIpAddressing () throws HdiException
  {
    HdiServer.notImplemented ();
    return null;
  }

  @Override
  public SignalValue getSignal (int signalId) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeSignalGet);
    req.packInt (hprobe);
    req.packInt (signalId);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return SignalValue.values ()[resp.unpackInt ()];
  }

  @Override
  public StopState getStopState () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeStopStateGet);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return StopState.values ()[resp.unpackInt ()];
  }

  @Override
  public void ir (byte[] src, int srcPos, byte[] dest, int destPos, int length) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeIr);
    req.packInt (hprobe);
    // Uses the same framing as dr: the capture flag and length, then the raw src bytes, the reply,
    // and the optional captured bytes.
    req.packInt (dest != null ? 1 : 0);
    req.packInt (length);

    synchronized (server)
    {
      req.write ();
      server.write (src, srcPos, length);

      resp.read ();

      server.checkResponseErr (resp);

      if (dest != null)
      {
        server.read (dest, destPos, length);
      }
    }
  }

  @Override
  public void jtagFlush () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagFlush);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public int[] scanJtagChain () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagChainScan);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    int hIterator = resp.unpackInt ();

    WireResponse respIt;
    ArrayList<Integer> ints = new ArrayList<Integer> ();
    while ((respIt = server.iteratorNext (hIterator, true)) != null)
    {
      respIt.unpackInt ();
      ints.add (respIt.unpackInt ());
    }

    server.iteratorClose (hIterator);

    return Util.integerListToIntArray (ints);
  }

  @Override
  public int scanJtagChainIrLength () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagChainScanTotal);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt ();
  }

  @Override
  public boolean selfTest () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    // The reply buffer is 1032 bytes, but only its first int is read; any nonzero value returns
    // true.
    WireResponse resp = new WireResponse (server, 1032);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeSelfTestRun);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt () != 0;
  }

  @Override
  public void setIpAddressing (InetAddress addr, InetAddress netmask, InetAddress gateway) throws HdiException
  {
    HdiServer.notImplemented ();
  }

  @Override
  public void setSignal (int signalId, SignalValue val) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeSignalSet);
    req.packInt (hprobe);
    req.packInt (signalId);
    // The signal value is sent as its ordinal after the signal ID.
    req.packInt (val.ordinal ());

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public void setStopState (StopState stopState) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeStopStateSet);
    req.packInt (hprobe);
    req.packInt (stopState.ordinal ());

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public void shift (boolean captureTdo, byte[] src, int srcPos, byte[] dest, int destPos, int length) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeShift);
    req.packInt (hprobe);
    // Here the flag is captureTdo rather than whether dest is null, so dest must be supplied
    // whenever captureTdo is true.
    req.packInt (captureTdo ? 1 : 0);
    req.packInt (length);

    synchronized (server)
    {
      req.write ();
      server.write (src, srcPos, length);

      resp.read ();

      server.checkResponseErr (resp);

      // The captured bits follow the reply only when capture was requested, and the read happens
      // under the same lock that wrote the request.
      if (captureTdo)
      {
        server.read (dest, destPos, length);
      }
    }
  }

  @Override
  public void shiftX (boolean captureTdo, byte[] src, int srcPos, byte[] dest, int destPos, int length) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeShiftX);
    req.packInt (hprobe);
    // Uses the same framing as shift and differs only in the operation ID.
    req.packInt (captureTdo ? 1 : 0);
    req.packInt (length);

    synchronized (server)
    {
      req.write ();
      server.write (src, srcPos, length);

      resp.read ();

      server.checkResponseErr (resp);

      if (captureTdo)
      {
        server.read (dest, destPos, length);
      }
    }
  }

  @Override
  public void tapReset () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTapReset);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public int tckRateTest (int lowTckRate, int highTckRate) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTckRateTest);
    req.packInt (hprobe);
    req.packInt (lowTckRate);
    // The low rate is sent before the high rate.
    req.packInt (highTckRate);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);

    return resp.unpackInt ();
  }

  @Override
  public void traverse (boolean clearTdoFifo, byte[] src, int srcPos, int length) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTraverse);
    req.packInt (hprobe);
    req.packInt (clearTdoFifo ? 1 : 0);
    // No captured bytes come back for traverse, so the error check can wait until the lock is
    // released.
    req.packInt (length);

    synchronized (server)
    {
      req.write ();
      server.write (src, srcPos, length);

      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public void validateJtagChain () throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeJtagChainValidate);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public void setLicense (byte[] content) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);

    req.packInt (241);
    req.packInt (hprobe);
    // A length prefix is sent, followed by the raw content bytes written directly after the
    // request.
    req.packInt (content.length);

    synchronized (server)
    {
      req.write ();
      server.write (content, 0, content.length);

      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public byte[] getLicense() throws HdiException
  {
	WireRequest req = new WireRequest (server);
	WireResponse resp = new WireResponse (server, 12);
	
    // First query to get the maximum length of the license
    req.packInt (240);
    req.packInt (hprobe);
    // The first round trip requests 0 bytes, so the reply carries only the two sizes and no
    // license data.
    req.packInt (0);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }
    server.checkResponseErr (resp);
    int actualNumBytes = resp.unpackInt ();
    // The maximum length from the first reply becomes the requested size in the second query. The
    // actualNumBytes value read here is overwritten below.
    int maxLicenseLength = resp.unpackInt();
    
    // Fresh request and response objects are created because the first pair has already been
    // written and read.
    req = new WireRequest (server);
    resp = new WireResponse (server, 12);

    // Second query to receive the license itself
    req.packInt (240);
    req.packInt (hprobe);
    req.packInt (maxLicenseLength);

    byte[] content;
    synchronized (server)
    {
      req.write ();
      resp.read ();
      server.checkResponseErr (resp);
      // The second reply's count decides how many raw bytes follow. For example, a maximum of 512
      // and an actual count of 300 gives a 300-byte array, read under the lock right after the
      // reply.
      actualNumBytes = resp.unpackInt ();
      maxLicenseLength = resp.unpackInt();

      content = new byte[actualNumBytes]; 
      server.read (content, 0, actualNumBytes);
    }
    
    return content;
  }
  
  /**
   * Shared by the team operations whose only argument is the team name. It packs the ID, the probe
   * handle and the name at the fixed width HDI_LEN_TEAM_NAME, then checks the reply.
   */
  private void callTeamApiWithTeamName(int apiId, String teamName, int responseSize) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, responseSize);
    
    req.packInt (apiId);
    req.packInt (hprobe);
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, teamName);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);    
  }
  
  @Override
  public void teamCreate(String teamName) throws HdiException
  {
    callTeamApiWithTeamName(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamCreate, teamName, 4);
  }

  @Override
  public void teamRename(String teamName, String newName) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamRename);
    req.packInt (hprobe);
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, teamName);
    // The old name and the new name are packed at the same fixed width, old name first.
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, newName);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);     
  }

  @Override
  public void teamDestroy(String teamName) throws HdiException
  {
    callTeamApiWithTeamName(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamDestroy, teamName, 4);
  }

  @Override
  public void teamAllDestroy() throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamAllDestroy);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);
  }

  @Override
  public void teamExecute(String teamName) throws HdiException
  {
    callTeamApiWithTeamName(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamExecute, teamName, 4);
  }

  @Override
  public void teamDeviceAdd(String teamName, int jtagChainIndex) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceAdd);
    req.packInt (hprobe);
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, teamName);
    // The JTAG chain index follows the fixed-width team name.
    req.packInt (jtagChainIndex);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);     
  }

  @Override
  public void teamDeviceRemove(String teamName, int jtagChainIndex) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 4);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceRemove);
    req.packInt (hprobe);
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, teamName);
    req.packInt (jtagChainIndex);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);     
  }

  @Override
  public void teamDeviceAllRemove(String teamName) throws HdiException
  {
    callTeamApiWithTeamName(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceAllRemove, teamName, 4);
  }

  // returns an iterator over the list of teams (set of TeamInfo objects) for this probe
  @Override
  public IIterator<ITeamInfo> teamList() throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamList);
    req.packInt (hprobe);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);    
    
    // Unlike getJtagChain, this method neither drains nor closes the iterator handle; the returned
    // TeamIterator takes it over.
    int hIterator = resp.unpackInt ();  
    
    return new TeamIterator(server, hIterator);
  }

  // returns an iterator over the list of devices (set of TeamDeviceInfo objects) for a team specified by the given teamName.
  @Override
  public IIterator<ITeamDeviceInfo> teamDeviceList(String teamName) throws HdiException
  {
    WireRequest req = new WireRequest (server);
    WireResponse resp = new WireResponse (server, 8);
    
    req.packInt (HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceList);
    req.packInt (hprobe);
    req.packFixedLengthString (HdiServer.HDI_LEN_TEAM_NAME, teamName);

    synchronized (server)
    {
      req.write ();
      resp.read ();
    }

    server.checkResponseErr (resp);   
    
    int hIterator = resp.unpackInt ();  
    
    // The handle is handed to a TeamDeviceIterator in the same way as in teamList.
    return new TeamDeviceIterator(server, hIterator);
  }
}
