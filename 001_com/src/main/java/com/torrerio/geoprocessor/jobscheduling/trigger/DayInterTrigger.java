/*
 * Builds a Quartz calendar-interval trigger that fires every N days from a start time given in a
 * seven-part, space-separated expression, and computes its next fire time. Parts 0 to 2 are
 * second, minute and hour, part 3 is "startDay/interval", part 4 the month and part 6 the year.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import com.torrerio.geoprocessor.jobscheduling.util.CustomDateFormatUtil;
import com.torrerio.geoprocessor.jobscheduling.util.ValidationCustomExpression;

import java.util.Calendar;
import java.util.Date;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.calendar.BaseCalendar;
import org.quartz.impl.triggers.CalendarIntervalTriggerImpl;
import org.quartz.spi.MutableTrigger;

public class DayInterTrigger implements ICustomTrigger {

	private String msg = "";

	private String[] timeParts;

	@Override
	public Trigger makeTrigger(String cronExp) {
		// 验证表达式有效性
		ValidationCustomExpression valiCron = new ValidationCustomExpression(cronExp, "day");
		if (!valiCron.isPassValidation()) {
			this.msg = "表达式无效";
			return null;
		}
		int intervalDays = 0;
		Date startDate = null;
		// 解析表达式
		try {
			// Example: "0 30 8 5/2 6 ? *" starts at 08:30:00 on day 5 of month 6 of the current
			// year and repeats every 2 days.
			String[] cronParts = cronExp.split(" ");
			String intervalTimePart = cronParts[3];
			String[] intervalTimePartSplit = intervalTimePart.split("/");
			int startDay = Integer.parseInt(intervalTimePartSplit[0]);
			intervalDays = Integer.parseInt(intervalTimePartSplit[1]);
			// 日期时间
			if (cronParts[6].equals("*")) {
				// 表示任意 则开始时间为今年
				cronParts[6] = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			}
			// dateOf takes hour, minute, second, day, month and year in that order, with a 1-based
			// month; out-of-range values throw into the catch.
			startDate = DateBuilder.dateOf(Integer.parseInt(cronParts[2]),
					Integer.parseInt(cronParts[1]), Integer.parseInt(cronParts[0]), startDay,
					Integer.parseInt(cronParts[4]), Integer.parseInt(cronParts[6]));
		} catch (Exception e) {
			this.msg = "表达式不符合所需要表达式的规范，读取数值出错:" + e.getMessage();
			return null;
		}

		// An interval such as "5/0" is rejected here, since a calendar interval must be at least
		// one day.
		if ((intervalDays < 1) || startDate == null) {
			this.msg = "所需要的表达式解析出错";
			return null;
		}
		CalendarIntervalScheduleBuilder schedBuilder = CalendarIntervalScheduleBuilder
				.calendarIntervalSchedule().withIntervalInDays(intervalDays)
				.withMisfireHandlingInstructionDoNothing();
		MutableTrigger trigger = (MutableTrigger) TriggerBuilder.newTrigger()
				.startAt(startDate).withSchedule(schedBuilder).build();

		return trigger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torrerio.geoprocessor.jobscheduling.trigger.ICustomTrigger#getNextFireTime
	 * (java.lang.String)
	 */
	@Override
	public String getNextFireTime(String cronExp) {
		CalendarIntervalTriggerImpl cornTrigger = (CalendarIntervalTriggerImpl) this
				.makeTrigger(cronExp);
		if (cornTrigger == null) {
			return "";
		}
		BaseCalendar baseCalendar = new BaseCalendar();
		cornTrigger.updateAfterMisfire(baseCalendar);
		// With the example trigger and now at day 8, 10:00, the next fire time is day 9, 08:30; a
		// start still in the future is returned as is.
		Date fireTime = cornTrigger.getFireTimeAfter(new Date());
		return CustomDateFormatUtil.createInstance().dateFormat(0,
				fireTime);
	}

	@Override
	public String getMsg() {
		return this.msg;
	}
}
