/*
 * Produces team device entries from a server-side iterator. Each Next or Prev makes one server
 * call and decodes one entry, with no caching.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITeamDeviceInfo;

public class TeamDeviceIterator extends IteratorBase<ITeamDeviceInfo> {

	public TeamDeviceIterator(HdiServer server, int hIterator) {
		super(server, hIterator);
	}

	@Override
	public ITeamDeviceInfo Next() throws HdiException {
		WireResponse wire = server.iteratorNext(hIterator, false);
		// The two ints are unpacked in response order, team member index first, so swapping these
		// lines would swap the fields.
		int teamMemberIndex = wire.unpackInt();
		int jtagChainIndex = wire.unpackInt();
		return new TeamDeviceInfo(teamMemberIndex, jtagChainIndex);
	}

	@Override
	public ITeamDeviceInfo Prev() throws HdiException {
		WireResponse wire = server.iteratorPrev(hIterator, false);
		int teamMemberIndex = wire.unpackInt();
		int jtagChainIndex = wire.unpackInt();
		return new TeamDeviceInfo(teamMemberIndex, jtagChainIndex);
	}

	@Override
	public IIterator<ITeamDeviceInfo> makeClone() throws HdiException {
		// Wraps a cloned server handle instead of sharing hIterator with this iterator.
		return new TeamDeviceIterator(server, iteratorHandleClone());
	}
}
