/*
 * Thread that runs a GeoprocessorJob's execute with a given context, off the caller's thread.
 * setJob and setContext must both be called before start, and any JobExecutionException is
 * discarded.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

import com.torrerio.geoprocessor.jobscheduling.job.GeoprocessorJob;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 立即执行作业任务的实体
 *
 *
 */
class JobDoNoew extends Thread{
	private JobExecutionContext context;
	private GeoprocessorJob job;

	@Override
	public void run() {
		 
		try {
			job.execute(context);
		} catch (JobExecutionException e) {
			 
		}

	}

	public void setContext(JobExecutionContext context) {
		this.context = context;
	}

	public void setJob(GeoprocessorJob job) {
		this.job = job;
	}
}
