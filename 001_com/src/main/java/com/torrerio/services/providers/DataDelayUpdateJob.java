/*
 * Quartz job that fetches the delay-commit handler stored in its job data and asks it to commit
 * every pending delayed task.
 */
package com.torrerio.services.providers;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DataDelayUpdateJob implements Job {

    static final String DELAY_UPDATE_KEY = "DelayUpdateInnerUGCDataProvider";

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getJobDetail().getJobDataMap();

        // The scheduler must store a DelayCommitCapabilities under DELAY_UPDATE_KEY when building
        // the job detail; a missing entry yields null here and the next call throws.
        UGCDataProvider.DelayCommitCapabilities delayUpdater = (UGCDataProvider.DelayCommitCapabilities) data.get(DELAY_UPDATE_KEY);
        delayUpdater.commitAllDelayTask();
    }
}
