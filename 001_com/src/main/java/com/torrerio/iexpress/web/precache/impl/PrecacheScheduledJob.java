/*
 * Quartz job run by a precache trigger: it turns its job key name back into a precache job ID,
 * takes the Precache from the job data map and restarts that job unless it is already building.
 */
package com.torrerio.iexpress.web.precache.impl;

import com.torrerio.iexpress.web.commontypes.PrecacheJob;
import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.services.components.commontypes.BuildState;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PrecacheScheduledJob implements Job{

    private static final String JOB_KEY_PREFIX = "scheduledPrecacheJob_";

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        JobDetail jobDetail = jec.getJobDetail();
        // Stripping scheduledPrecacheJob_ undoes the job name PrecacheScheduledTask builds, so
        // scheduledPrecacheJob_job7 becomes job7.
        String jobId = jobDetail.getKey().getName().replace(JOB_KEY_PREFIX,"");
        Precache precache = (Precache) jobDetail.getJobDataMap().get("precache");
        if(precache == null){
            return;
        }
        PrecacheJob job = precache.getPrecacheJob(jobId);
        if(BuildState.BUILDING.equals(job.state.runState)){
            return ;
        }
        precache.restartPrecacheJob(jobId);
    }
    
}
