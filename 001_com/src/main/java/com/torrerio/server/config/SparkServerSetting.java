package com.torrerio.server.config;

import com.torrerio.services.cluster.ClusterManagerType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The Spark cluster the server submits its jobs to: whether it is used, the master address, the
 * Spark installation, the YARN configuration and staging directories, the cluster manager, the
 * Kerberos login (principal, keytab, krb5.conf) when the cluster requires authentication, and
 * whether the Spark bundled with the server is used instead of the installation.
 */
public class SparkServerSetting {

    public boolean enabled;

    public boolean otherSparkEnabled;

    public String masterAddress;

    public String sparkHome;

    public String configDirOfYarn;

    public String stagingDirOfYarn;

    public ClusterManagerType clusterManagerType;

    public String userPrincipal;

    public String userKeytabPath;

    public String krb5ConfPath;

    /**
     * When true, the cluster login uses userPrincipal, userKeytabPath and krb5ConfPath.
     */
    public boolean authentication;

    public SparkServerSetting() {
    }

    /**
     * A field-by-field copy. This constructor, equals and hashCode must list the same fields, or
     * copies and comparisons disagree.
     */
    public SparkServerSetting(SparkServerSetting setting) {
        this.enabled = setting.enabled;
        this.otherSparkEnabled = setting.otherSparkEnabled;
        this.masterAddress = setting.masterAddress;
        this.sparkHome = setting.sparkHome;
        this.configDirOfYarn = setting.configDirOfYarn;
        this.stagingDirOfYarn = setting.stagingDirOfYarn;
        this.clusterManagerType = setting.clusterManagerType;
        this.userPrincipal = setting.userPrincipal;
        this.userKeytabPath = setting.userKeytabPath;
        this.krb5ConfPath = setting.krb5ConfPath;
        this.authentication = setting.authentication;
    }

    /**
     * Spark not used.
     */
    public static SparkServerSetting defaultSetting() {
        // enabled and authentication are false, and every string and clusterManagerType is null.
        return new SparkServerSetting();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. A subclass instance may equal a plain SparkServerSetting.
        if (!(obj instanceof SparkServerSetting)) {
            return false;
        }
        SparkServerSetting that = (SparkServerSetting) obj;
        return new EqualsBuilder().append(this.enabled, that.enabled).append(this.otherSparkEnabled, that.otherSparkEnabled)
                .append(this.masterAddress, that.masterAddress).append(this.sparkHome, that.sparkHome)
                .append(this.configDirOfYarn, that.configDirOfYarn).append(this.stagingDirOfYarn, that.stagingDirOfYarn)
                .append(this.clusterManagerType, that.clusterManagerType).append(this.userPrincipal, that.userPrincipal)
                .append(this.userKeytabPath, that.userKeytabPath).append(this.krb5ConfPath, that.krb5ConfPath)
                .append(this.authentication, that.authentication).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the default seeds 17 and 37. The fields match equals, so equal settings give equal
        // hashes.
        return new HashCodeBuilder().append(this.enabled).append(this.otherSparkEnabled).append(this.masterAddress)
                .append(this.sparkHome).append(this.configDirOfYarn).append(this.stagingDirOfYarn).append(this.clusterManagerType)
                .append(this.userPrincipal).append(this.userKeytabPath).append(this.krb5ConfPath).append(this.authentication)
                .toHashCode();
    }
}
