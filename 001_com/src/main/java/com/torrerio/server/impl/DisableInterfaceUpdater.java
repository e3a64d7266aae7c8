/*
 * Disables interfaces by merging the given names into the disabledInterfaceNames of a component
 * setting or setting set. Both methods change and return the object they receive. Unlike the
 * enable updater, this one leaves interfaceNames as it is.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

import java.util.Collection;

class DisableInterfaceUpdater implements ComponentUpdater {

	public DisableInterfaceUpdater(Collection<String> interfaceNames) {
		this.interfaceNames = interfaceNames;
	}

	@Override
	public ComponentSetting update(ComponentSetting oldSetting) {
		oldSetting.disabledInterfaceNames = ServerImplTool.addInterfaceNames(oldSetting.disabledInterfaceNames,
				interfaceNames);
		return oldSetting;
	}

	@Override
	public ComponentSettingSet update(ComponentSettingSet oldSet) {
		oldSet.disabledInterfaceNames = ServerImplTool.addInterfaceNames(oldSet.disabledInterfaceNames,
				interfaceNames);
		return oldSet;
	}

	private Collection<String> interfaceNames;
}
