/*
 * Holds the on/off switch and the warning and severe thresholds for CPU and memory usage. The copy
 * constructor copies all five fields, and equals and hashCode use the same five, so a copy equals
 * its source. The defaults are 75 for warning and 85 for severe, with alarms off.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Title: 硬件报警阈值类</p>
 * <p>Description: 该类记录了 CPU 和内存使用率的报警阈值</p>
 *
 */
public class HardwareAlarmConfig implements Serializable {

    private static final long serialVersionUID = -3261883044563469174L;

    /**
     * 是否开启硬件报警，默认是关闭的
     */
    public boolean enabled = false;
    /**
     * CPU使用率的警告阈值
     */
    public double cpuWarningLevel = 75;

    /**
     * CPU使用率的严重阈值
     */
    public double cpuSeverityLevel = 85;

    /**
     * 内存使用率的警告阈值
     */
    public double memoryWarningLevel = 75;

    /**
     * 内存使用率的严重阈值
     */
    public double memorySeverityLevel = 85;

    public HardwareAlarmConfig() {
        super();
    }

    public HardwareAlarmConfig(HardwareAlarmConfig other) {
        super();
        // A null source returns early and leaves the defaults: off, 75 and 85.
        if (other == null) {
            return;
        }
        this.enabled = other.enabled;
        this.cpuWarningLevel = other.cpuWarningLevel;
        this.cpuSeverityLevel = other.cpuSeverityLevel;
        this.memoryWarningLevel = other.memoryWarningLevel;
        this.memorySeverityLevel = other.memorySeverityLevel;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so null gives false without a separate check.
        if (other instanceof HardwareAlarmConfig) {
            HardwareAlarmConfig o = (HardwareAlarmConfig) other;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.enabled, o.enabled);
            // EqualsBuilder compares doubles by their bit pattern. So 75 and 75.0 are equal and
            // NaN equals NaN, but 0.0 and -0.0 differ.
            builder.append(this.cpuWarningLevel, o.cpuWarningLevel);
            builder.append(this.cpuSeverityLevel, o.cpuSeverityLevel);
            builder.append(this.memoryWarningLevel, o.memoryWarningLevel);
            builder.append(this.memorySeverityLevel, o.memorySeverityLevel);
            return builder.isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
        builder.append(enabled);
        builder.append(cpuWarningLevel);
        builder.append(cpuSeverityLevel);
        builder.append(memoryWarningLevel);
        builder.append(memorySeverityLevel);
        return builder.toHashCode();
    }
}
