/*
 * Stores whether HTTP archive logging is on, its service name and the URLs it watches. equals and
 * hashCode are built from these three fields. Since the class extends Object directly, preEqual is
 * always true and equality rests on equalTo.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Title: 日志配置
 * <p>Description: har日志对象</p>
 *
 */
public class HarLogConfig implements Serializable {

    private static final long serialVersionUID = -6061249927268217080L;
    /**
     * 是否启用日志服务
     */
    public boolean enabled = false;
    /**
     * 服务名称，当启用集群时，该名称作为唯一标识
     */
    public String name = "iServerHTTPArchive";
    /**
     * 需要sniffer的URL
     */
    public String[] monitorURLs;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        return HarLogConfig.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        if (!(obj instanceof HarLogConfig)) {
            return false;
        }
        HarLogConfig target = (HarLogConfig) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.enabled, target.enabled);
        builder.append(this.name, target.name);
        // EqualsBuilder compares arrays element by element, so two distinct arrays holding the
        // same URLs in the same order are equal. Null on both sides also counts as equal.
        builder.append(this.monitorURLs, target.monitorURLs);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1304091431, 1304091433);
        builder.append(this.enabled);
        builder.append(this.name);
        // HashCodeBuilder also walks the array elements, which matches how equals treats the
        // array.
        builder.append(this.monitorURLs);
        return builder.toHashCode();
    }

}
