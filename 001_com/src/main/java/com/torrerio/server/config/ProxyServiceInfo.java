/*
 * Holds the URL of one service behind a proxy node. Equality and hashing use only that URL, which
 * is how ProxyNodeInfo compares its service arrays.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ProxyServiceInfo implements Serializable {
    private static final long serialVersionUID = 9110907702670766091L;

    public String servicesURL;

    public ProxyServiceInfo() {
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test is false for null, which yields false here.
        if (other instanceof ProxyServiceInfo) {
            ProxyServiceInfo that = (ProxyServiceInfo) other;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.servicesURL, that.servicesURL);
            return equalsBuilder.isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd, non-zero seeds; these are the same seeds ProxyNodeInfo
        // uses.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(111, 113);
        hashCodeBuilder.append(this.servicesURL);
        return hashCodeBuilder.toHashCode();
    }
}
