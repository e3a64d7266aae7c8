/*
 * Forwards the info from each worker report to the listeners registered on one delegate created by
 * SimpleEventHelper. Adding and removing listeners goes through the same helper and delegate.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerReportingInfo;
import com.torrerio.services.event.SimpleEventHelper;

public class WorkerMonitorImpl implements WorkerMonitor {
	private WorkerMoniterListener listenerDelegate = SimpleEventHelper
			.createDelegate(WorkerMoniterListener.class);

	@Override
	public void report(WorkerReportingInfo info) {
		this.listenerDelegate.reported(info.info);
	}

	@Override
	public void addListener(WorkerMoniterListener listener) {
		SimpleEventHelper.addListener(this.listenerDelegate, listener);
	}

	@Override
	public void removeListener(WorkerMoniterListener listener) {
		SimpleEventHelper.removeListener(this.listenerDelegate, listener);
	}
}
