/*
 * Base for a named service configuration holding its list of provider connection settings; the
 * constructor copies the supplied array.
 */
package com.torrerio.services.components.commontypes;

/**
 * 服务配置 schema 集合基类。
 */
public abstract class CompConnInfo {
    /**
     * 服务配置名称。
     */
    public String name;

    /**
     * 一个服务配置中包含的服务列表。
     */
    public ProviderConnInfo[] providerConnectionInfos;

    /**
     * 默认构造函数。
     */
    public CompConnInfo() {

    }

    /**
     * 根据给定的服务配置名，和服务配置列表构造一个服务配置schema集合类实例。
     * 
     * @param name 服务配置名。
     * @param providerConnectionInfos 服务配置列表。
     */
    public CompConnInfo(String name, ProviderConnInfo[] providerConnectionInfos) {
        this.name = name;
        // A null list leaves the field null; otherwise a new array is filled so later changes to
        // the caller's array slots do not show here, though the elements themselves are shared.
        if (providerConnectionInfos != null) {
            this.providerConnectionInfos = new ProviderConnInfo[providerConnectionInfos.length];
            System
                    .arraycopy(providerConnectionInfos, 0, this.providerConnectionInfos, 0,
                            providerConnectionInfos.length);
        }
    }
}
