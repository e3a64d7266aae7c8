/*
 * Creates a ServletInterface from a built component together with its interface, component and
 * provider settings.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import java.util.List;

/**
 * 
 * InterfaceFactory 是 iServer 用来创建实现 Interface 宿主对象的 Java Bean 的实例，该接口仅在配置服务（ServiceSetting）定义的时候使用。
 * 
 */
public interface InterfaceFactory {

    /**
     * The component arrives as a plain Object, so the implementation has to check its type itself.
     */
    public ServletInterface create(Object component, InterfaceSetting iSetting, ComponentSetting cSetting, List<ProviderSetting> providerSettings);
}
