/*
 * Collects lists of server instances and of provider, component and interface settings. It also
 * holds filtered lists of the four setting kinds, alongside a filter type and value.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import java.util.List;

public class ServerChartInfo {
    public List<InstanceInfo> instanceInfos;
    public List<ProviderSetting> providerSettings;
    public List<ProviderSettingSet> providerSetSettings;
    public List<ComponentSetting> componentSettings;
    public List<ComponentSettingSet> componentSetSettings;
    public List<InterfaceSetting> interfaceSettings;

	/**
	 * Both filter fields default to "all". instanceInfos has no filtered counterpart.
	 */
	public String filterType = "all";
	public String filterValue = "all";
	public List<ProviderSetting> filterProviderSettings;
	public List<ProviderSettingSet> filterProviderSetSettings;
	public List<ComponentSetting> filterComponentSettings;
	public List<ComponentSettingSet> filterComponentSetSettings;
	public List<InterfaceSetting> filterInterfaceSettings;
}
