/*
 * Schedules per-queue commit jobs on one lazily created, in-memory Quartz scheduler. addJob turns
 * a CommitTime into a cron expression: either a single date and time, or a weekly time on given
 * weekdays. It registers an MQJob under the queue name, with a trigger of the same name in a fixed
 * group. deleteJob removes the job, and destory shuts the scheduler down; nothing is persisted, so
 * jobs last only as long as the scheduler.
 */
package com.torrerio.services.messagebus;

import com.torrerio.services.components.commontypes.CommitTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class MQTask {
    private Scheduler scheduler = null;
    private static final String triggerGroup = "scheduledTriggerGroup";
    private static final String schedulerName = "MQScheduledt";

    public void addJob(String jobingName, CommitTime commitTime) throws SchedulerException {

        String cronExpression = buildCronExpression(commitTime);

        JobDetail jobDetail = JobBuilder.newJob(MQJob.class).withIdentity(jobingName).build();

        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobingName, triggerGroup).withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
        // An existing trigger with this name is replaced, keeping the stored job. Adding a job for
        // the same queue twice moves its schedule instead of failing on a duplicate key.
        if (getScheduler().checkExists(trigger.getKey())) {
            getScheduler().rescheduleJob(trigger.getKey(), trigger);
        } else {
            getScheduler().scheduleJob(jobDetail, trigger);
        }
        // A shut-down Quartz scheduler cannot be started again, so start is skipped after destory.
        if (!getScheduler().isShutdown()) {
            getScheduler().start();
        }
    }

    public void deleteJob(String jobingName) throws SchedulerException {
        // A null group selects Quartz's default group, which holds the job built in addJob because
        // it was given no group.
        JobKey jobKey = new JobKey(jobingName, null);
        if (getScheduler().checkExists(jobKey)) {
            getScheduler().deleteJob(jobKey);
        }
    }

    private String buildCronExpression(CommitTime commitTime){
        // commitTime must be "HH:mm". For "02:30" the parts are 2 and 30, and with dayOfWeek "2,5"
        // the result is "0 30 2 ? * 2,5", where Quartz counts 1 as Sunday. A missing colon or a
        // non-number throws a runtime exception.
        String commitTimes[] = commitTime.commitTime.split(":");
        int commitPart[] = new int[2];
        commitPart[0] = Integer.valueOf(commitTimes[0]);
        commitPart[1] = Integer.valueOf(commitTimes[1]);
        String cronExpression = null;
        if (commitTime.commitDate != null) {
            // A past or unparseable date throws here. MessageBus's constructor catches this, while
            // createQueue lets it propagate.
            if (!isCommitTimeValid(commitTime)) {
                throw new IllegalArgumentException("error committime");
            }
            String commitDate[] = commitTime.commitDate.split("-");
            // commitDate is "yyyy-MM-dd", so its parts fill day, month and year in cron order:
            // seconds, minutes, hours, day, month, no weekday, year.
            cronExpression = String.format("0 %d %d %s %s ? %s", commitPart[1], commitPart[0], commitDate[2], commitDate[1], commitDate[0]);
        } else {
            cronExpression = String.format("0 %d %d ? * %s", commitPart[1], commitPart[0], commitTime.dayOfWeek);
        }
        return cronExpression;
    }

    private boolean isCommitTimeValid(CommitTime commitTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date commitExpression = null;
        try {
            // ":00" is appended so the text matches the seconds in the pattern.
            commitExpression = simpleDateFormat.parse(commitTime.commitDate + " " + commitTime.commitTime + ":00");
        } catch (ParseException e) {
           return false;
        }
        if( commitExpression.before(new Date())) {
            return false;
        }
        return true;
    }

    private Scheduler getScheduler() throws SchedulerException {
        if (scheduler != null) {
            return scheduler;
        }

        DirectSchedulerFactory directSchedulerFactory = DirectSchedulerFactory.getInstance();
        RAMJobStore jobStore = new RAMJobStore();
        // One worker thread at priority 5, so jobs run one at a time.
        SimpleThreadPool threadPool = new SimpleThreadPool(1, 5);

        threadPool.setInstanceName(schedulerName);
        directSchedulerFactory.createScheduler(schedulerName, schedulerName, threadPool, jobStore);
        scheduler = directSchedulerFactory.getScheduler(schedulerName);
        return scheduler;
    }

    public void destory() throws SchedulerException {
        if (scheduler == null) {
            return;
        }
        // true waits for running jobs to finish before returning.
        scheduler.shutdown(true);
    }

}
