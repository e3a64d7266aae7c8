/*
 * Enables interfaces in a component setting or setting set. It adds the given names to
 * interfaceNames and removes them from disabledInterfaceNames. Both methods change the passed
 * object and return it.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

import java.util.Collection;

class EnableInterfaceComponentUpdater implements ComponentUpdater {

    public EnableInterfaceComponentUpdater(Collection<String> interfaceNames) {
        this.interfaceNames = interfaceNames;
    }

    @Override
    public ComponentSetting update(ComponentSetting oldSetting) {
        // Editing both lists in one call moves a name from disabled to enabled. The helpers'
        // return values replace the fields.
        oldSetting.interfaceNames = ServerImplTool.addInterfaceNames(
                oldSetting.interfaceNames, interfaceNames);
        oldSetting.disabledInterfaceNames = ServerImplTool
                .removeInterfaceNames(oldSetting.disabledInterfaceNames,
                        interfaceNames);

        return oldSetting;
    }

    @Override
    public ComponentSettingSet update(ComponentSettingSet oldSet) {
        oldSet.interfaceNames = ServerImplTool.addInterfaceNames(
                oldSet.interfaceNames, interfaceNames);
        oldSet.disabledInterfaceNames = ServerImplTool
                .removeInterfaceNames(oldSet.disabledInterfaceNames,
                        interfaceNames);

        return oldSet;
    }

    private Collection<String> interfaceNames;
}
