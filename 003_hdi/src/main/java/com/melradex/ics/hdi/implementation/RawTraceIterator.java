/*
 * Walks raw trace frames forwards or backwards through a server-side iterator handle, fetching
 * them a chunk at a time. Next and Prev share the cached chunk and a position inside it. When the
 * position runs off either end, the chunk is dropped and the following call asks the server for a
 * fresh one. close releases the handle.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceRawInfo;

public class RawTraceIterator implements IIterator<ITraceRawInfo> {
	HdiServer server;
	int hIterator;
	RawTraceChunk chunk;
	int chunkIdx;

	public RawTraceIterator(HdiServer server, int hIterator, RawTraceChunk chunk, int chunkIdx) {
		this.server = server;
		this.hIterator = hIterator;
		this.chunk = chunk;
		this.chunkIdx = chunkIdx;
	}

	@Override
	public ITraceRawInfo Next() throws HdiException {
		if (chunk == null) {
			WireResponse wire = server.iteratorNext(hIterator, false);
			chunk = new RawTraceChunk(wire.getBytes());
			chunkIdx = 0;
		}
		// Absolute frame number: with a chunk starting at frame 100 and chunkIdx 3, idx is 103.
		int idx = chunkIdx + chunk.getFirstFrameNum().getAddr();

		ITraceRawInfo retval = new TraceRawInfo(
				idx, 
				0, 
				chunk.getFrame(chunkIdx, true));

		chunkIdx++;
		// After the last frame (for example chunkIdx 4 of 4), the chunk is dropped so the next
		// call fetches another.
		if (chunkIdx == chunk.numFrames) {
			chunk = null;
		}
		return retval;
	}

	@Override
	public ITraceRawInfo Prev() throws HdiException {
		if (chunk == null) {
			WireResponse wire = server.iteratorPrev(hIterator, false);
			chunk = new RawTraceChunk(wire.getBytes());
			// Walking backwards starts at the chunk's last frame and counts down to 0.
			chunkIdx = chunk.getNumFrames() - 1;
		}
		int idx = chunkIdx + chunk.getFirstFrameNum().getAddr();

		ITraceRawInfo retval = new TraceRawInfo(
				idx, 
				0, 
				chunk.getFrame(chunkIdx, true));

		chunkIdx--;
		if (chunkIdx < 0) {
			chunk = null;
		}
		return retval;
	}

	@Override
	public boolean equals(IIterator<ITraceRawInfo> other) throws HdiException {
		if (other instanceof RawTraceIterator) {
			RawTraceIterator castedOther = (RawTraceIterator) other;
			return server.iteratorEqual(hIterator, castedOther.hIterator);
		}
		return false;
	}

	@Override
	public boolean hasNext() throws HdiException {
		// While a chunk is cached it still holds unread frames, so the server is asked only once
		// the chunk is gone.
		return chunk != null || server.iteratorHasNext(hIterator);
	}

	@Override
	public boolean hasPrev() throws HdiException {
		return chunk != null || server.iteratorHasPrev(hIterator);
	}

	@Override
	public IIterator<ITraceRawInfo> makeClone() throws HdiException {
		int itClone = server.iteratorClone(hIterator);
		// The clone gets its own server handle but holds the same chunk object and a copy of the
		// position.
		return new RawTraceIterator(server, itClone, chunk, chunkIdx);
	}
	
	public void close() throws HdiException
	{
		server.iteratorClose(hIterator);
	}
}
