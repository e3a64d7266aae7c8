/*
 * Two flags for performance statistics: enabled starts true and started starts false.
 */
package com.torrerio.server.config;

public class PerformanceStatisticsSetting {
    public boolean enabled = true;
    public boolean started = false;

}
