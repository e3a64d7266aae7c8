/*
 * Holds a scheduled restart: an enabled flag, a RestartTime, a day-of-week string and a date
 * string. It offers a copy that duplicates the RestartTime, and equals and hashCode that compare
 * by value over all four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ScheduledRestartSetting {

	public boolean enabled;

	public RestartTime restartTime;

	public String dayOfWeek;

	public String restartDate;

	public ScheduledRestartSetting() {
	}

	/**
	 * Final, so subclasses cannot change how copies are made. The strings are shared because they
	 * are immutable, restartTime is duplicated through its own copy(), and a null restartTime
	 * stays null.
	 */
	public final ScheduledRestartSetting copy() {
		ScheduledRestartSetting newObject = new ScheduledRestartSetting();
		newObject.dayOfWeek = dayOfWeek;
		newObject.enabled = enabled;
		newObject.restartDate = this.restartDate;
		if (restartTime != null) {
			newObject.restartTime = this.restartTime.copy();
		}
		return newObject;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		// instanceof also accepts subclass instances.
		if (!(o instanceof ScheduledRestartSetting)) {
			return false;
		}

		ScheduledRestartSetting that = (ScheduledRestartSetting) o;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.enabled, that.enabled);

		builder.append(this.restartTime, that.restartTime);
		builder.append(this.restartDate, that.restartDate);
		builder.append(this.dayOfWeek, that.dayOfWeek);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. The fields appended are the same ones
		// compared in equals, so equal settings produce equal hashes.
		HashCodeBuilder builder = new HashCodeBuilder(1285, 1287);
		builder.append(this.enabled);
		builder.append(this.restartTime);
		builder.append(this.restartDate);
		builder.append(this.dayOfWeek);

		return builder.toHashCode();
	}
}
