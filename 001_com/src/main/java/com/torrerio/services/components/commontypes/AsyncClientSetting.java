/*
 * Carries the tuning values for an asynchronous client: the I/O reactor's select interval, thread
 * count and keep-alive flag, the connection pool limits, and the connect and socket timeouts.
 * Instances are plain mutable holders. The copy constructor and copy() duplicate all seven fields,
 * equals and hashCode cover the same seven, and createDefault returns a filled-in instance.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AsyncClientSetting implements Serializable {
    private static final long serialVersionUID = -2479502610886993635L;
    // IO Reactor 选择间隔时间
    public long ioReactorSelectInterval;
    // IO Reactor 工作线程数
    public int ioReactorIoThreadCount;
    // IO Reactor 是否保持连接
    public boolean ioReactorSoKeepAlive;
    // Client 最大连接数
    public int clientMaxConnTotal;
    // Client 单个路由连接数
    public int clientMaxConnPerRoute;
    // 连接服务器超时
    public int connectTimeout;
    // socket 通信超时
    public int soTimeout;

    public AsyncClientSetting() {
    }

    public AsyncClientSetting(AsyncClientSetting source) {
        // A null source is rejected with IllegalArgumentException before any field is read.
        if (source == null) {
            throw new IllegalArgumentException("setting cannot be null!");
        }
        ioReactorSelectInterval = source.ioReactorSelectInterval;
        ioReactorIoThreadCount = source.ioReactorIoThreadCount;
        ioReactorSoKeepAlive = source.ioReactorSoKeepAlive;
        clientMaxConnTotal = source.clientMaxConnTotal;
        clientMaxConnPerRoute = source.clientMaxConnPerRoute;
        connectTimeout = source.connectTimeout;
        soTimeout = source.soTimeout;
    }

    @Override
    public boolean equals(Object obj) {
        // The check is instanceof, so a subclass instance with the same seven values also counts
        // as equal.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AsyncClientSetting)) {
            return false;
        }
        AsyncClientSetting setting = (AsyncClientSetting) obj;
        return new EqualsBuilder().append(ioReactorSelectInterval, setting.ioReactorSelectInterval)
            .append(ioReactorIoThreadCount, setting.ioReactorIoThreadCount)
            .append(ioReactorSoKeepAlive, setting.ioReactorSoKeepAlive)
            .append(clientMaxConnTotal, setting.clientMaxConnTotal)
            .append(clientMaxConnPerRoute, setting.clientMaxConnPerRoute)
            .append(connectTimeout, setting.connectTimeout).append(soTimeout, setting.soTimeout).isEquals();
    }

    @Override
    public int hashCode() {
        // This uses the same seven fields as equals, so equal settings get the same hash.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(ioReactorSelectInterval);
        builder.append(ioReactorIoThreadCount);
        builder.append(ioReactorSoKeepAlive);
        builder.append(clientMaxConnTotal);
        builder.append(clientMaxConnPerRoute);
        builder.append(connectTimeout);
        builder.append(soTimeout);
        return builder.toHashCode();
    }

    /**
     * The result is a new instance, so changing it leaves this one untouched.
     */
    public AsyncClientSetting copy() {
        return new AsyncClientSetting(this);
    }

    /**
     * 创建 AsyncClientSetting 默认对象
     *
     * @return 一个 AsyncClientSetting 默认对象。
     */
    public static AsyncClientSetting createDefault() {
        // A total of 2000 connections at 100 per route lets up to 20 routes run at their per-route
        // limit at the same time.
        AsyncClientSetting defaultSetting = new AsyncClientSetting();
        defaultSetting.clientMaxConnPerRoute = 100;
        defaultSetting.clientMaxConnTotal = 2000;
        defaultSetting.ioReactorIoThreadCount = 30;
        defaultSetting.ioReactorSelectInterval = 200L;
        defaultSetting.ioReactorSoKeepAlive = true;
        defaultSetting.connectTimeout = 120000;
        defaultSetting.soTimeout = 120000;
        return defaultSetting;
    }
}
