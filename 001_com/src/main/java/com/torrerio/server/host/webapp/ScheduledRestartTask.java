/*
 * Keeps at most one Quartz restart job in step with a ScheduledRestartSetting. update builds a
 * cron expression either for a single date or for weekdays, then adds, updates or deletes the job
 * through ScheduledTaskManager while holding a lock. The task passes itself to the job, which uses
 * the restarting flag to run only once.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

public class ScheduledRestartTask {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(ScheduledRestartTask.class, resourceManager);
    private static final String jobName = "scheduledRestartJob";
    private static final String triggerName = "scheduledRestartTrigger";
    private static final String triggerGroup = "scheduledRestartTriggerGroup";
    /**
     * Serializes update calls so that jobKey and setting change together.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * null means no job is registered; it is set by addTask and cleared on every delete.
     */
    private JobKey jobKey = null;
    private ScheduledRestartSetting setting = null;

    /**
     * Written by ScheduledRestartJob through setRestarting and read by it through isRestarting,
     * without the lock.
     */
    private boolean restarting = false;//当此flag为false时，到指定时间才执行重启任务，否则不执行重启任务

    /**
     * 原有的定时任务可能被修改，需要更新
     */
    public void update(ScheduledRestartSetting setting) {
        try {
            lock.lock();
            // An equal setting changes nothing; the comparison relies on
            // ScheduledRestartSetting.equals.
            if (this.setting != null && setting.equals(this.setting)) {
                return;
            }
            // Stored before scheduling, so if scheduling fails, calling again with the same
            // setting returns at the check above.
            this.setting = setting;
            if (!this.setting.enabled) {
                if (jobKey != null) {
                    ScheduledTaskManager.getInstance().deleteTask(jobKey);
                    jobKey = null;
                }
                return;
            }

            String expression = null;
            if (this.setting.restartDate != null) {
                // A date that cannot be parsed, or a restart time already in the past, removes
                // any existing job.
                if (!isRestartTimeValid(setting)) {
                    if (jobKey != null) {
                        ScheduledTaskManager.getInstance().deleteTask(jobKey);
                        jobKey = null;
                    }
                    return;
                }
                String[] dateArray=this.setting.restartDate.split("-");
                // Quartz cron fields are second, minute, hour, day of month, month, day of week
                // and year; a date "YYYY-MM-DD" with hour 3 and minute 30 gives "0 30 3 DD MM ?
                // YYYY".
                expression = String.format("0 %d %d %s %s ? %s",this.setting.restartTime.minute,this.setting.restartTime.hour,dateArray[2],dateArray[1],dateArray[0]);
            } else {
                // Repeats weekly: hour 3, minute 30 and dayOfWeek d give "0 30 3 ? * d", with "?"
                // in the day-of-month field.
                expression = String.format("0 %d %d ? * %s",this.setting.restartTime.minute,this.setting.restartTime.hour,this.setting.dayOfWeek);
            }
            ScheduledTaskParameter param = new ScheduledTaskParameter();
            param.expression = expression;
            param.jobClass = ScheduledRestartJob.class;
            // ScheduledRestartJob reads this entry back to get the shared flag.
            param.customParameter.put("task", this);
            param.jobName = jobName;
            param.triggerGroup = triggerGroup;
            param.triggerName = triggerName;
            // The first call registers the job; later calls update it under the same job and
            // trigger names.
            if (jobKey == null) {
                jobKey = ScheduledTaskManager.getInstance().addTask(param);
            } else {
                ScheduledTaskManager.getInstance().updateTask(param);
            }
        } catch (SchedulerException e) {
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartInitException, e.getMessage()));
            return;
        } finally {
            lock.unlock();
        }
    }

    private boolean isRestartTimeValid(ScheduledRestartSetting setting) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Parses text such as "YYYY-MM-DD 3:5:00"; a single-digit hour or minute still parses
            // with the HH:mm pattern.
            date = formatter.parse(setting.restartDate + " " + setting.restartTime.hour + ":" + setting.restartTime.minute + ":00");
        } catch (ParseException e) {
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartParamException, "restartDate"));
            return false;
        }
        // A time earlier than now is rejected, so a one-off restart cannot be scheduled in the
        // past.
        if (date.before(new Date())) {
            return false;
        }
        return true;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean value) {
        restarting = value;
    }
}
