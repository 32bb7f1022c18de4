/*
 * Base for iterators that hold only a server-side iterator handle and forward each query on it to
 * the HdiServer, which answers from its own iterator state.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;

//=============================================================================================================================================
public abstract class IteratorBase<T> implements IIterator<T> {
	HdiServer server;
	int hIterator;
	
	public IteratorBase(HdiServer server, int hIterator) {
		this.server=server;
		this.hIterator=hIterator;
	}

	/**
	 * Only another IteratorBase is compared, by asking the server about both handles; any other
	 * iterator type yields false without a server call.
	 */
	public boolean equals(IIterator<T> other) throws HdiException {
		if (other instanceof IteratorBase<?>) {
			@SuppressWarnings("unchecked")
			IteratorBase<T> castedOther = (IteratorBase<T>)other;
			return server.iteratorEqual(hIterator, castedOther.hIterator);
		}

		return false;
	}
	
	public boolean hasNext() throws HdiException {
		return server.iteratorHasNext(hIterator);
	}

	public boolean hasPrev() throws HdiException {
		return server.iteratorHasPrev(hIterator);
	}

	/**
	 * Returns only the new raw handle, a separate server iterator that this object's close does
	 * not release.
	 */
	public int iteratorHandleClone() throws HdiException {
		return server.iteratorClone(hIterator);
	}

	public void close() throws HdiException {
		server.iteratorClose(hIterator);
	}
}
//=============================================================================================================================================
