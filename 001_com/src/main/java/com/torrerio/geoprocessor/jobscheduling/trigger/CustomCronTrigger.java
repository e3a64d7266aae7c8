/*
 * Turns a standard Quartz cron expression into a trigger and works out the next time such an
 * expression fires, reporting failures through getMsg.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import com.torrerio.geoprocessor.jobscheduling.util.CustomDateFormatUtil;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Trigger;
import org.quartz.spi.MutableTrigger;

public class CustomCronTrigger implements ICustomTrigger {

	/**
	 * Last error text; it is never cleared, so it outlives later successful calls.
	 */
	private String msg = "";

	@Override
	public Trigger makeTrigger(String cronExpression) {
		Trigger trigger = null;
		if (cronExpression == null) {
			return null;
		}
		// An invalid expression throws a runtime exception here; msg keeps its message and null is
		// returned.
		try {
			trigger = CronScheduleBuilder.cronSchedule(cronExpression).build();
		} catch (RuntimeException e) {
			this.msg = e.getMessage();
		}
		// 设置触发失败指令
		if (trigger != null) {
			MutableTrigger mutableTrigger = (MutableTrigger) trigger;
			mutableTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
		}

		return trigger;
	}

	@Override
	public String getNextFireTime(String cronExp) {
		CronExpression expression = null;
		if (cronExp == null) {
			return "";
		}
		try {
			expression = new CronExpression(cronExp);
		} catch (ParseException e) {
			this.msg = e.getMessage();
		}
		if (expression == null) {
			return "";
		}
		// Null when the expression has no time after now; that value is passed on to the formatter
		// as is.
		Date fireTime = expression.getNextValidTimeAfter(new Date());
		return CustomDateFormatUtil.createInstance().dateFormat(
				0, fireTime);
	}

	@Override
	public String getMsg() {
		return this.msg;
	}
}
