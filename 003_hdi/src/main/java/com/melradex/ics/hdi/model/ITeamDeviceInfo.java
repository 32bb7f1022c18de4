/*
 * Gives a device's index within its team and within the JTAG chain.
 */
package com.melradex.ics.hdi.model;

public interface ITeamDeviceInfo
{

    int getTeamMemberIndex();

    int getJtagChainIndex();
}
