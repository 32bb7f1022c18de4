/*
 * Exposes only the name of a team, as a String.
 */
package com.melradex.ics.hdi.model;

public interface ITeamInfo
{

    String getTeamName();
}
