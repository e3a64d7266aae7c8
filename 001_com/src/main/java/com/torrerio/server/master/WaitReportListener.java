/*
 * Lets a thread block until a given worker reports to the monitor or its process ends. Monitor
 * reports and process-exit callbacks set flags under one lock and wake the waiter. untilReported
 * returns on a matching report, and throws with the exit reason if the process exited or control
 * was lost first. The id must be set through id before reports arrive, since reports for other ids
 * are ignored.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class WaitReportListener implements WorkerMoniterListener, WorkerProcess.Listener {
	private static ResourceManager resourceManager = new ResourceManager(Resource.class);
	private static LocLogger logger = LogUtil.getLocLogger(WaitReportListener.class, resourceManager);

	private String workerId;
	private boolean workerReported = false;
	private boolean exited = false;
	private String exitReason;

	private Object lock = new Object();

	@Override
	public void reported(WorkerInfo info) {
		// Compared with StringUtils.equals, so a null id matches only a report whose id is also
		// null.
		if (StringUtils.equals(info.getId(), this.workerId)) {
			synchronized (this.lock) {
				this.workerReported = true;
				this.lock.notify();
			}
		}
	}

	public WaitReportListener id(String workerId) {
		this.workerId = workerId;
		return this;
	}

	@Override
	public void processExited() {
		synchronized (WaitReportListener.this.lock) {
			WaitReportListener.this.exited = true;
			WaitReportListener.this.lock.notifyAll();
		}
	}

	@Override
	public void processExitedAbnormal(String reason) {
		synchronized (WaitReportListener.this.lock) {
			WaitReportListener.this.exited = true;
			this.exitReason = reason;
			WaitReportListener.this.lock.notifyAll();
		}
	}

	@Override
	public void lostControl() {
		synchronized (WaitReportListener.this.lock) {
			WaitReportListener.this.exited = true;
			WaitReportListener.this.lock.notifyAll();
		}
	}

	public void untilReported() throws Exception {
		synchronized (lock) {
			// Waits in one-second slices and rechecks both flags each time, so a missed notify
			// delays waking by at most about a second.
			while ((!this.workerReported) && (!this.exited)) {
				try {
					this.lock.wait(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(e);
				}
			}
			// A report wins when both flags are set.
			if (this.workerReported) {
				return;
			}

			if (this.exited) {
				// A null, empty or blank reason, as left by processExited or lostControl, becomes
				// "unknown reason".
				String reason = StringUtils.defaultString(StringUtils.trimToNull(this.exitReason), "unknown reason");
				throw new Exception(reason);
			}
		}
	}
}
