package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The Spark cluster the server submits its jobs to: whether it is used, the master address, the
 * Spark installation, the YARN configuration directory, and whether the Spark bundled with the
 * server is used instead of the installation.
 */
public class SparkServerSetting {

    public boolean enabled;

    public boolean otherSparkEnabled;

    public String masterAddress;

    public String sparkHome;

    public String configDirOfYarn;

    public SparkServerSetting() {
    }

    public SparkServerSetting(SparkServerSetting setting) {
        this.enabled = setting.enabled;
        this.otherSparkEnabled = setting.otherSparkEnabled;
        this.masterAddress = setting.masterAddress;
        this.sparkHome = setting.sparkHome;
        this.configDirOfYarn = setting.configDirOfYarn;
    }

    /**
     * Spark not used.
     */
    public static SparkServerSetting defaultSetting() {
        return new SparkServerSetting();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SparkServerSetting)) {
            return false;
        }
        SparkServerSetting that = (SparkServerSetting) obj;
        return new EqualsBuilder().append(this.enabled, that.enabled).append(this.otherSparkEnabled, that.otherSparkEnabled)
                .append(this.masterAddress, that.masterAddress).append(this.sparkHome, that.sparkHome)
                .append(this.configDirOfYarn, that.configDirOfYarn).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.enabled).append(this.otherSparkEnabled).append(this.masterAddress)
                .append(this.sparkHome).append(this.configDirOfYarn).toHashCode();
    }
}
