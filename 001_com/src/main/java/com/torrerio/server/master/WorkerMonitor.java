/*
 * Accepts worker reports and lets listeners subscribe to and unsubscribe from them.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerReportingInfo;

public interface WorkerMonitor {
	void report(WorkerReportingInfo info);

	void addListener(WorkerMoniterListener listener);

	void removeListener(WorkerMoniterListener listener);
}
