/*
 * Quartz job that starts a tile delivery job when its schedule fires. It recovers the delivery job
 * id from the Quartz job name and calls startDeliveryJob on the TileDelivery kept in the job data
 * map under "tileDelivery".
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.geocdn.tiledelivery.TileDelivery;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * @Function 定时切片发布作业类
 */
public class TileDeliveryScheduledJob implements Job {

    /*  job名称前缀 */
    private static final String JOB_NAME_PREFIX = "scheduledTileDeliveryJob_";

    public TileDeliveryScheduledJob() {

    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        JobDetail jobDetail = jobExecutionContext.getJobDetail();
        String jobName = jobDetail.getKey().getName();
        // TileDeliveryScheduledTask names jobs as the prefix plus the id, so removing the prefix
        // leaves the id.
        String jobId = jobName.replace(JOB_NAME_PREFIX, "");
        Object obj = jobDetail.getJobDataMap().get("tileDelivery");
        // With no TileDelivery in the data map the firing is skipped silently.
        if (obj == null) {
            return;
        }

        TileDelivery tileDelivery = (TileDelivery) obj;
        tileDelivery.startDeliveryJob(jobId);
    }
}
