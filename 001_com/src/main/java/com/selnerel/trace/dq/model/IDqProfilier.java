package com.selnerel.trace.dq.model;

/**
 * Provides interface to get dq processor profiles from the receiver queue.
 *
 */
public interface IDqProfilier {
	
	void stop();
	String getReport();
	/**
	 * Rates are per second. getWordsProcessed gives the raw count.
	 */
	double getWordsPerSec();
	double getRecordsPerSec();
	long getWordsProcessed();
	void reset();
	
	
}
