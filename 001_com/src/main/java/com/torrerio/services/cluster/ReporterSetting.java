/*
 * Holds reporting settings: whether reporting is allowed, the target service address, and the
 * interval in milliseconds.
 */
package com.torrerio.services.cluster;

public class ReporterSetting {
    /**
     * 是否可以上报
     */
    public boolean enabled;

    /**
     * 上报服务地址
     */
    public String address;
    /**
     * 周期间隔，单位毫秒
     */
    public long interval;

}
