/*
 * Serializable pair of an on/off switch for the abnormal-access-growth alarm and the growth
 * multiple that triggers it, defaulting to disabled and 5. Copying, equality and hashing all cover
 * the same two fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class InstanceAccessAlarmConfig implements Serializable {
    private static final long serialVersionUID = -2173660661073364333L;

    /**
     * 是否开启访问量异常增多报警，默认false。
     */
    public boolean enabled = false;

    /**
     * 访问量增加的报警倍数，默认为5。
     */
    public int accessIncrementTimes = 5;

    public InstanceAccessAlarmConfig() {
    }

    /**
     * A null source returns early, leaving the defaults false and 5.
     */
    public InstanceAccessAlarmConfig(InstanceAccessAlarmConfig other) {
        if (other == null) {
            return;
        }
        this.enabled = other.enabled;
        this.accessIncrementTimes = other.accessIncrementTimes;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so no separate null check is needed; a subclass instance
        // can compare equal.
        if (o instanceof InstanceAccessAlarmConfig) {
            InstanceAccessAlarmConfig temp = (InstanceAccessAlarmConfig) o;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.enabled, temp.enabled);
            builder.append(this.accessIncrementTimes, temp.accessIncrementTimes);
            return builder.isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1421, 1423);
        builder.append(this.enabled);
        builder.append(this.accessIncrementTimes);
        return builder.toHashCode();
    }

}
