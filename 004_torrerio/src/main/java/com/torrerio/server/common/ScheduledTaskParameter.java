/*
 * Plain holder for one cron-scheduled Quartz job: its trigger identity, job name and class, cron
 * expression, and extra values that ScheduledTaskManager copies into the job's data map.
 */
package com.torrerio.server.common;

import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;

/**
 * 该类的作用:定时任务的参数，包括TriggerName、JobName、Job的实现类和执行的cron表达式
 */
public class ScheduledTaskParameter {
    public String triggerName;//表达式触发器的名称
    public String triggerGroup;
    public String jobName;//作业名称
    public Class<? extends Job> jobClass;
    public String expression;//cron表达式
    public Map<String, Object> customParameter = new HashMap<>();//附加值，用来传递一些业务相关的参数
}
