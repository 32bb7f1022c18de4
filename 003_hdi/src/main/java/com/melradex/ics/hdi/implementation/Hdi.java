/*
 * Sends each host-side request to an HdiServer as a wire message and turns the reply into model
 * objects. Every method follows the same order: pack an int request code and its arguments into a
 * WireRequest, write it and read the WireResponse while holding the server's monitor, check the
 * response for an error, then unpack fields in the exact order the server wrote them. Probes,
 * event streams and config iterators are built around handles returned by the server and are given
 * this same server object, so they lock on the same monitor. Scans and open-probe lookups walk a
 * server-side iterator to its end and close it before returning.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IConfig;
import com.melradex.ics.hdi.model.IEventStream;
import com.melradex.ics.hdi.model.IHdi;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeFirmwareUpdateProgressAcceptor;
import com.melradex.ics.hdi.model.IProbeScanInfo;
import com.melradex.ics.hdi.model.IVersion;

import java.net.InetAddress;
import java.util.ArrayList;

//==========================================================================
//
//  Notes: This class is a factory for creating instances of interfaces
//	to objects such as IProbe.
//
//-------
public class Hdi implements IHdi {
	// -----------------------------------------------------------------------------------------------------------------
	public Hdi() { this(-1); }
	
	// -----------------------------------------------------------------------------------------------------------------
	public Hdi(int useServerPort) {
		server = new HdiServer(useServerPort);
	}
	
	/**
	 * Shared with every Probe, EventStream and ConfigListIterator this class returns; its monitor
	 * is the lock that keeps one request together with its reply.
	 */
	HdiServer server;
	
	// -----------------------------------------------------------------------------------------------------------------
	public IVersion getVersion() throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,20);
		
		int major, minor, patchlevel, build;
		
		// request code: get version
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiVersion);
		
		// Write and read happen under the server's lock so that no other thread's request or reply
		// can fall between them and be taken for this reply.
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		// The four ints come back in this fixed order; reading them in another order would swap
		// the version parts.
		major=resp.unpackInt();
		minor=resp.unpackInt();
		patchlevel=resp.unpackInt();
		build=resp.unpackInt();
		
		return new com.melradex.ics.hdi.implementation.HdiVersion(major,minor,patchlevel,build);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public IProbe openProbeBySerialNumber(
			int serialNumber,
			IProbeFirmwareUpdateProgressAcceptor firmwareUpdateProgressAcceptor) throws HdiException {
		WireRequest req=new WireRequest(server);
		
		int probeHandle;
		
		// request code: open probe by serial number
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeOpenBySerialNumber);
		req.packInt(serialNumber);
		// Tells the server whether to send progress replies: 1 when an acceptor is given, 0 when
		// it is null.
		req.packInt((null==firmwareUpdateProgressAcceptor)?0:1);
		
		// The lock is held for the whole loop because one request can bring many replies, and
		// another thread's exchange must not interleave with them.
		synchronized(server) {
			req.write();
			// the server sends progress responses until the final one carrying the probe handle
			while(true) {
				// A fresh response is made for each reply; each reply carries four ints: progress
				// flag, expected total, completed count and probe handle.
				WireResponse resp=new WireResponse(server,20);
				resp.read();
				
		        server.checkResponseErr(resp);
		        
		        boolean isProgress        = 0 != resp.unpackInt();
		        int progressExpectedTotal = resp.unpackInt();
		        int progressCompleted     = resp.unpackInt();
		        // Read on every reply, but the loop breaks right after the final, non-progress
		        // reply, so only that reply's handle reaches the Probe.
		        probeHandle               = resp.unpackInt();
		        
		        if (!isProgress) {
		            break;
		        } else {
		        	// Progress replies are still read and skipped when there is no acceptor, so
		        	// the loop always reaches the final reply.
		        	if (null != firmwareUpdateProgressAcceptor) {
		        		firmwareUpdateProgressAcceptor.progress(progressExpectedTotal, progressCompleted);
		        	}
		        }
		    }
		}
		
	    return new Probe(server,probeHandle);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public IProbeScanInfo[] scanForProbes(IHdi.Scan whatToScan) throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: scan for probes
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbesScan);
		// Sent as the enum's ordinal, so reordering the Scan constants changes the number the
		// server receives.
		req.packInt(whatToScan.ordinal());
		
		// Unlike the single-reply calls, the whole iterator walk and its close stay inside the
		// lock, since each step is its own request and reply.
		synchronized(server) {
			req.write();
			resp.read();
			
			server.checkResponseErr(resp);
			
			// This reply holds only a server-side iterator handle; the probes are fetched one per
			// step below.
			int hIterator=resp.unpackInt();
			
			ArrayList<IProbeScanInfo> scanInfos = new ArrayList<IProbeScanInfo>();
			
			WireResponse respIt;
			// A null step ends the walk; each non-null step holds an interface ordinal followed by
			// a serial number.
			while ((respIt = server.iteratorNext(hIterator, true)) != null) {
				// An ordinal outside CommInterface.values() throws ArrayIndexOutOfBoundsException.
				IProbe.CommInterface itf = IProbe.CommInterface.values()[respIt.unpackInt()];
				int serialNumber = respIt.unpackInt();
				
				IProbeScanInfo info = new com.melradex.ics.hdi.implementation.ProbeScanInfo(itf, serialNumber);
				scanInfos.add(info);
			}
			
			// Closed after the walk so the server-side iterator is released; an empty scan still
			// closes it and returns a zero-length array.
			server.iteratorClose(hIterator);
			
			return scanInfos.toArray(new IProbeScanInfo[0]);
		}
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public LogLevel getLogLevel() throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: get log level
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiLogLevelGet);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		// The reply int is used as a LogLevel ordinal; for example 0 maps to the first constant
		// declared in LogLevel.
		return LogLevel.values()[resp.unpackInt()];
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public void setLogLevel(LogLevel level) throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,4);
		
		// request code: set log level
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiLogLevelSet);
		req.packInt(level.ordinal());
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
	}

	// -----------------------------------------------------------------------------------------------------------------
	public IProbe openProbeByNetworkAddress(InetAddress addr) throws HdiException {
		// getAddress returns the raw bytes with the most significant first; only the first four
		// are sent below.
		byte addrBytes[]=addr.getAddress();
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: open probe by network address
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeOpenByIpAddress);
		// Masking turns the signed byte into 0..255, so a byte of -64 is sent as 192.
		req.packInt(addrBytes[0]&0xff);
		req.packInt(addrBytes[1]&0xff);
		req.packInt(addrBytes[2]&0xff);
		req.packInt(addrBytes[3]&0xff);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		return new Probe(server,resp.unpackInt());
	}

	// -----------------------------------------------------------------------------------------------------------------
	public int[] getOpenProbeIds() throws HdiException {
		int[] ret;
		
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: get open probe ids
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbesOpen);
		
		synchronized(server) {
			req.write();
			resp.read();
			
			server.checkResponseErr(resp);
			
			int hIterator=resp.unpackInt();
			
			ArrayList<Integer> ids = new ArrayList<Integer>();
			
			WireResponse respIt;
			while ((respIt = server.iteratorNext(hIterator, true)) != null) {
				ids.add(respIt.unpackInt());
			}
			
			// Closed inside the lock before the ids are copied, so the server iterator is released
			// even when no ids came back.
			server.iteratorClose(hIterator);
			
			// Copies the boxed ids into a primitive array; with no open probes this gives a
			// zero-length array.
			ret = new int[ids.size()];
			for (int i=0;i<ids.size();i++) {
				ret[i] = ids.get(i);
			}
		}
		
		return ret;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public IProbe openProbeById(int probeId) throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: open probe by id
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiProbeOpenById);
		req.packInt(probeId);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		int hprobe=resp.unpackInt();
		
		return new Probe(server,hprobe);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public IEventStream newEventStream() throws HdiException {
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: new event stream
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamCreate);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		int hstream=resp.unpackInt();
		
		// The stream keeps the server and its handle, so its own later calls use the same lock.
		return new EventStream(server,hstream);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	int getHandleForObj(Object obj) {
		int handle;
		if (obj instanceof MipsDevice) {
			handle = ((MipsDevice)obj).hdevice;
		} else if (obj instanceof Probe) {
			handle = ((Probe)obj).hprobe;
		} else {
			handle = 0;
		}
		
		return handle;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public String getConfig(Object obj, String configName) throws HdiException {
		int handle = getHandleForObj(obj);
		
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,1028);
		
		// request code: get object config value
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigGet);
		req.packInt(handle);
		// The name fills a field of fixed width HDI_LEN_CONFIG_NAME in the request.
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME, configName);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
	    // The value is read from a fixed-width field of HDI_LEN_CONFIG_VALUE characters, the same
	    // width setConfig packs it with.
	    String val = resp.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE);
		return val;
	}

	// -----------------------------------------------------------------------------------------------------------------
	public IIterator<IConfig> getConfigList(Object obj) throws HdiException {
		int handle = getHandleForObj(obj);
		
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,8);
		
		// request code: get object config list
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigList);
		req.packInt(handle);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
	    int hIterator = resp.unpackInt();
		// The iterator handle is not closed here; the returned ConfigListIterator holds it for its
		// later steps.
		return new ConfigListIterator(server,hIterator);
	}

	// -----------------------------------------------------------------------------------------------------------------
	public void setConfig(Object obj, String configName, String configValue) throws HdiException {
		int handle = getHandleForObj(obj);
		
		WireRequest req=new WireRequest(server);
		WireResponse resp=new WireResponse(server,4);
		
		// request code: set object config value
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiDeviceConfigSet);
		req.packInt(handle);
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME, configName);
		// Name then value, each in its own fixed-width field; the order of these two packs is the
		// order the server reads them.
		req.packFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE, configValue);
		
		synchronized(server) {
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
	}

	// -----------------------------------------------------------------------------------------------------------------
}
