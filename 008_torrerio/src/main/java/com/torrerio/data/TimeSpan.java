/*
 * Holds one long of milliseconds and derives calendar-style parts from it by integer division and
 * remainder with the three private unit constants. Component getters such as getHours return the
 * remainder within the next larger unit. The getTotal methods divide the whole span instead. All
 * results are truncated toward zero and cast to int.
 */
package com.torrerio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A duration stored as a signed count of milliseconds.
 */
public class TimeSpan implements Serializable, Cloneable, Comparable<TimeSpan>{
	private long m_timeSpan;	
	
	public TimeSpan(){
		m_timeSpan=0;
	}
	public TimeSpan(long time){
		m_timeSpan=time;
	}
	
	public TimeSpan(int hours, int minutes, int seconds){
		// Example: 1 hour, 30 minutes and 15 seconds gives 3,600,000 + 1,800,000 + 15,000 =
		// 5,415,000 ms.
		m_timeSpan=hours*millisecondsEachHour+minutes*millisecondsEachMinute+seconds*1000;
	}
	
	public TimeSpan(int days, int hours, int minutes, int seconds){
		m_timeSpan=days*millisecondsEachDay+hours*millisecondsEachHour+minutes*millisecondsEachMinute+seconds*1000;
	}
	
	public long getTimeSpan(){
		return m_timeSpan;
	}
	
	public void setTimeSpan(long timeSpan){
		m_timeSpan = timeSpan;
	}
	
	public int getDays(){
		// Java division and remainder truncate toward zero, so a negative span keeps its sign in
		// every part: -90,000,000 ms yields days -1 and hours -1.
		return (int)(m_timeSpan/millisecondsEachDay);
	}
	
	public int getHours(){
		return (int)((m_timeSpan%millisecondsEachDay)/millisecondsEachHour);
	}
	
	public int getTotalHours(){
		return (int)(m_timeSpan/millisecondsEachHour);
	}
	
	public int getMinutes(){
		return (int)((m_timeSpan%millisecondsEachHour)/millisecondsEachMinute);
	}
	
	public int getTotalMinutes(){
		return (int)(m_timeSpan/millisecondsEachMinute);
	}
	
	public int getSeconds(){
		return (int)((m_timeSpan%millisecondsEachMinute)/1000);
	}
	
	public int getTotalSeconds(){
		return (int)(m_timeSpan/1000);
	}
	
	public int compareTo(TimeSpan anotherTimeSpan) {
		long otherTimeSpan = anotherTimeSpan.getTimeSpan();
		// Comparing directly instead of subtracting keeps the result correct for spans near the
		// ends of the long range; a null argument throws NullPointerException.
		return this.m_timeSpan < otherTimeSpan ? -1 : (this.m_timeSpan == otherTimeSpan ? 0 : 1);
	}
	
	public Date addToDate(Date date){
		if (date != null)
		{
			// Mutates and returns the caller's own Date rather than a new one; a null date is
			// returned as null.
			date.setTime(date.getTime()+m_timeSpan);
		}
		return date;
	}
	
	public void add(TimeSpan anotherTimeSpan){
		if (anotherTimeSpan!=null){
			m_timeSpan += anotherTimeSpan.getTimeSpan();
		}
	}
	
	public boolean equals(TimeSpan anotherTimeSpan){
		long otherTimeSpan = anotherTimeSpan.getTimeSpan();
		return this.m_timeSpan == otherTimeSpan;
	}
	
	private static final long millisecondsEachDay  = 1L * 24 * 60 * 60 * 1000;
	private static final long millisecondsEachHour  = 1L * 60 * 60 * 1000;
	private static final long millisecondsEachMinute  = 1L * 60 * 1000;
}
