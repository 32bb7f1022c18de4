/*
 * Exposes one ICbtBkpt together with an array of ICbtBkpt choices.
 */
package com.melradex.ics.hdi.model;

public interface ICbtChoice {

	ICbtBkpt getBkpt();

	ICbtBkpt[] getChoices();
}
