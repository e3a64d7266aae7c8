package com.torrerio.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.common.ScheduledTaskParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;

public class ScheduledTaskManagerTest {

    /**
     * Static because Quartz builds a new CountingJob for each run, so results can't be kept on the
     * instance.
     */
    static final CountDownLatch FIRED = new CountDownLatch(1);

    /**
     * Volatile: written on a Quartz worker thread, read on the test thread.
     */
    static volatile Object seenParameter;

    public static class CountingJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            seenParameter = context.getMergedJobDataMap().get("serverName");
            FIRED.countDown();
        }
    }

    @Test
    public void cronTaskRunsWithItsParametersAndCanBeDeleted() throws Exception {
        ScheduledTaskParameter parameter = new ScheduledTaskParameter();
        parameter.triggerName = "everySecond";
        parameter.triggerGroup = "test";
        parameter.jobName = "countingJob";
        parameter.jobClass = CountingJob.class;
        // Quartz cron with a seconds field: fires every second.
        parameter.expression = "* * * * * ?";
        parameter.customParameter.put("serverName", "node1");

        ScheduledTaskManager manager = ScheduledTaskManager.getInstance();
        JobKey key = manager.addTask(parameter);
        try {
            assertTrue("the task did not run within 5 s", FIRED.await(5, TimeUnit.SECONDS));
            assertEquals("node1", seenParameter);
        } finally {
            // Deleted even on failure, so the singleton manager stops firing it for later tests.
            manager.deleteTask(key);
        }
    }
}
