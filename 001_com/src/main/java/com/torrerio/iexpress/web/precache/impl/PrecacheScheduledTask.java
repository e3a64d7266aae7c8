/*
 * Turns a ScheduledSetting into a Quartz cron expression and registers it with the shared
 * ScheduledTaskManager as a PrecacheScheduledJob named after the schedule ID, with this Precache
 * passed as a custom parameter. The job key for each ID is remembered, so a second add updates the
 * existing task and delete can remove it. Both operations run under one lock.
 */
package com.torrerio.iexpress.web.precache.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.geocdn.tiledelivery.ScheduledSetting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class PrecacheScheduledTask {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(PrecacheScheduledTask.class);  
    private static final String JOB_NAME_PREFIX = "scheduledPrecacheJob_";
    private static final String TRIGGER_NAME_PREFIX = "scheduledPrecacheTrigger_";
    private static final String TRIGGER_GROUP = "scheduledPrecacheGroup";
    private Precache precache;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Plain HashMap, touched only while lock is held.
     */
    private Map<String, JobKey> jobKeys = new HashMap<>();
    PrecacheScheduledTask(Precache ti) {
        this.precache = ti;
    }

    public void add(ScheduledSetting scheduledSetting, String scheduledId) {
        try{
            lock.lock();
            // A null setting registers nothing, and the finally block still releases the lock.
            if(scheduledSetting == null){
                return;
            }
            String expression = null;
            if(scheduledSetting.date != null){
                // The date is read as year-month-day; the fields are seconds, minutes, hours, day
                // of month, month, day of week and year, so the task fires once, at that minute on
                // that day.
                String[] strings = scheduledSetting.date.split("-");
                expression = String.format("0 %d %d %s %s ? %s",
                        scheduledSetting.minute,
                        scheduledSetting.hour,
                        strings[2],
                        strings[1],
                        strings[0]);
            }else{
                // Without a date the task repeats weekly; minute 30, hour 8 and dayOfWeek 2 give 0
                // 30 8 ? * 2.
                expression = String.format("0 %d %d ? * %s",
                        scheduledSetting.minute,
                        scheduledSetting.hour,
                        scheduledSetting.dayOfWeek);
            }

            ScheduledTaskParameter scheduledTaskParameter = new ScheduledTaskParameter();
            scheduledTaskParameter.expression = expression;
            scheduledTaskParameter.jobClass = PrecacheScheduledJob.class;
            scheduledTaskParameter.jobName = JOB_NAME_PREFIX + scheduledId;
            scheduledTaskParameter.triggerGroup = TRIGGER_GROUP;
            scheduledTaskParameter.triggerName = TRIGGER_NAME_PREFIX+scheduledId;
            // The key precache matches the one PrecacheScheduledJob looks up in its job data map.
            scheduledTaskParameter.customParameter.put("precache", precache);
            JobKey jobKey = jobKeys.get(scheduledId);
            // The first add for an ID creates the task and stores its key; later adds update the
            // task under the same names.
            if(jobKey == null){
                jobKey = ScheduledTaskManager.getInstance().addTask(scheduledTaskParameter);
                jobKeys.put(scheduledId, jobKey);
            }else{
                ScheduledTaskManager.getInstance().updateTask(scheduledTaskParameter);
            }

        }catch(SchedulerException e){
            // Scheduler failures are only logged; the caller gets no error, and no key is stored
            // when addTask throws.
            logger.error(e.getMessage());
        }finally{
            lock.unlock();
        }
    }

    public void delete(String scheduledId) {
        try{
            lock.lock();
            // IDs never added through this instance are ignored.
            if(jobKeys.containsKey(scheduledId)){
                ScheduledTaskManager.getInstance().deleteTask(jobKeys.get(scheduledId));
            }
        }catch(SchedulerException e){
            logger.error(e.getMessage());
        }finally{
            lock.unlock();
        }
    }

}
