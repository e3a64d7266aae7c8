/*
 * Holds monitoring settings: an on/off switch, a period and a timeout, both in milliseconds.
 */
package com.torrerio.services.cluster;

public class MonitorSetting {
    /**
     * 是否监控
     */
    public boolean enabled;
    /**
     * 监控周期(毫秒)
     */
    public long monitorPeriod;
    /**
     * 超时时间(毫秒)
     */
    public long timeout;

}
