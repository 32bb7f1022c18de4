/*
 * Pairs a team member index with a JTAG chain index, both fixed by the constructor.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITeamDeviceInfo;

public class TeamDeviceInfo implements ITeamDeviceInfo {

	int teamMemberIndex;
	int jtagChainIndex;
	
	public TeamDeviceInfo(int teamMemberIndex, int jtagChainIndex) {
		this.teamMemberIndex = teamMemberIndex;
		this.jtagChainIndex = jtagChainIndex;
	}

	@Override
	public int getTeamMemberIndex() {
		return teamMemberIndex;
	}

	@Override
	public int getJtagChainIndex() {
		return jtagChainIndex;
	}

}
