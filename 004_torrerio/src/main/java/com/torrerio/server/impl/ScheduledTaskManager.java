/*
 * Singleton wrapper around a single lazily created in-memory Quartz scheduler running one worker
 * thread. addTask and updateTask build a cron trigger from a ScheduledTaskParameter, register or
 * replace it, and start the scheduler each time. deleteTask removes a job by key, and destory
 * shuts the scheduler down if one was ever created. Jobs live only in RAM.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.services.util.LogUtil;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.DirectSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;
import org.slf4j.cal10n.LocLogger;

/**
 * 该类的作用:定时任务的管理器，使用 Scheduler 配合 ThreadPool 来实现定时任务的调度和基本管理（目前的管理功能包括增，删，改）
 */
public class ScheduledTaskManager {
    private static LocLogger logger = LogUtil.getLocLogger(ScheduledTaskManager.class);

    private static volatile ScheduledTaskManager instance;

    static {
        // The instance is created eagerly at class load; the private constructor leaves the
        // scheduler unset until first use.
        instance = new ScheduledTaskManager();
    }

    public static ScheduledTaskManager getInstance() {
        return instance;
    }

    @Deprecated
    public static void setInstance(ScheduledTaskManager value) {
        ScheduledTaskManager.instance = value;
    }

    private static final int THREAD_PRIORITY = 5;
    private static final String SCHEDULER_NAME = "IServerScheduled";
    private static final int THREAD_COUNT = 1;
    private static final String SCHEDULER_INSTANCE_NAME = "IServerScheduled";

    private Scheduler scheduler = null;

    private ScheduledTaskManager() {
    }

    /**
     * 添加定时任务
     *
     * @param taskParameter:定时任务的参数(触发器名、Job信息、cron表达式)
     * @return 新建作业的 JobKey
     * @throws SchedulerException
     */
    public JobKey addTask(ScheduledTaskParameter taskParameter) throws SchedulerException {
        // The trigger is built first, so an invalid cron expression fails before any job detail is
        // created or registered.
        Trigger trigger = buildTrigger(taskParameter);
        JobDetail jobDetail = JobBuilder.newJob(taskParameter.jobClass)
                .withIdentity(taskParameter.jobName).build();
        JobKey jobKey = jobDetail.getKey();
        // Custom parameters are copied into the job data map, where the running job can read them.
        jobDetail.getJobDataMap().putAll(taskParameter.customParameter);

        getOrCreateScheduler().scheduleJob(jobDetail, trigger);
        // start() is called after every add so the first task added also starts the scheduler;
        // starting an already running scheduler has no further effect.
        getOrCreateScheduler().start();
        return jobKey;
    }

    public void updateTask(ScheduledTaskParameter taskParameter) throws SchedulerException {
        Trigger trigger = buildTrigger(taskParameter);
        // The replacement is matched by the trigger name and group, so they must equal those of
        // the trigger given to addTask.
        getOrCreateScheduler().rescheduleJob(trigger.getKey(), trigger);
        getOrCreateScheduler().start();
    }

    public void deleteTask(JobKey jobKey) throws SchedulerException {
        // Only an existing job is deleted; an unknown key is ignored silently.
        if (getOrCreateScheduler().checkExists(jobKey)) {
            getOrCreateScheduler().deleteJob(jobKey);
        }
    }

    public void destory() {
        if (scheduler == null) {
            return;
        }
        try {
            // Passing true makes shutdown wait for jobs that are currently executing to finish.
            scheduler.shutdown(true);
        } catch (SchedulerException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The scheduler is built on first use and then reused by every later call through the cached
     * field.
     */
    private Scheduler getOrCreateScheduler() throws SchedulerException {
        if (scheduler != null) {
            return scheduler;
        }
        DirectSchedulerFactory schedulerFactory = DirectSchedulerFactory.getInstance();
        RAMJobStore jobStore = new RAMJobStore();
        // A pool with one thread means scheduled jobs execute one at a time.
        SimpleThreadPool threadPool = new SimpleThreadPool(THREAD_COUNT, THREAD_PRIORITY);
        threadPool.setInstanceName(SCHEDULER_INSTANCE_NAME);
        schedulerFactory.createScheduler(SCHEDULER_NAME, SCHEDULER_INSTANCE_NAME, threadPool, jobStore);
        scheduler = schedulerFactory.getScheduler(SCHEDULER_INSTANCE_NAME);
        return scheduler;
    }

    private Trigger buildTrigger(ScheduledTaskParameter taskParameter) {
        return TriggerBuilder.newTrigger().withIdentity(taskParameter.triggerName, taskParameter.triggerGroup)
                .withSchedule(CronScheduleBuilder.cronSchedule(taskParameter.expression))
                .build();
    }
}
