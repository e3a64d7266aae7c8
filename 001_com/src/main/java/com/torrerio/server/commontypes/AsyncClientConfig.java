/*
 * Holds settings for asynchronous HTTP requests: connect timeout in milliseconds, overall and
 * per-route request limits, and the master and lower-node addresses. The copy constructor and
 * equals/hashCode all cover the same five fields, so a copy compares equal to its source and
 * hashes the same.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 异步请求http相关配置
 */
public class AsyncClientConfig {
    /**
     * 连接超时时间,单位：毫秒。默认1000毫秒
     */
    public int connectTimeOut = 1000;

    /**
     * 最大连接数，默认1000
     */
    public int maxRequestCount = 1000;

    /**
     * 单个路由最大连接数,默认1000
     */
    public int maxRequestCountPerRoute = 1000;

    /**
     * 集群主节点的地址
     */
    public String masterAddress;

    /**
     * 下级节点的地址
     */
    public String baseUri;

    public AsyncClientConfig() {
    }

    /**
     * Copies every field; addresses are shared String references, and a null source throws
     * IllegalArgumentException instead of a NullPointerException.
     */
    public AsyncClientConfig(AsyncClientConfig other) {
        if (other == null) {
            throw new IllegalArgumentException("config cannot be null.");
        }
        this.connectTimeOut = other.connectTimeOut;
        this.maxRequestCount = other.maxRequestCount;
        this.maxRequestCountPerRoute = other.maxRequestCountPerRoute;
        this.masterAddress = other.masterAddress;
        this.baseUri = other.baseUri;
    }

    @Override
    public boolean equals(Object o) {
        // Rejects null and other types before the field comparison, so the cast below cannot fail.
        if (o == null || !(o instanceof AsyncClientConfig)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        AsyncClientConfig item = (AsyncClientConfig) o;
        return new EqualsBuilder().append(this.connectTimeOut, item.connectTimeOut)
                .append(this.maxRequestCount, item.maxRequestCount)
                .append(this.maxRequestCountPerRoute, item.maxRequestCountPerRoute)
                .append(this.masterAddress, item.masterAddress)
                .append(this.baseUri, item.baseUri)
                .build();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal configs give equal hash codes and can serve as
        // map keys.
        return new HashCodeBuilder().append(this.connectTimeOut)
                .append(this.maxRequestCount)
                .append(this.maxRequestCountPerRoute)
                .append(this.masterAddress)
                .append(this.baseUri).toHashCode();
    }
}
