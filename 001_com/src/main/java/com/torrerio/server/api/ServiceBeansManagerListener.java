/*
 * A callback for Provider and Component creation. A created method receives the setting and the
 * built object, and a failed method receives only the setting.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;

/**
 * Provider/Component对象构建结果的监听
 */
public interface ServiceBeansManagerListener {

    public void providerCreated(ProviderSetting setting, Object provider);

    /**
     * No object or exception is passed on failure, only the setting that failed.
     */
    public void createProviderFailed(ProviderSetting setting);
    
    public void componentCreated(ComponentSetting setting, Object component);

    public void createComponentFailed(ComponentSetting setting);
}
