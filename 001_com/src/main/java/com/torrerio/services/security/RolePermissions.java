/*
 * Serializable holder of role-level permissions: a publish flag plus two MixedPermissions groups,
 * one for instance access and one for component management. The copy constructor rebuilds the
 * nested groups through MixedPermissions' own copy constructor. equals, hashCode and toString all
 * work from the same three fields, so equal objects hash alike.
 */
package com.torrerio.services.security;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 角色级别权限信息，这些权限和角色所在用户上的权限相与。
 */
public class RolePermissions implements Serializable {

    /** 序列化 ID */
    private static final long serialVersionUID = -2465225786522813164L;
    /** 权限：发布服务 */
    public boolean publishEnabled = false;
    /** 实例权限 */
    public MixedPermissions instanceAccessPermissions;
    /** 页面管理权限 */
    public MixedPermissions componentManagerPermissions;

    /**
     * 构造函数
     */
    public RolePermissions() {
    }

    /**
     * 拷贝构造函数
     *
     * @param rolePermissions 要拷贝的角色权限实体类对象
     */
    public RolePermissions(RolePermissions rolePermissions) {
        super();
        // A null source fails at once. Null nested groups in the source stay null in the copy.
        if (rolePermissions == null) {
            throw new IllegalArgumentException("rolePermissions null");
        }
        this.publishEnabled = rolePermissions.publishEnabled;
        if (rolePermissions.instanceAccessPermissions != null) {
            this.instanceAccessPermissions = new MixedPermissions(rolePermissions.instanceAccessPermissions);
        }
        if (rolePermissions.componentManagerPermissions != null) {
            this.componentManagerPermissions = new MixedPermissions(rolePermissions.componentManagerPermissions);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without reaching the cast.
        if (obj instanceof RolePermissions == false) {
            return false;
        }
        RolePermissions another = (RolePermissions)obj;
        return new EqualsBuilder().append(this.publishEnabled, another.publishEnabled)
                .append(this.instanceAccessPermissions, another.instanceAccessPermissions)
                .append(this.componentManagerPermissions, another.componentManagerPermissions)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd and non-zero, and these two are.
        return new HashCodeBuilder(1304210435, 1304210437)
                .append(this.publishEnabled)
                .append(this.instanceAccessPermissions)
                .append(this.componentManagerPermissions)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Reflection skips the static serialVersionUID, giving output such as
        // RolePermissions[publishEnabled=false,instanceAccessPermissions=<null>,componentManagerPermissions=<null>].
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
