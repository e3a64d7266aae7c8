package com.torrerio.server.api;

import com.torrerio.server.config.ProviderSetting;

/**
 * 
 * ProviderFactory 是 iServer 用来创建实现 Provider 宿主对象的 Java Bean 的实例，该接口仅在配置提供者（ProviderSetting）定义的时候使用。
 * 
 */
public interface ProviderFactory {
    
    /**
     * This mirrors ComponentFactory: the arguments are passed to the provider bean it creates.
     */
    Object create(ProviderSetting setting, Object[] arguments);
}
