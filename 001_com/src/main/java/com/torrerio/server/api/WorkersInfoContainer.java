package com.torrerio.server.api;

import com.google.common.base.Predicate;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerInfo;

import java.util.List;

/**
 * worker信息的容器
 * 
 */
public interface WorkersInfoContainer {

	/**
	 * 获取容器中的所有worker
	 * 
	 * @return 所有worker信息
	 */
	List<WorkerInfo> getWorkers();

	/**
	 * 获取容器中的符合条件的worker
	 * 
	 * @param criteria
	 *            worker查询条件
	 * @return 所有worker信息
	 */
	List<WorkerInfo> getWorkers(Predicate<WorkerInfo> criteria);

	/**
	 * 设置worker启动参数
	 * 
	 * @param params
	 *            worker启动参数
	 */
	void setWorkerStartParams(CheckedWorkerStartParam[] params);

}
