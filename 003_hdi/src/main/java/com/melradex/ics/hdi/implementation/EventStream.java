/*
 * Client handle for a server-side event stream identified by hstream. Each operation packs a
 * request id, the stream handle and any argument into a WireRequest, then writes it and reads the
 * reply while holding the server's monitor. The error check runs only after that lock is released.
 * Subscriptions route a device's or probe's events to this stream, read polls for them in bounded
 * chunks, and close ends the stream on the server.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.IEventStream;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IProbe;

public class EventStream implements IEventStream 
{
	HdiServer server;
	int hstream;
	
	public EventStream(HdiServer server, int hstream)
	{
		this.server = server;
		this.hstream = hstream;
		
	}
	
	
	public void close() throws HdiException
	{
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamClose);
		req.packInt(hstream);

		// Write and read must happen under one lock; a request from another thread between them
		// would take this reply.
		synchronized (server)
		{
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
	}

	@Override
	public void deviceSubscribe(IMipsDevice device) throws HdiException 
	{
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamDeviceSubscribe);
		req.packInt(hstream);
		// The cast requires a MipsDevice from this library; any other IMipsDevice implementation
		// raises ClassCastException.
		int hdevice = ((MipsDevice) device).hdevice;
		req.packInt(hdevice);

		synchronized (server)
		{
			req.write();
			resp.read();
		}

		
		server.checkResponseErr(resp);
		
	}

	@Override
	public void deviceUnsubscribe(IMipsDevice device) throws HdiException
	{
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamDeviceUnsubscribe);
		req.packInt(hstream);
		int hdevice = ((MipsDevice) device).hdevice;
		req.packInt(hdevice);

		synchronized (server)
		{
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
	}

	@Override
	public void probeSubscribe(IProbe probe) throws HdiException {
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamProbeSubscribe);
		req.packInt(hstream);
		int hprobe = ((Probe) probe).hprobe;
		req.packInt(hprobe);

		synchronized (server)
		{
			req.write();
			resp.read();
		}
		
		server.checkResponseErr(resp);
		
		
	}

	@Override
	public void probeUnsubscribe(IProbe probe) throws HdiException 
	{
		WireRequest req = new WireRequest(server);
		WireResponse resp = new WireResponse(server, 4);
		
		req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamProbeUnsubscribe);
		req.packInt(hstream);
		int hprobe = ((Probe) probe).hprobe;
		req.packInt(hprobe);

		synchronized (server)
		{
			req.write();
			resp.read();
		}
		server.checkResponseErr(resp);
	
		
	}
	
	final private int min(int a, int b)
	{
		return (a < b) ? a : b;
	}

	
	@Override
	public IEvent read(boolean timeOut, int timeoutMilliseconds) throws HdiException
	{
		int timeoutMillisecondsLeft = timeoutMilliseconds;
		int errcode;
		int QUANTUM = 5000;
		IEvent event = null;
		// Reads in chunks of at most QUANTUM ms; without a timeout, keeps waiting until an event or error arrives
		do
		{
			int chunkTimeout;
			if (timeOut)
			{
				// With a timeout, each chunk waits at most the remaining time; 12000 ms gives
				// chunks of 5000, 5000, then 2000.
				chunkTimeout = min(timeoutMillisecondsLeft, QUANTUM);
			} 
			else 
				chunkTimeout = QUANTUM;
		
			WireRequest req = new WireRequest(server);
			WireResponse resp = new WireResponse(server, 4);
				
			req.packInt(HdiServer.HDI_WIRE_REQUEST_ID_HdiEventStreamRead);
			req.packInt(hstream);
			req.packInt(1);
			req.packInt(chunkTimeout);
	
			synchronized (server)
			{
				req.write();
				resp.read();
				errcode = resp.unpackInt();
				if (errcode == 0) 
				{
					// On success a second, event-payload response follows on the same connection
					// and must be read before the lock is released.
					WireResponse eventContent = new WireResponse(server, 1060);
					eventContent.read();
					event = server.buildEvent(eventContent);
					break;
				}
				
				// Code 114 is the only one that keeps the loop running; with a timeout it
				// subtracts the waited chunk, and without one the loop retries indefinitely. Any
				// other code ends the loop.
				if (errcode == 114)
				{
					if (timeOut) 
						timeoutMillisecondsLeft -= chunkTimeout;
				} else
					break;
				
			}	
		} 
		while (!timeOut || timeoutMillisecondsLeft > 0);
		
		// An exhausted timeout returns null rather than throwing; with timeOut true and 0 ms, one
		// zero-length chunk is sent and a 114 reply yields null.
		if (event == null && errcode != 114)
			throw server.makeHdiException(errcode, null);

		return event;
		
	
	}
	

}
