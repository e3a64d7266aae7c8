/*
 * Pairs a MapConfig with the name and provider connection list kept by CompConnInfo; the no-arg
 * constructor leaves all of them unset.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.MapConfig;

public class MapCompConnInfo extends CompConnInfo{
	public MapConfig config;
	public MapCompConnInfo() {
	}
	public MapCompConnInfo(String name, MapConfig config, ProviderConnInfo[] providerConnInfos) {
		super(name, providerConnInfos);
		this.config = config;
	}
}
