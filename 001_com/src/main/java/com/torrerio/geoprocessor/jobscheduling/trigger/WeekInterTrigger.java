/*
 * Builds a Quartz trigger that repeats every N weeks from a seven-part, space-separated
 * expression. Parts 0 to 4 give second, minute, hour, day of month and month, part 6 the year, and
 * part 5 reads "days/interval" with comma-separated weekday numbers as in Calendar.DAY_OF_WEEK,
 * where 1 is Sunday. makeTrigger walks forward from the start date, collecting into matchedDays
 * the first date of each listed weekday, builds one trigger per date and returns the earliest one.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import com.torrerio.geoprocessor.jobscheduling.util.CustomDateFormatUtil;
import com.torrerio.geoprocessor.jobscheduling.util.ValidationCustomExpression;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.calendar.BaseCalendar;
import org.quartz.impl.triggers.CalendarIntervalTriggerImpl;
import org.quartz.spi.MutableTrigger;

public class WeekInterTrigger implements ICustomTrigger {

	private String msg = "";

	/**
	 * Set by parseWeekDays, so that call must run before buildTrigger reads it.
	 */
	private int intervalWeeks = 0;

	@Override
	public Trigger makeTrigger(String cronExp) {
		// 验证表达式有效性
		ValidationCustomExpression valiCron = new ValidationCustomExpression(cronExp,
				"week");
		if (!valiCron.isPassValidation()) {
			this.msg = "表达式无效";
			return null;
		}
		// 初始化触发器
		Calendar startCal = this.parseStartCalendar(cronExp);
		if (startCal == null) {
			// Appends to the exception message parseStartCalendar just stored; a "*" year would
			// fail parseInt there, unlike in DayInterTrigger.
			this.msg += " 由表达式，获取时间出错。请检查时间设置。";
			return null;
		}

		this.matchedDays.clear();
		// 根据表达式获取星期数组
		String[] weekIntervalParts = this.parseWeekDays(cronExp);
		// 1. 计算每个周的日期
		List weekDays = new ArrayList();
		for (String val : weekIntervalParts) {
			weekDays.add(new Integer(val));
		}

		// Example: with a Wednesday start and days "2,4", Wednesday (4) is collected first and
		// Monday (2) five days later, then the list is empty and the loop ends.
		while (weekDays.size() > 0) {
			weekDays = collectMatchingDays(weekDays, startCal);
			// Calendar is lenient by default, so day 31 plus one rolls into the next month.
			startCal.set(Calendar.DATE, startCal.get(Calendar.DATE) + 1);
		}

		// 2. 通过日期获取trigger
		Iterator<Calendar> calDays = this.matchedDays.iterator();
		Trigger trigger = null;
		List<Trigger> trigList = new LinkedList<Trigger>();
		while (calDays.hasNext()) {
			Calendar cal = calDays.next();
			trigger = this.buildTrigger(cal);
			if (trigger != null) {
				trigList.add(trigger);
			}
		}

		// Triggers for later matched days are built, but only the first, the earliest date, is
		// returned.
		return trigList.get(0);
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
		Date fireTime = cornTrigger.getFireTimeAfter(new Date());
		return CustomDateFormatUtil.createInstance().dateFormat(0,
				fireTime);
	}

	/**
	 * Cleared and refilled by each makeTrigger call.
	 */
	private List<Calendar> matchedDays = new LinkedList<Calendar>();

	/**
	 * Removes at most one matching weekday per day, so a repeated number such as "2,2" matches two
	 * Mondays a week apart.
	 */
	private List collectMatchingDays(List weekDays, Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int size = weekDays.size();
		int index = 0;
		while (index < size) {
			Integer wDay = (Integer) weekDays.get(index);
			if (wDay.equals(day)) {
				weekDays.remove(index);
				this.matchedDays.add((Calendar) cal.clone());
				break;
			}
			index++;
		}

		return weekDays;
	}

	private Calendar parseStartCalendar(String cronExp) {
		String undistrictCronExp = cronExp;
		String[] cronParts = undistrictCronExp.split(" ");
		// 开始时间
		Calendar startCal = Calendar.getInstance();
		try {
			startCal.set(Calendar.YEAR, Integer.parseInt(cronParts[6]));
			// Calendar months count from 0, so month 6 in the expression is stored as 5.
			startCal.set(Calendar.MONTH, Integer.parseInt(cronParts[4]) - 1);
			startCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cronParts[3]));
			startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cronParts[2]));
			startCal.set(Calendar.MINUTE, Integer.parseInt(cronParts[1]));
			startCal.set(Calendar.SECOND, Integer.parseInt(cronParts[0]));
		} catch (Exception e) {
			this.msg = e.getMessage();
			startCal = null;
		}

		return startCal;
	}

	private String[] parseWeekDays(String cronExp) {
		String undistrictCronExp = cronExp;
		String[] cronParts = undistrictCronExp.split(" ");
		String weekPart = cronParts[5];
		String[] weekParts = weekPart.split("/");
		String weekDayPart = weekParts[0];
		String[] weekDaysArray = weekDayPart.split(",");
		// The interval comes from the part after the slash: "2,4/2" gives weekdays 2 and 4 every 2
		// weeks.
		this.intervalWeeks = Integer.parseInt(weekParts[1]);
		return weekDaysArray;
	}

	private Trigger buildTrigger(Calendar cal) {

		TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger().startAt(cal.getTime())
				.withSchedule(
						CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
								.withIntervalInWeeks(this.intervalWeeks)
								.withMisfireHandlingInstructionDoNothing());
		return triggerBuilder.build();
	}

	/**
	 * 获取下次启动时间
	 */
	public String getNextFireTime(MutableTrigger triggerGet) {
		CalendarIntervalTriggerImpl cornTrigger = null;
		if (triggerGet instanceof CalendarIntervalTriggerImpl) {
			cornTrigger = (CalendarIntervalTriggerImpl) triggerGet;
		}
		if (cornTrigger == null) {
			return "";
		}
		BaseCalendar baseCalendar = new BaseCalendar();
		cornTrigger.updateAfterMisfire(baseCalendar);
		Date fireTime = cornTrigger.getFireTimeAfter(new Date());
		return CustomDateFormatUtil.createInstance().dateFormat(0,
				fireTime);
	}

	@Override
	public String getMsg() {
		return this.msg;
	}
}
