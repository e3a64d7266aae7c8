/*
 * Holds the name of a Realspace provider, and can copy that name from another setting through a
 * constructor that rejects null. The error text for that rejection comes from a message bundle
 * shared by all instances.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.util.ResourceManager;

/**
 * 三维服务容器配置基类，相当于数据库连接字符串。
 */
public class RealspaceProviderSetting {


    /**
     * Static, so one bundle serves every instance; message keys are looked up under
     * "resource/realspace_spi".
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource/realspace_spi");
    /**
     * Null until setName is called or a copy is made.
     */
    private String name;

    /**
     * 获取三维服务组件名称。
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置三维服务容器名称。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 创建一个RealspaceProviderSetting实例。
     */
    public RealspaceProviderSetting() {

    }

    /**
     * 利用具有初始默认值的参数创建一个新实例 RealspaceProviderSetting。
     *
     * @param setting 默认参数值。
     * @exception IllegalArgumentException
     */
    public RealspaceProviderSetting(RealspaceProviderSetting setting) {
        // Checked before setting.name is read, so a null argument gives an
        // IllegalArgumentException with a localized message rather than a NullPointerException.
        if (setting == null) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage("RealspaceProviderSetting.create.param.null"));
        }
        // Only the name is copied; later changes to either object do not affect the other.
        this.name = setting.name;
    }

}
