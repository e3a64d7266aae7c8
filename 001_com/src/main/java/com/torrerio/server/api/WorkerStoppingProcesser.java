package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

import java.util.List;

/**
 * Worker关闭时调用类.
 * 
 */
public interface WorkerStoppingProcesser {
	/**
	 * Worker正在停止时调用方法.
	 * 
	 * @param stopedWorkers
	 *            正在停止的worker列表.
	 */
	void processStopping(List<WorkerId> stopedWorkers);
}
