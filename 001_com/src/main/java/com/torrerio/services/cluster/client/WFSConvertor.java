/*
 * Turns a ServiceInfo into a DefaultProviderContext whose config is a WFSDataProviderSetting. The
 * setting copies the address as service root URL, plus the user name and password. A null
 * ServiceInfo is rejected with an IllegalArgumentException that carries a localized message.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.WFSDataProviderSetting;
import com.torrerio.services.util.ResourceManager;

public class WFSConvertor implements ProviderContextConvertor {
    /**
     * Static message source shared by all instances, used only for the null-argument message.
     */
    private static ResourceManager resources = new ResourceManager("resource/client");

    public WFSConvertor() {
    }

    @Override
    public ProviderContext convert(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            throw new IllegalArgumentException(
                    resources.getMessage("cluster.client.argument.null", "serviceInfo"));
        }
        // The address, password and username are copied as-is, so null values in the ServiceInfo
        // pass straight into the setting.
        WFSDataProviderSetting config = new WFSDataProviderSetting();
        config.setServiceRootURL(serviceInfo.address);
        config.setPassword(serviceInfo.password);
        config.setUserName(serviceInfo.username);

        DefaultProviderContext context = new DefaultProviderContext();
        context.setConfig(config);
        return context;
    }
}
