/*
 * Builds Quartz JobDetail objects from a key, a description and a type name through a lazily
 * created singleton. Only the geoprocessor_job type yields a detail, bound to GeoprocessorJob.
 */
package com.torrerio.geoprocessor.jobscheduling.job;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;

/**
 * job的创建工厂类。封装创建job的动作，当前只支持geoprocessor任务
 */
public class JobCreateFactory {
	
	private static JobCreateFactory instance=null;
	public static final String GEOPROCESSOR_JOB="geoprocessor_job";
	
	public static synchronized JobCreateFactory getInstance(){
		if(instance==null)
			instance=new JobCreateFactory();
		return instance;
	}
	
	public JobDetail createJobByType(JobKey _jobKey,String description,String jobType){
		if(_jobKey==null||jobType==null)
			return null;
		JobKey jobKey=_jobKey;
		JobDetail detail=null;
		// The argument is lowercased before the comparison, so "GEOPROCESSOR_JOB" matches the
		// constant. Any other type leaves detail null.
		if(jobType.toLowerCase().equals(GEOPROCESSOR_JOB)){
			detail=JobBuilder.newJob(GeoprocessorJob.class).withIdentity(jobKey).withDescription(description).build();
		}
		return detail;
	}

}
