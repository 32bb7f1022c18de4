package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.ISaveOfflineProgress;
import com.selnerel.trace.dq.util.StdinReadThread;

/**
 * Progress and abort handling while trace and memory of a live target are saved to offline
 * files: messages are printed, and any input on stdin (seen by the stdin reader thread) asks the
 * save to stop. Without a reader no abort is ever requested.
 */
public class SaveOffLineProgress implements ISaveOfflineProgress {

	private StdinReadThread stdInReader = null;

	public void setStdInReader(StdinReadThread stdInReader) {
		this.stdInReader = stdInReader;
	}

	@Override
	public void setProgressMsg(String msg) {
		ConsoleOut.println(msg);
	}

	@Override
	public boolean abortRequested() {
		return stdInReader != null && stdInReader.abortRequested();
	}
}
