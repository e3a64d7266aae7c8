/*
 * Describes one service instance: its id and name, the component set, component and interface it
 * binds, their types, an enabled flag, a runtime status and access-permission settings. The copy
 * constructor duplicates the AuthorizeSetting and shares the immutable strings. equals and
 * hashCode cover the same ten instance fields, so a copy compares equal to its source whenever
 * AuthorizeSetting's copy compares equal to the original.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class InstanceInfo implements Serializable {

    private static final long serialVersionUID = -8512631175775254164L;

    /**
     * Shared message source, used to build the error text when the copy constructor is given null.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public String id;

    public String name; // 实例名

    public String componentSetName;

    /**
     * 组件名
     */
    public String componentName;

    /**
     * 接口名
     */
    public String interfaceName;

    public boolean enabled;

    /**
     * 实例状态
     */
    public volatile String status;

    /**
     * 服务访问权限设置
     */
    public AuthorizeSetting authorizeSetting;

    /**
     * 服务类型
     */
    public String interfaceType;

    /**
     * 组件类型
     */
    public String componentType;

    public InstanceInfo() {
    }

    public InstanceInfo(InstanceInfo instanceInfo) {
        // Unlike the other setting classes here, which keep their defaults on a null source, this
        // copy rejects null with IllegalArgumentException whose text comes from the
        // constructor.argument.null message, formatted with the class name.
        if (instanceInfo == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    InstanceInfo.class.getName()));
        }
        this.id = instanceInfo.id;
        this.name = instanceInfo.name;
        this.componentSetName = instanceInfo.componentSetName;
        this.componentName = instanceInfo.componentName;
        this.interfaceName = instanceInfo.interfaceName;
        this.interfaceType = instanceInfo.interfaceType;
        this.componentType = instanceInfo.componentType;
        this.enabled = instanceInfo.enabled;
        this.status = instanceInfo.status;
        // AuthorizeSetting is duplicated through its copy constructor, so the copy does not share
        // that object with the source; null stays null.
        this.authorizeSetting = instanceInfo.authorizeSetting == null ? null
                : new AuthorizeSetting(instanceInfo.authorizeSetting);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Exact class comparison, not instanceof, so a subclass instance is never equal to a plain
        // InstanceInfo.
        if (obj.getClass() != getClass()) {
            return false;
        }
        InstanceInfo rhs = (InstanceInfo) obj;
        return new EqualsBuilder().append(this.id, rhs.id)
                .append(this.name, rhs.name)
                .append(this.componentSetName, rhs.componentSetName)
                .append(this.componentName, rhs.componentName)
                .append(this.interfaceName, rhs.interfaceName)
                .append(this.enabled, rhs.enabled)
                .append(this.status, rhs.status)
                .append(this.interfaceType, rhs.interfaceType)
                .append(this.componentType, rhs.componentType)
                .append(this.authorizeSetting,rhs.authorizeSetting)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(125635, 125637);
        // Both static values add the same amount to every instance's hash within a run, so only
        // the ten instance fields distinguish objects.
        builder.append(InstanceInfo.serialVersionUID);
        builder.append(InstanceInfo.resource);
        builder.append(this.id);
        builder.append(this.name);
        builder.append(this.componentSetName);
        builder.append(this.componentName);
        builder.append(this.interfaceName);
        builder.append(this.enabled);
        builder.append(this.status);
        builder.append(this.authorizeSetting);
        builder.append(this.interfaceType);
        builder.append(this.componentType);
        return builder.toHashCode();
    }

}
