/*
 * Holds alarm settings for node servers: an on/off flag, a tolerance counted in missed
 * registration intervals, and a log level kept as a string. The copy constructor duplicates the
 * three fields. equals and hashCode compare the same three fields, so a copy equals its source.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class NodeServerAlarmConfig implements Serializable {

    private static final long serialVersionUID = -4841481855247077808L;

    public boolean enabled = false;
    /**
     * With the default of 2, two whole intervals must pass without a registration; no range check
     * is applied, so zero or negative values are stored as given.
     */
    public int offlineCheckTimes = 2;  //服务连续多长时间未接受到注册后发送报警。单位：注册间隔时间
    public String logLevel = "ERROR";


    public NodeServerAlarmConfig() {
    }

    public NodeServerAlarmConfig(NodeServerAlarmConfig config) {
        // A null source is tolerated: the new object keeps the defaults false, 2 and "ERROR"
        // instead of throwing.
        if (config == null) {
            return; // 啥也不做
        }
        this.enabled = config.enabled;
        this.offlineCheckTimes = config.offlineCheckTimes;
        this.logLevel = config.logLevel;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof NodeServerAlarmConfig) {
            NodeServerAlarmConfig that = (NodeServerAlarmConfig) other;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.enabled, that.enabled);
            equalsBuilder.append(this.offlineCheckTimes, that.offlineCheckTimes);
            equalsBuilder.append(this.logLevel, that.logLevel);
            return equalsBuilder.isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder accepts only odd, non-zero seeds, and both of these are odd.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1421, 1423);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.offlineCheckTimes);
        hashCodeBuilder.append(this.logLevel);
        return hashCodeBuilder.toHashCode();
    }
}
