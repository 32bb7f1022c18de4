/*
 * One configuration entry given as a name and value, both strings.
 */
package com.melradex.ics.hdi.model;

public interface IConfig {
	String getName();
	String getValue();
}
