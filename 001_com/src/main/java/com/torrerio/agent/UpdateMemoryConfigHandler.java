/*
 * Applies configuration changes that arrive through the ConfigReceiver.ConfigHandler callbacks to
 * a MemoryConfig, one call for each add, update or remove of an interface, component, provider
 * setting set or provider setting. Every method passes its arguments on unchanged except
 * updateComponentSetting, which first fills null name lists with empty strings. Nothing is kept
 * here beyond the MemoryConfig, so changes reach it in the order the callbacks arrive.
 */
package com.torrerio.agent;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.impl.control.MemoryConfig;

public class UpdateMemoryConfigHandler implements ConfigReceiver.ConfigHandler {
    /**
     * The MemoryConfig given to the constructor; every callback writes straight into it, and
     * nothing here copies or checks the settings.
     */
    private MemoryConfig memoryConfig;


    public UpdateMemoryConfigHandler(MemoryConfig memoryConfig) {
        this.memoryConfig = memoryConfig;
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {

        memoryConfig.addInterfaceSetting(interfaceSetting);

    }

    @Override
    public void addComponentSetting(ComponentSetting componentSetting) {

        memoryConfig.addComponentSetting(componentSetting);
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSetingSet) {

        memoryConfig.addProviderSettingSet(providerSetingSet);
    }

    @Override
    public void addProviderSetting(ProviderSetting providerSetting) {

        memoryConfig.addProviderSetting(providerSetting);
    }

    @Override
    public void updateInterfaceSetting(String oldName, InterfaceSetting newSetting) {

        memoryConfig.updateInterfaceSetting(oldName, newSetting);
    }

    @Override
    public void updateComponentSetting(String oldName, ComponentSetting newSetting) {

        // Null disabledInterfaceNames and interfaceNames are replaced by empty strings before
        // forwarding; the replacement is made on the caller's own object, so the caller sees it
        // too.
        if (newSetting.disabledInterfaceNames == null) {
            newSetting.disabledInterfaceNames = "";
        }

        if(newSetting.interfaceNames == null)
            newSetting.interfaceNames = "";

        memoryConfig.updateComponentSetting(oldName, newSetting);
    }

    @Override
    public void updateProviderSettingSet(String oldName, ProviderSettingSet newSetting) {

        memoryConfig.updateProviderSetingSet(oldName, newSetting);
    }

    @Override
    public void updateProviderSetting(String oldName, ProviderSetting newSetting) {

        memoryConfig.updateProviderSetting(oldName, newSetting);

    }

    @Override
    public void removeInterfaceSetting(String interfaceSetingName) {

        memoryConfig.removeInterfaceSetting(interfaceSetingName);

    }

    @Override
    public void removeComponentSetting(String componentSetingName) {

        memoryConfig.removeComponentSetting(componentSetingName);

    }

    @Override
    public void removeProviderSettingSet(String providerSetinsetName) {

        memoryConfig.removeProviderSettingSet(providerSetinsetName);

    }

    @Override
    public void removeProviderSetting(String providerSetingName) {

        memoryConfig.removeProviderSetting(providerSetingName);
    }

}
