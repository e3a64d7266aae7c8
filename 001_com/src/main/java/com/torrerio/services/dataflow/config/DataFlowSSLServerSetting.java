/*
 * Holds the key store path and password for serving over SSL, with a copy constructor and equality
 * over both values.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowSSLServerSetting implements Serializable{

    private static final long serialVersionUID = -3417947651533750475L;

    public String keyStorePath;

    public String keyStorePassword;

    public DataFlowSSLServerSetting() {
    }

    /**
     * Copies both strings as references; a null source throws IllegalArgumentException.
     */
    public DataFlowSSLServerSetting(DataFlowSSLServerSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }

        this.keyStorePath = setting.keyStorePath;
        this.keyStorePassword = setting.keyStorePassword;
    }

    @Override
    public int hashCode() {
        // The password takes part in hashing and equality, so two settings with the same path but
        // different passwords are unequal.
        return new HashCodeBuilder().append(this.keyStorePath).append(this.keyStorePassword).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataFlowSSLServerSetting)) {
            return false;
        }

        DataFlowSSLServerSetting other = (DataFlowSSLServerSetting) obj;
        return new EqualsBuilder().append(this.keyStorePath, other.keyStorePath)
                .append(this.keyStorePassword, other.keyStorePassword).isEquals();
    }
}
