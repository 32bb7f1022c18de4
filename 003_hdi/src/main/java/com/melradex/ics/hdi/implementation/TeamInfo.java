/*
 * Holds a team name given to the constructor; it cannot be changed afterwards.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITeamInfo;

public class TeamInfo implements ITeamInfo {

	String teamName;
	
	public TeamInfo(String teamName) {
		this.teamName = teamName;
	}
	
	@Override
	public String getTeamName() {
		return teamName;
	}

}
