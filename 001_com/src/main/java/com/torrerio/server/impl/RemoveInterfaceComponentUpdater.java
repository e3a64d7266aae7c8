/*
 * Removes a fixed set of interface names from a component setting or a component set setting, in
 * both the enabled and the disabled name lists. Each update changes the given object in place and
 * returns that same object, with each list replaced by what ServerImplTool.removeInterfaceNames
 * returns.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

import java.util.Collection;

class RemoveInterfaceComponentUpdater implements ComponentUpdater {
    /**
     * The names to remove; the collection is held by reference, not copied.
     */
    private Collection<String> interfaceNames;

    public RemoveInterfaceComponentUpdater(Collection<String> interfaceNames) {
        this.interfaceNames = interfaceNames;
    }

    @Override
    public ComponentSetting update(ComponentSetting setting) {
        setting.interfaceNames = ServerImplTool.removeInterfaceNames(
        		setting.interfaceNames, this.interfaceNames);
        setting.disabledInterfaceNames = ServerImplTool.removeInterfaceNames(
        		setting.disabledInterfaceNames, this.interfaceNames);
        return setting;
    }

    @Override
    public ComponentSettingSet update(ComponentSettingSet componentSettingSet) {
    	componentSettingSet.interfaceNames = ServerImplTool
                .removeInterfaceNames(componentSettingSet.interfaceNames,
                        this.interfaceNames);
    	componentSettingSet.disabledInterfaceNames = ServerImplTool
                .removeInterfaceNames(
                		componentSettingSet.disabledInterfaceNames,
                        this.interfaceNames);
        return componentSettingSet;
    }

}
