/*
 * Removes all scheduling data (jobs, triggers, calendars) from the scheduler named "default"
 * through Scheduler.clear. The message body is never read, and null is returned whether or not the
 * clear succeeds.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;

import java.util.Map;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 
 * 移除全部作业任务
 *
 *
 */
public class CleanAll implements ISchedulerAction {
	/**
	 * 移除作业任务
	 */
	@Override
	public String doAction(String msgBody, Map staticData) {
		String schedulerName = "default";
		
		Scheduler sched = null;
		try {
			sched = JobSchedulerFactory.getInstance()
					.createSchedulerByStdWithName(schedulerName);
		} catch (Exception e) {
			e.getMessage();
		}
		try {
			if (sched != null) {
				sched.clear();
			}
		} catch (SchedulerException e) {		 
		}

		return null;
	}
	 
}
