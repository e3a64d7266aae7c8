/*
 * No-op adapter for WorkerProcess.Listener: every callback has an empty body, so a subclass
 * overrides only the events it cares about.
 */
package com.torrerio.server.master;

import com.torrerio.server.worker.WorkerProcess;

public abstract class AbstractProcessListener implements WorkerProcess.Listener {

	@Override
	public void processExited() {
	}

	@Override
	public void processExitedAbnormal(String message) {
	}

	@Override
	public void lostControl() {
	}

}
