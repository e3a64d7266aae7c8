package com.torrerio.services.rest.management;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

/**
 * isSPSet tells whether spsetSetting or spSetting is used.
 */
public class SPAndSPSetSetting {
	public ProviderSettingSet spsetSetting;
	public ProviderSetting spSetting;
	public boolean isSPSet;
}
