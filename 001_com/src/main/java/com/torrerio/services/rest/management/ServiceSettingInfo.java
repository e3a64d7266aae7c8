/*
 * Describes a service by name, alias, type and comma-separated interface and provider names. A new
 * instance starts with isSet false and enable true.
 */
package com.torrerio.services.rest.management;

public class ServiceSettingInfo {
    public String name;
    
    public String alias;
    /**
     * 服务类型
     */
    public String type;
    public boolean isSet = false;
    public boolean enable = true;
    /**
     * 提供服务的接口名称，各个接口名称使用,分隔
     */
    public String innerNames;
    /**
     * 在服务接口中的名称，主要是用于页面上显示
     */
    public String interfaceNames;
    /**
     * 提供服务的提供者名称集合，各个提供者名称使用,分隔
     */
    public String providerNames;
}
