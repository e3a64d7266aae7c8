/*
 * Describes one proxy node: its id, report address, address, aliases, the services it proxies,
 * protocol, home and an offline flag. The constructor sets protocol to "http". equals and hashCode
 * both cover all eight fields and compare the proxyServiceInfos array element by element.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ProxyNodeInfo implements Serializable {
    private static final long serialVersionUID = 9110907702670766091L;

    public String proxyNodeID;

    /**
     * 上报信息的地址
     */
    public String reportAddress;

    public String address;

    /**
     * 节点别名
     */
    public String aliases;

    /**
     * Each element is matched through ProxyServiceInfo.equals, which looks only at servicesURL.
     * Two nodes whose arrays list the same URLs in the same order are therefore equal.
     */
    public ProxyServiceInfo[] proxyServiceInfos;
    /**
     * proxy server 的访问协议
     */
    public String protocol;
    public String home;
    /**
     * Part of equality, so the same node compares unequal to itself once its offline flag changes.
     */
    public boolean isOffLine;


    public ProxyNodeInfo() {
        // Only protocol gets a default; every other field starts as null or false.
        this.protocol = "http";
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ProxyNodeInfo) {
            ProxyNodeInfo that = (ProxyNodeInfo) other;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.proxyNodeID, that.proxyNodeID);
            equalsBuilder.append(this.reportAddress, that.reportAddress);
            equalsBuilder.append(this.address, that.address);
            equalsBuilder.append(this.proxyServiceInfos, that.proxyServiceInfos);
            equalsBuilder.append(this.isOffLine, that.isOffLine);
            equalsBuilder.append(this.aliases, that.aliases);
            equalsBuilder.append(this.home, that.home);
            equalsBuilder.append(this.protocol, that.protocol);
            return equalsBuilder.isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(111, 113);
        hashCodeBuilder.append(this.proxyNodeID);
        hashCodeBuilder.append(this.reportAddress);
        hashCodeBuilder.append(this.address);
        hashCodeBuilder.append(this.proxyServiceInfos);
        hashCodeBuilder.append(this.isOffLine);
        hashCodeBuilder.append(this.aliases);
        hashCodeBuilder.append(this.home);
        hashCodeBuilder.append(this.protocol);
        return hashCodeBuilder.toHashCode();
    }

}
