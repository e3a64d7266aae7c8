/*
 * Helper over the current server from ServerContainer that finds map components, optionally
 * filtered by a map name, and reads or updates component settings from the server configuration.
 */
package com.torrerio.services.geocdn.rest.resources;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ServerUtil {

	/**
	 * @Comments：获取Map组件的名称集合
	 **/
	public List<String> getMapComponents(String mapName) {
		List<String> mapComponentNames = new ArrayList<String>();
		// The raw casts let the entry set be walked whatever generic type getAllComponents
		// declares; keys are cast to String when added.
		for (Map.Entry entry : (Set<Map.Entry>) (Set) getServer().getAllComponents().entrySet()) {
            if (entry.getValue() instanceof com.torrerio.services.components.Map) {
            	List<String> mapNames = ((com.torrerio.services.components.Map)entry.getValue()).getMapNames();
            	// A blank name matches every Map component; otherwise a component with a null name
            	// list never matches. For example mapName "china" keeps only components whose
            	// getMapNames contains "china".
            	if (StringUtils.isBlank(mapName) || mapNames != null && mapNames.contains(mapName)) {
            		mapComponentNames.add((String) entry.getKey());
            	}
            }
        }
		return mapComponentNames;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getComponentConfig(String componentName) {
		ComponentSetting componentSetting = getServer().getConfig().getComponentSetting(componentName);
		if (componentSetting == null) {
			return null;
		}
		return (T)componentSetting.config;
	}
	
	public ComponentSetting getComponentSetting(String componentName) {
		Server server = getServer();
		// Returns null when no current server is registered, in addition to null for an unknown
		// component.
		if (server == null) {
			return null;
		}
		return server.getConfig().getComponentSetting(componentName);
	}
	

	private Server getServer() {
		return ServerContainer.getCurrent();
	}
	
	public void updateComponentConfig(String component,ComponentSetting setting) {
		getServer().getConfig().getWriter().updateComponentSetting(component, setting);
	}
}
