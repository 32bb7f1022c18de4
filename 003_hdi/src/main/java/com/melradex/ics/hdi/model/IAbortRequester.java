package com.melradex.ics.hdi.model;

/**
 * A simple, application level interface through which a client can pass an abort flag to
 * HDI calls that may take a long periods of time (e.g. reading a huge amount of memory, programming flash, etc.).
 * If the client, currently running an HDI call, wants to abort the operation, the client sets a semaphore that
 * is used to periodically check if an abort was requested. If an abort was requested, the HDI library will
 * throw an abort HDI exception HDI_ABORT_FAILED_ERROR out of the relevant HDI call.
 * 
 * Use Case: Reading the entire target memory can take quite a long time. A client may wish to expose a GUI
 * button that allows the user to cancel the read operation. A simple implementation of the client would be to:
 * (1) Instantiate a class that satisfies the 'abortRequested' interface.
 * (2) The abortRequested method returns the state of a public boolean abortFlag.
 * (3) Set the client's public abortFlag to false.
 * (4) Clicking the abort button set the abort flag to true.
 * (5) Call the hdiReadMemory function with this class as the abortCheck callback function argument.
 */

public interface IAbortRequester {
	/**
	 * The library checks this only now and then, so an abort takes effect at the next check, not
	 * at once. Return the current flag every time.
	 */
	boolean abortRequested(); 
}
