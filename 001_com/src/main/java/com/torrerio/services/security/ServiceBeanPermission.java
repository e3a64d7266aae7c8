/*
 * Mutable record of one permission entry. It holds who the entry applies to (principal,
 * principaltype), what it covers (resource, resourcetype), a Shiro permission string and a numeric
 * permission value. Each builder method sets some of these fields and returns this, so calls
 * chain, as in new ServiceBeanPermission().role("r1").allowComponent("c1"). user, role and group
 * touch only the principal fields, while each resource method overwrites resourcetype,
 * shiroPermission and permission, so the last resource method called wins. A deny method puts
 * "denied:" in front of the same string its allow counterpart builds.
 */
package com.torrerio.services.security;

import com.torrerio.server.common.ChineseSpelling;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ServiceBeanPermission {
    /**
     * Principal kind code: user sets 1, role 2, group 3.
     */
    public int principaltype;
    public String principal;
    /**
     * Resource name; allowViewAllInterface and publish leave it unchanged.
     */
    public String resource;
    public String shiroPermission;
    /**
     * Value set by the resource methods: 9 for general allows, 8 for view, 1 for service access;
     * 18 for general denies, 16 for view denial, 0 for service access denial.
     */
    public int permission = 0;
    /**
     * Resource kind code: 1 provider, 2 provider set, 3 component, 4 component set, 5 interface, 7
     * service instance, 8 publish.
     */
    public int resourcetype = 0;

    /**
     * Two beans are equal only when all six fields match; the string fields compare by equals, so
     * two nulls match.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ServiceBeanPermission)) {
            return false;
        }
        ServiceBeanPermission servicePermBean = (ServiceBeanPermission) other;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.principaltype, servicePermBean.principaltype);
        equalsBuilder.append(this.principal, servicePermBean.principal);
        equalsBuilder.append(this.resource, servicePermBean.resource);
        equalsBuilder.append(this.shiroPermission, servicePermBean.shiroPermission);
        equalsBuilder.append(this.permission, servicePermBean.permission);
        equalsBuilder.append(this.resourcetype, servicePermBean.resourcetype);
        return equalsBuilder.isEquals();
    }

    /**
     * Built from the same six fields as equals, so equal beans get equal hashes.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.principaltype);
        hashCodeBuilder.append(this.principal);
        hashCodeBuilder.append(this.resource);
        hashCodeBuilder.append(this.shiroPermission);
        hashCodeBuilder.append(this.permission);
        hashCodeBuilder.append(this.resourcetype);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public String toString() {
        // Reflection output lists every field, e.g.
        // "ServiceBeanPermission[principaltype=2,principal=ROLE^r1,...]".
        ToStringStyle s = ToStringStyle.SHORT_PREFIX_STYLE;
        return ToStringBuilder.reflectionToString(this, s);
    }

    public ServiceBeanPermission user(String name) {
        principal = "USER^" + name;
        principaltype = 1;
        return this;
    }

    /**
     * Only shiroPermission and resourcetype change; resource and permission keep any earlier
     * values.
     */
    public ServiceBeanPermission publish() {
        shiroPermission = "publish";
        resourcetype = 8;
        return this;
    }

    /**
     * 构建拒绝指定组件对于用户的服务
     * 
     * @param component
     * @return
     */
    public ServiceBeanPermission denyComponent(String component) {
        resource = component;
        resourcetype = 3;
        // Example: component "c1" gives "denied:component:*:component^c1".
        String permString = "denied:"
                + String.format("component:*:%s", "component^" + component);
        this.shiroPermission = permString;
        this.permission = 18;
        return this;
    }

    /**
     * 构建允许指定组件对于用户的服务
     * 
     * @param component
     * @return
     */
    public ServiceBeanPermission allowComponent(String component) {
        resource = component;
        resourcetype = 3;
        // Example: component "c1" gives "component:*:component^c1".
        this.shiroPermission = String
                .format("component:*:%s", "component^" + component);
        this.permission = 9;
        return this;
    }

    /**
     * 授权查看接口
     * 
     * @param inter
     * @return
     */
    public ServiceBeanPermission allowViewInterface(String inter) {
        resource = inter;
        resourcetype = 5;
        this.shiroPermission = String.format("interface:view:%s",
                "interface^" + inter);
        this.permission = 8;
        return this;
    }

    /**
     * 授权查看所有接口
     */
    public ServiceBeanPermission allowViewAllInterface() {
        resourcetype = 5;
        // Uses the "*" wildcard in place of one interface, so the string becomes
        // "interface:view:*".
        this.shiroPermission = String.format("interface:view:%s", "*");
        this.permission = 8;
        return this;
    }

    public ServiceBeanPermission denyViewInterface(String inter) {
        resource = inter;
        resourcetype = 5;
        String permString = "denied:"
                + String.format("interface:view:%s", "interface^" + inter);
        this.shiroPermission = permString;
        this.permission = 16;
        return this;
    }

    /**
     * 设定拒绝用户访问某台服务SERVICES_ACCESS_INSTANCE权限
     * 
     * @param instanceName
     *            服务名称
     * @return
     */
    public ServiceBeanPermission denyAccessService(String instanceName) {
        // With a null or empty name, the resource set earlier on this bean is used in the
        // permission string instead.
        if (!StringUtils.isEmpty(instanceName)) {
            this.useServiceResource(instanceName);
        }
        String permString = "denied:"
                + String.format("services:access:%s",
                        "instance^" + ChineseSpelling.getInstance().getSpelling(this.resource));
        this.shiroPermission = permString;
        // Unlike the other deny methods, this one leaves the permission value at 0.
        this.permission = 0;
        return this;
    }

    public ServiceBeanPermission role(String name) {
        principal = "ROLE^" + name;
        principaltype = 2;
        return this;
    }

    /**
     * 设定请求服务权限使用的实例名称
     * 
     * @param resource
     *            服务名称
     * @return 不进行权限值赋值
     */
    private ServiceBeanPermission useServiceResource(String resource) {
        this.resource = resource;
        this.resourcetype = 7;
        return this;
    }

    /**
     * 设定允许用户访问某台服务SERVICES_ACCESS_INSTANCE权限
     * 
     * @param instanceName
     *            服务名称
     * @return 同时设定允许权限
     */
    public ServiceBeanPermission allowAccessService(String instanceName) {
        if (!StringUtils.isEmpty(instanceName)) {
            this.useServiceResource(instanceName);
        }
        this.shiroPermission = String.format("services:access:%s",
                "instance^" + ChineseSpelling.getInstance().getSpelling(this.resource));
        this.permission = 1;
        // resourcetype is set again, so it is 7 even when an empty name skipped
        // useServiceResource.
        this.resourcetype = 7;
        return this;
    }

    public ServiceBeanPermission group(String name) {
        principal = "GROUP^" + name;
        principaltype = 3;
        return this;
    }

    /**
     * Replaces the string a resource method built; any resource method called afterwards
     * overwrites it again.
     */
    public ServiceBeanPermission shiroPermission(String perm) {
        shiroPermission = perm;
        return this;
    }

    /**
     * 创建一条允许服务提供者的授权
     * 
     * @param provider
     * @return 对指定提供者服务进行权限赋值
     */
    public ServiceBeanPermission allowProvider(String provider) {
        this.resource = provider;
        this.resourcetype = 1;
        // Example: provider "p1" gives "provider:*:provider^p1".
        this.shiroPermission = String.format("provider:*:%s",
                "provider^" + provider);
        this.permission = 9;
        return this;
    }

    /**
     * 创建一条拒绝服务提供者的授权
     * 
     * @param provider
     *            服务提供者标识
     * @return 对指定提供者服务进行权限赋值
     */
    public ServiceBeanPermission denyProvider(String provider) {
        this.resource = provider;
        this.resourcetype = 1;
        String permString = "denied:"
                + String.format("provider:*:%s", "provider^" + provider);
        this.shiroPermission = permString;
        this.permission = 18;
        return this;
    }

    /**
     * 创建一条允许组件集的授权
     * 
     * @param componentSet
     * @return 对指定组件集服务进行权限赋值
     */
    public ServiceBeanPermission allowComponentSet(String componentSet) {
        this.resource = componentSet;
        this.resourcetype = 4;
        // Example: component set "s1" gives "componentset:*:componentset^s1".
        this.shiroPermission = String.format("componentset:*:%s",
                "componentset^" + componentSet);
        this.permission = 9;
        return this;
    }

    /**
     * 创建一条拒绝组件集的授权
     * 
     * @param componentSet
     * @return 对指定组件集服务进行权限赋值为拒绝
     */
    public ServiceBeanPermission denyComponentSet(String componentSet) {
        this.resource = componentSet;
        this.resourcetype = 4;
        String permString = "denied:"
                + String.format("componentset:*:%s", "componentset^" + componentSet);
        this.shiroPermission = permString;
        this.permission = 18;
        return this;
    }

    /**
     * 创建一条允许数据提供集的授权
     * 
     * @param providerSet
     * @return 对指定数据服务数据提供集服务提供权限赋值
     */
    public ServiceBeanPermission allowProviderSet(String providerSet) {
        this.resource = providerSet;
        this.resourcetype = 2;
        // Example: provider set "ps1" gives "providerset:*:providerset^ps1".
        this.shiroPermission = String.format("providerset:*:%s",
                "providerset^" + providerSet);
        this.permission = 9;
        return this;
    }

    /**
     * 创建一条拒绝数据提供集的授权
     * 
     * @param providerSet
     *            数据提供集名称
     * @return 对指定数据提供集的权限赋值
     */
    public ServiceBeanPermission denyProviderSet(String providerSet) {
        this.resource = providerSet;
        this.resourcetype = 2;
        String permString = "denied:"
                + String.format("providerset:*:%s", "providerset^" + providerSet);
        this.shiroPermission = permString;
        this.permission = 18;
        return this;
    }

    /**
     * 创建一条允许接口的授权
     * 
     * @param inter
     * @return 对指定接口赋予权限
     */
    public ServiceBeanPermission allowInterface(String inter) {
        this.resource = inter;
        this.resourcetype = 5;
        // Uses the "*" action, unlike allowViewInterface, which uses "view".
        this.shiroPermission = String.format("interface:*:%s",
                "interface^" + inter);
        this.permission = 9;
        return this;
    }

    /**
     * 创建一条拒绝接口的授权
     * 
     * @param inter
     *            接口名称
     * @return 对指定接口的权限赋值
     */
    public ServiceBeanPermission denyInterface(String inter) {
        this.resource = inter;
        this.resourcetype = 5;
        // Example: interface "i1" gives "denied:interface:*:interface^i1".
        String permString = "denied:"
                + String.format("interface:*:%s", "interface^" + inter);
        this.shiroPermission = permString;
        this.permission = 18;
        return this;
    }
}
