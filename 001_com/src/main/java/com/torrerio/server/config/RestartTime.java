/*
 * A time of day for restarts: hour defaults to 3 and minute to 0, which gives 03:00. copy()
 * duplicates both fields, and equals and hashCode compare them.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestartTime {

    /**
     * No range check is applied; any int is stored as given.
     */
    public int hour = 3;
    public int minute;

    public final RestartTime copy() {
        RestartTime restartTime = new RestartTime();
        restartTime.hour = this.hour;
        restartTime.minute = this.minute;
        return restartTime;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd, non-zero seeds, and both of these are odd.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1385, 1387);
        hashCodeBuilder.append(this.hour);
        hashCodeBuilder.append(this.minute);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof RestartTime)) {
            return false;
        }
        RestartTime that = (RestartTime) other;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.hour, that.hour);
        equalsBuilder.append(this.minute, that.minute);
        return equalsBuilder.isEquals();
    }
}
