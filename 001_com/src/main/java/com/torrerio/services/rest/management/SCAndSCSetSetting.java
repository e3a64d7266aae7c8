/*
 * Pairs a component setting set and a single component setting with an isScSet flag.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

public class SCAndSCSetSetting {
	public ComponentSettingSet scSetSetting;
	public ComponentSetting scSetting;
	public boolean isScSet;
}
