/*
 * Records one host entry: its plugin type, its base URI and the interface types it opens. equals
 * and hashCode are built from those three fields. With Object as the direct superclass, preEqual
 * is always true and equalTo decides.
 */
package com.torrerio.server.config;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Title: 服务的地址等信息</p>
 * <p>Description: 主要是记录了当前{@link HostType}的<code>uriBase</code>和负责开放的<code>interfaceTypes</code>
 *
 */
public class  HostInfo {

    /** 当前服务的插件类型  */
    public HostType hostType;
    /** 当前服务的地址信息 */
    public String uriBase;
    /** 当前服务开放的接口 */
    public List<String> interfaceTypes;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        return HostInfo.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        if (!(obj instanceof HostInfo)) {
            return false;
        }
        HostInfo target = (HostInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.hostType, target.hostType);
        builder.append(this.uriBase, target.uriBase);
        // interfaceTypes compares with List.equals, so order counts: ["a","b"] and ["b","a"] are
        // not equal.
        builder.append(this.interfaceTypes, target.interfaceTypes);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1306151157, 1306151159);
        builder.append(this.hostType);
        builder.append(this.uriBase);
        builder.append(this.interfaceTypes);
        return builder.toHashCode();
    }
}
