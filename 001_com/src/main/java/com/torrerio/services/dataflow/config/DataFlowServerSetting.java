/*
 * Holds the server's port, an SSL flag and the SSL key store settings, with a copy constructor and
 * equality.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowServerSetting implements Serializable{
    private static final long serialVersionUID = -5903017805972103316L;
    /**
     * 服务默认端口, 8800
     */
    public static final int DEFAULT_PORT = 8800;
    public int port = DEFAULT_PORT;
    public boolean isSSL = false;
    public DataFlowSSLServerSetting dataFlowSSLServerSetting;

    public DataFlowServerSetting() {
    }

    public DataFlowServerSetting(DataFlowServerSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }

        this.port = setting.port;
        this.isSSL = setting.isSSL;
        // The SSL block is copied only when isSSL is true. A source with isSSL false but SSL
        // settings present yields a copy with null SSL settings, and that copy is not equal to its
        // source.
        if (setting.isSSL && setting.dataFlowSSLServerSetting != null) {
            this.dataFlowSSLServerSetting = new DataFlowSSLServerSetting(setting.dataFlowSSLServerSetting);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the port, a subset of what equals compares, so equal settings still hash
        // alike. For example, two settings on port 8800, one with SSL and one without, share a
        // hash but are not equal.
        return new HashCodeBuilder().append(this.port).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataFlowServerSetting)) {
            return false;
        }

        DataFlowServerSetting other = (DataFlowServerSetting) obj;
        return new EqualsBuilder().append(this.port, other.port).append(this.isSSL, other.isSSL)
                .append(this.dataFlowSSLServerSetting, other.dataFlowSSLServerSetting).isEquals();
    }
}
