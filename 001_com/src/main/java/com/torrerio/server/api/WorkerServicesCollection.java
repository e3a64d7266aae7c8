package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

/**
 * 服务信息刷新监听器，用来知道worker刷新服务信息的所有结果
 */
public interface WorkerServicesCollection {
	
	    /**
	     * 增加api服务
	     * @param worker 服务所在工作进程
	     * @param instanceName 服务名称
	     * @param sequence 序列
	     */
	    void addService(WorkerId worker, String instanceName, Sequence sequence);
	    
	    /**
	     * 移除api服务
	     * @param worker 服务所在工作进程
	     * @param instanceName 服务名称
	     * @param sequence 序列
	     */
	    void removeService(WorkerId worker, String instanceName, Sequence sequence);

}
