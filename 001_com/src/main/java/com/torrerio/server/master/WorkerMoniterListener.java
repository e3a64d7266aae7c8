/*
 * A callback that receives the worker info carried by a worker report.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerInfo;

public interface WorkerMoniterListener {
	void reported(WorkerInfo workerInfo);
}
