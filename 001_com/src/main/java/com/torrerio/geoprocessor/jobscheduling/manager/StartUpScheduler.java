/*
 * Starts scheduling through a JobSchedulingControl built with an empty name.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulingControl;

import java.util.Map;

/**
 * 服务器端Scheduler初始化阶段的系统消息
 * 
 */
public class StartUpScheduler implements ISchedulerAction {

	@Override
	public String doAction(String message, Map extraMap) {
		JobSchedulingControl scheduler = new JobSchedulingControl("");
		scheduler.startScheduler();
		// Callers get null here, not a MessBlockToClient reply string.
		return null;
	}

}
