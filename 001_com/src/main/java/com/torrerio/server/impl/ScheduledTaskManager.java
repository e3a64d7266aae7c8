/*
 * Holds a single Quartz scheduler behind a process-wide instance, creating it on first use with an
 * in-memory RAMJobStore, so scheduled jobs do not survive a restart. addTask registers a job with
 * a cron trigger built from a ScheduledTaskParameter, and updateTask swaps the trigger that has
 * the same name and group. Every call that schedules work also calls start, which lets the first
 * scheduled task start the scheduler. destory shuts the scheduler down and waits for running jobs.
 */
package com.torrerio.server.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.common.ScheduledTaskParameter;

import java.util.Locale;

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
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 定时服务管理器，可以配置定时任务的执行周期，及每次执行的动作等
 */
public class ScheduledTaskManager {
	/**
	 * Created during class initialization; the constructor does not use the logger declared
	 * further down, so the order of static fields does no harm.
	 */
	private static ScheduledTaskManager instance = new ScheduledTaskManager();
	private Scheduler scheduler;

	private static final String SCHEDULER_NAME = "IServerScheduled";
	private static final int MIN_THREADS = 1;
	private static final int MAX_THREADS = 5;
	private static final String SCHEDULER_INSTANCE_NAME = "IServerScheduled";

	private ScheduledTaskManager() {
		this.scheduler = null;
	}

	public static ScheduledTaskManager getInstance() {
		return instance;
	}

	@Deprecated
	public static void setInstance(ScheduledTaskManager scheduledTaskManager) {
		instance = scheduledTaskManager;
	}

	public JobKey addTask(ScheduledTaskParameter scheduleTaskParam) throws SchedulerException {
		Trigger trigger = buildTrigger(scheduleTaskParam);

		JobDetail job = JobBuilder
			.newJob(scheduleTaskParam.jobClass)
			.withIdentity(scheduleTaskParam.jobName).build();
		JobKey jobKey = job.getKey();
		// Every entry of customParameter is copied into the job's data map, where the job class
		// can read it when it runs.
		job.getJobDataMap().putAll(scheduleTaskParam.customParameter);
		getOrCreateScheduler().scheduleJob(job, trigger);
		getOrCreateScheduler().start();
		return jobKey;
	}

	public void updateTask(ScheduledTaskParameter scheduleTaskParam) throws SchedulerException {
		Trigger trigger = buildTrigger(scheduleTaskParam);
		// The new trigger carries no job; Quartz replaces the trigger with the same key and keeps
		// the job that the old trigger fired.
		getOrCreateScheduler().rescheduleJob(trigger.getKey(), trigger);
		getOrCreateScheduler().start();
	}

	public void deleteTask(JobKey jobKey) throws SchedulerException {
		// Deleting a missing key is skipped, so deleting twice is harmless.
		if (getOrCreateScheduler().checkExists(jobKey)) {
			getOrCreateScheduler().deleteJob(jobKey);
		}
	}

	public void destory() {
		if (scheduler == null) {
			return;
		}

		try {
			// The true argument makes shutdown wait for running jobs to finish; the scheduler
			// field keeps the shut-down instance.
			scheduler.shutdown(true);
		} catch (SchedulerException e) {
			logger.error(e.getMessage());
		}
	}

	private Scheduler getOrCreateScheduler() throws SchedulerException {
		if (this.scheduler != null) {
			return this.scheduler;
		}

		DirectSchedulerFactory directSchedulerFactory = DirectSchedulerFactory.getInstance();
		RAMJobStore ramJobStore = new RAMJobStore();
		// SimpleThreadPool takes MIN_THREADS as its thread count and MAX_THREADS as its thread
		// priority.
		SimpleThreadPool threadPool = new SimpleThreadPool(MIN_THREADS, MAX_THREADS);
		threadPool.setInstanceName(SCHEDULER_INSTANCE_NAME);
		directSchedulerFactory.createScheduler(SCHEDULER_NAME, SCHEDULER_INSTANCE_NAME, threadPool, ramJobStore);
		// The scheduler is registered in DirectSchedulerFactory under SCHEDULER_NAME and fetched
		// back by that name.
		this.scheduler = directSchedulerFactory.getScheduler(SCHEDULER_NAME);

		return this.scheduler;
	}

	private Trigger buildTrigger(ScheduledTaskParameter scheduleTaskParam) {
		// The trigger's name and group identify it for a later updateTask; an invalid cron
		// expression makes cronSchedule throw a runtime exception.
		return TriggerBuilder.newTrigger()
				.withIdentity(scheduleTaskParam.triggerName, scheduleTaskParam.triggerGroup)
				.withSchedule(CronScheduleBuilder.cronSchedule(scheduleTaskParam.expression)).build();
	}

	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(ScheduledTaskManager.class);
}
