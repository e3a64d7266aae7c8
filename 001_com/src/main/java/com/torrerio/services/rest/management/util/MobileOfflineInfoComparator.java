/*
 * Sorts offline-service settings by start date, newest first, parsing each dash-separated
 * year-month-day string into a Date.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.MobileOffLineInfo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * 对离线服务配置按日期进行排序
 *
 */
public class MobileOfflineInfoComparator implements Serializable, Comparator<MobileOffLineInfo> {

	private static final long serialVersionUID = -758709732662123921L;

	@Override
	public final int compare(MobileOffLineInfo o1, MobileOffLineInfo o2) {
		Date oro1 = parseDate(o1.getStartDate());
		Date oro2 = parseDate(o2.getStartDate());
		// Equal dates return 0, so compare(a, a) is 0 as the Comparator contract requires.
		if (oro1.before(oro2)) {
			// Order is reversed: an earlier o1 returns 1 so it sorts after o2.
			return 1;
		} else if (oro1.after(oro2)) {
			return -1;
		} else {
			return 0;
		}
	}
	
	/*
	 * 对字符串的日期进行处理
	 */
	private Date parseDate(String date){
		// Needs three numeric parts; fewer throw ArrayIndexOutOfBoundsException, non-numbers
		// NumberFormatException.
		String[] splitStr = date.split("-");
		int year = Integer.parseInt(splitStr[0]);
		int month = Integer.parseInt(splitStr[1]);
		int dateInt = Integer.parseInt(splitStr[2]);
		Calendar calendar = Calendar.getInstance();
		// Zeroes the current time-of-day so equal dates compare equal.
		calendar.clear();
		// Calendar 的月份从 0 开始
		calendar.set(year, month - 1, dateInt);
		return calendar.getTime();
	}

}
