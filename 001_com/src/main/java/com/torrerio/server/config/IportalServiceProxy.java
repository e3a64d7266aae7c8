/*
 * Settings for a general service proxy: an enable flag, a port, connection-pool limits and an
 * optional root URL, null by default. Copying, equality and hashing cover all four fields; the
 * pool limits are compared through HttpConnPoolInfo's own equals, which checks its two numbers.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalServiceProxy {
    public boolean enable;
    public int port;
    public HttpConnPoolInfo httpConnPoolInfo;

    public String proxyServerRootUrl = null;

    public IportalServiceProxy() {
    }

    /**
     * httpConnPoolInfo is copied, so changing its limits through the copy leaves the source as it
     * was; a null pool info stays null.
     */
    public IportalServiceProxy(IportalServiceProxy other) {
        // A null source leaves enable false, port 0 and both object fields null.
        if (other != null) {
            this.enable = other.enable;
            this.port = other.port;
            this.httpConnPoolInfo = other.httpConnPoolInfo == null ? null
                    : new HttpConnPoolInfo(other.httpConnPoolInfo);
            this.proxyServerRootUrl = other.proxyServerRootUrl;
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2015033101, 2015033103);
        // Every field used by equals is hashed here, so equal proxies get equal hash codes; the
        // nested pool info contributes through HttpConnPoolInfo.hashCode.
        builder.append(this.enable)
                .append(this.port)
                .append(this.httpConnPoolInfo)
                .append(this.proxyServerRootUrl);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalServiceProxy)) {
            return false;
        }
        IportalServiceProxy temp = (IportalServiceProxy) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.enable, temp.enable)
                .append(this.port, temp.port)
                .append(this.httpConnPoolInfo, temp.httpConnPoolInfo)
                .append(this.proxyServerRootUrl, temp.proxyServerRootUrl);
        return builder.isEquals();
    }
}
