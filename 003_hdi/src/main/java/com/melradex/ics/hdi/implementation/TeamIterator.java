/*
 * Produces team names from a server-side iterator, one server call per Next or Prev. Each response
 * holds a fixed-length name field.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITeamInfo;

public class TeamIterator extends IteratorBase<ITeamInfo> {

	public TeamIterator(HdiServer server, int hIterator) {
		super(server, hIterator);
	}

	@Override
	public ITeamInfo Next() throws HdiException {
		WireResponse wire = server.iteratorNext(hIterator, false);
		// Reads exactly HDI_LEN_TEAM_NAME bytes' worth of name from the response.
		String teamName = wire.unpackFixedLengthString(HdiServer.HDI_LEN_TEAM_NAME);
		return new TeamInfo(teamName);
	}

	@Override
	public ITeamInfo Prev() throws HdiException {
		WireResponse wire = server.iteratorPrev(hIterator, false);
		String teamName = wire.unpackFixedLengthString(HdiServer.HDI_LEN_TEAM_NAME);
		return new TeamInfo(teamName);
	}

	@Override
	public IIterator<ITeamInfo> makeClone() throws HdiException {
		// The clone uses its own cloned handle, separate from this iterator's handle.
		return new TeamIterator(server, iteratorHandleClone());
	}

}
