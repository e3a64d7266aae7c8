/*
 * Builds common components from a component setting, its provider settings and an interface
 * setting, and disposes general providers that the given components no longer use.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import java.util.Collection;
import java.util.List;

/**
 * 通用组件容器
 *
 */
public interface GeneralComponentContainer {
	List<Object> getCommonsComponent(ComponentSetting setting, List<ProviderSetting> providerSettings, InterfaceSetting inteSetting);

    void disposeUnusedGeneralProviders(Collection<Object> components);
}
