/*
 * Registers, updates and removes cron-driven tasks that run TileDeliveryScheduledJob for a
 * delivery job id, through the shared ScheduledTaskManager. add() turns a ScheduledSetting into a
 * cron expression and registers the task under job and trigger names built from the id. It also
 * passes the TileDelivery along so the job can call it. A lock serializes add() and delete(),
 * which share the jobKeys map from id to registered JobKey.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.geocdn.tiledelivery.ScheduledSetting;
import com.torrerio.services.geocdn.tiledelivery.TileDelivery;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

/**
 * @Function 定时切片发布任务类
 */
public class TileDeliveryScheduledTask {

    private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
    private final LocLogger logger = LogUtil.getLocLogger(TileDeliveryScheduledTask.class, resourceManager);

    /*  job名称前缀 */
    private static final String JOB_NAME_PREFIX = "scheduledTileDeliveryJob_";
    /*  trigger名称前缀 */
    private static final String TRIGGER_NAME_PREFIX = "scheduledTileDeliveryTrigger_";
    /* trigger group */
    private static final String TRIGGER_GROUP = "scheduledTileDeliveryGroup";

    private final ReentrantLock lock = new ReentrantLock();

    //build jobKey map;
    private Map<String, JobKey> jobKeys = new HashMap<String, JobKey>();

    private TileDelivery tileDelivery;

    TileDeliveryScheduledTask(TileDelivery tileDelivery) {
        this.tileDelivery = tileDelivery;
    }

    /**
     * @description 添加定时任务
     */
    public void add(ScheduledSetting setting, String id) {
        try {
            // The finally block unlocks on every path, including the early return for a null
            // setting.
            lock.lock();
            if (setting == null) {
                return;
            }

            String expression = null;
            // With a date, the yyyy-MM-dd parts become day, month and year fields, so the cron
            // fires once at that minute and hour. Otherwise it repeats weekly, e.g. minute 30,
            // hour 8, dayOfWeek "MON" gives "0 30 8 ? * MON".
            if (setting.date != null) { // 年|月|日
                //yyyy-MM-dd
                String[] dates = setting.date.split("-");
                // * * * 秒 分 时 日 月 周 年  ------>  秒 分 时 日 月 周 年
                expression = String.format("0 %d %d %s %s ? %s", setting.minute,
                        setting.hour, dates[2], dates[1], dates[0]);
            } else { // 周|时|分
                // * * * 秒 分 时 日 月 周  ------>  秒 分 时  日 月 周
                expression = String.format("0 %d %d ? * %s", setting.minute,
                        setting.hour, setting.dayOfWeek);
            }

            ScheduledTaskParameter taskParameter = new ScheduledTaskParameter();
            taskParameter.expression = expression;
            taskParameter.jobClass = TileDeliveryScheduledJob.class;
            taskParameter.jobName = JOB_NAME_PREFIX + id;
            taskParameter.triggerGroup = TRIGGER_GROUP;
            taskParameter.triggerName = TRIGGER_NAME_PREFIX + id;

            // Passed under the key "tileDelivery", which TileDeliveryScheduledJob reads from its
            // job data map.
            taskParameter.customParameter.put("tileDelivery", this.tileDelivery);

            // The first add for an id registers the task and remembers its key. Later adds with
            // the same id go to updateTask instead.
            if(jobKeys.get(id) == null) {
                JobKey key = ScheduledTaskManager.getInstance().addTask(taskParameter);
                jobKeys.put(id, key);
            }else {
                ScheduledTaskManager.getInstance().updateTask(taskParameter);
            }
        } catch (SchedulerException e) {
            // Scheduler failures are only logged; the caller gets no exception or result.
            this.logger.error(e.getMessage());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * @description 删除定时任务
     */
    public void delete(String id) {
        try {
            lock.lock();
            // Unknown ids are ignored. The key stays in jobKeys after deletion, so a later add for
            // the same id calls updateTask rather than addTask.
            if(jobKeys.containsKey(id)) {
                ScheduledTaskManager.getInstance().deleteTask(jobKeys.get(id));
            }
        } catch (SchedulerException e) {
            this.logger.error(e.getMessage());
        }finally {
            lock.unlock();
        }
    }
}
