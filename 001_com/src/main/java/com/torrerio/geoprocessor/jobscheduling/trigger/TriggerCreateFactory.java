/*
 * Single shared entry point that picks a trigger builder by mode, builds the trigger from a
 * TriggerInfo and attaches its keys, or computes the next fire time for an expression.
 * createTriggerByType reports results back on the same TriggerInfo: a validated trigger on
 * success, or a createMsg on failure.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.spi.MutableTrigger;
import org.quartz.spi.OperableTrigger;

public class TriggerCreateFactory {

	private static TriggerCreateFactory instance = null;

	/* 执行方案 */
	public static String TRIGGER_PlAN = "plan";
	/* 即时执行-时间 */
	public static String TRIGGER_INTIME = "intime";

	public static synchronized TriggerCreateFactory getInstance() {
		if (instance == null) {
			instance = new TriggerCreateFactory();
		}
		return instance;
	}

	/**
	 * Returns null only for a null argument; if validate rejects the built trigger, neither
	 * trigger nor createMsg is changed.
	 */
	public synchronized TriggerInfo createTriggerByType(TriggerInfo triRule) {
		if (triRule == null) {
			return null;
		}
		String mode = triRule.getTriggerMode();
		if (mode == null) {
			triRule.setCreateMsg("缺少创建触发器所需要的基本信息");
			return triRule;
		}
		// 获取相应模式的创建触发条件类
		ICustomTrigger createBase = this.createTriggerByMode(mode);
		if (createBase == null) {
			triRule.setCreateMsg("不支持的创建类型");
			return triRule;
		}

		MutableTrigger trigger = (MutableTrigger) createBase
				.makeTrigger(triRule.getCronExpression());
		if (trigger == null) {
			triRule.setCreateMsg(createBase.getMsg());
			return triRule;
		}
		trigger.setKey(triRule.getTriggerKey());
		trigger.setJobKey(triRule.getJobKey());
		if (this.isTriggerValid(trigger)) {
			triRule.setTrigger(trigger);
		}
		return triRule;
	}

	/**
	 * 验证触发器有效性
	 * 
	 * @param trigger
	 * @return
	 */
	private boolean isTriggerValid(Trigger trigger) {
		if (trigger == null) {
			return false;
		}
		// Quartz's validate throws SchedulerException for a trigger it cannot schedule, which
		// becomes false here.
		OperableTrigger validTrigger = (OperableTrigger) trigger;
		try {
			validTrigger.validate();
		} catch (SchedulerException e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据表达式获取下次启动的时间点
	 * 
	 * @param cronExp
	 *            表达式
	 * @param mode
	 *            触发模式
	 * @return
	 */
	public synchronized String getNextFireTime(String cronExp, String mode) {
		String fireTime = "";
		ICustomTrigger trigger = this.createTriggerByMode(mode);
		if (trigger != null) {
			fireTime = trigger.getNextFireTime(cronExp);
		}
		return fireTime;
	}

	/**
	 * 根据传入的模式，创建触发器
	 * 
	 * @param mode
	 * @return
	 */
	private ICustomTrigger createTriggerByMode(String mode) {
		// The mode match is exact and case-sensitive: "day" and "week" use interval triggers,
		// while "input", "once" and "month" all take plain cron expressions; any other mode gets
		// null.
		ICustomTrigger trigger = null;
		if (mode == null) {
			return null;
		}
		if (mode.equals("day")) {
			trigger = new DayInterTrigger();
		} else if (mode.equals("week")) {
			trigger = new WeekInterTrigger();
		} else if (mode.equals("input") || mode.equals("once")
				|| mode.equals("month")) {
			trigger = new CustomCronTrigger();
		}

		return trigger;
	}
}
