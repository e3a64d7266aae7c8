/*
 * Holds two HTTP connection pool limits, a total cap and a per-route default, as public int fields
 * that start at zero. The copy constructor, equals and hashCode all use exactly these two fields,
 * so objects that compare equal always hash alike.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * http连接池配置信息,包括 maxTotal 与 defaultMaxPerRoute
 */
public class HttpConnPoolInfo {
    public int maxTotal;
    public int defaultMaxPerRoute;

    public HttpConnPoolInfo() {
    }

    /**
     * A null source leaves both limits at zero instead of throwing.
     */
    public HttpConnPoolInfo(HttpConnPoolInfo info) {
        if (info != null) {
            this.maxTotal = info.maxTotal;
            this.defaultMaxPerRoute = info.defaultMaxPerRoute;
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(201504271, 201504277);
        builder.append(this.maxTotal)
                .append(this.defaultMaxPerRoute);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof HttpConnPoolInfo)) {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        HttpConnPoolInfo temp = (HttpConnPoolInfo) obj;
        builder.append(this.maxTotal, temp.maxTotal)
                .append(this.defaultMaxPerRoute, temp.defaultMaxPerRoute);
        return builder.isEquals();
    }
}
