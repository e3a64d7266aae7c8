/*
 * Lets a worker report a task's failure, a task's completion with its result, and a job's
 * deployment back to the master.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.TileTaskBuildResult;

public interface TileMasterClient {
	boolean notifyTaskFailed(String taskId);
	boolean notifyTaskCompleted(String taskId, TileTaskBuildResult result);
	boolean notifyJobDeployCompleted(String jobId, String workerId);
}
