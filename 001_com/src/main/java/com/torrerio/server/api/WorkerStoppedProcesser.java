package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

/**
 * Worker退出程序
 * 
 */
public interface WorkerStoppedProcesser {
	/**
	 * 释放worker资源
	 * 
	 * @param workerStartParam
	 *            工作进程参数
	 */
	void dispose(WorkerStartParam workerStartParam);

}
