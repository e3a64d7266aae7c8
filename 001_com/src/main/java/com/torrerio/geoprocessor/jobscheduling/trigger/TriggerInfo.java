/*
 * Carries one trigger request and its outcome to and from TriggerCreateFactory: the caller fills
 * key, mode, expression and job key, and the factory sets either the trigger or createMsg.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * 
 * 触发器相关信息<br>
 * 
 */
public class TriggerInfo {

	// 触发器标识
	private TriggerKey triggerKey = null;
	// 任务启动时间
	private String startDate = "";
	// 执行方式
	private String triggerMode = "";
	// 表达式
	private String cronExpression;
	// 任务标识
	private JobKey jobKey = null;
	// 触发器
	private Trigger trigger = null;
	// 创建触发器时相关信息
	private String createMsg = "";
	// 触发规则bodel
	private TriggerRuleSeri triggerRule = null;

	/**
	 * Starts as null, unlike the other strings; CustomCronTrigger then returns no trigger without
	 * setting a message.
	 */
	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * An untouched empty mode passes the factory's null check but matches no mode, giving the
	 * unsupported-type message.
	 */
	public String getTriggerMode() {
		return triggerMode;
	}

	public void setTriggerMode(String triggerMode) {
		this.triggerMode = triggerMode;
	}

	public TriggerKey getTriggerKey() {
		return triggerKey;
	}

	public void setTriggerKey(TriggerKey triggerKey) {
		this.triggerKey = triggerKey;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public JobKey getJobKey() {
		return jobKey;
	}

	public void setJobKey(JobKey jobKey) {
		this.jobKey = jobKey;
	}

	public TriggerRuleSeri getTriggerRule() {
		return triggerRule;
	}

	public void setTriggerRule(TriggerRuleSeri triggerRule) {
		this.triggerRule = triggerRule;
	}

	/**
	 * Set by the factory only after the trigger passes validation.
	 */
	public Trigger getTrigger() {
		return trigger;
	}

	public void setTrigger(Trigger trigger) {
		this.trigger = trigger;
	}

	public String getCreateMsg() {
		return createMsg;
	}

	public void setCreateMsg(String createMsg) {
		this.createMsg = createMsg;
	}
}
