/*
 * Wraps a PerformanceStatistics instance and writes its enabled and started flags through
 * ConfigWriter after each state change. start, stop, enable and disable each apply their change
 * and then save under one shared lock. Calls made through this manager therefore cannot interleave
 * one change with another's save.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.impl.PerformanceStatistics;

public class PerformanceStatisticsManager {
    private PerformanceStatistics performanceStatistics;
    private ConfigWriter configWriter;
    /**
     * Guards each state change together with the save that follows it.
     * getPerformanceStatisticsSetting reads without it.
     */
    private Object lock =  new Object();

    public PerformanceStatisticsManager(PerformanceStatistics performanceStatistics, ConfigWriter configWriter) {
        this.performanceStatistics = performanceStatistics;
        this.configWriter = configWriter;
    }

    public void start() {
        synchronized (lock) {
            this.performanceStatistics.start();
            saveSetting();
        }
    }

    private void saveSetting() {
        // The flags are read back from the statistics object after the change, so the saved
        // setting reflects its actual state, not the requested one.
        PerformanceStatisticsSetting setting = getPerformanceStatisticsSetting();
        configWriter.updatePerformanceStatisticsSetting(setting);
    }

    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        PerformanceStatisticsSetting teStatisticsSetting = new PerformanceStatisticsSetting();
        teStatisticsSetting.enabled = performanceStatistics.enabled();
        teStatisticsSetting.started = performanceStatistics.started();
        return teStatisticsSetting;
    }

    public void stop() {
        synchronized (lock) {
            this.performanceStatistics.stop();
            saveSetting();
        }
    }

    public void disable() {
        synchronized (lock) {
            this.performanceStatistics.disable();
            saveSetting();
        }
    }

    public void enable() {
        synchronized (lock) {
            this.performanceStatistics.enable();
            saveSetting();
        }
    }



}
