/*
 * Turns a ServiceInfo into a DefaultProviderContext whose config is a WMSMapProviderSetting. It
 * copies the address as service root URL, plus the user name and password, and sets a fixed
 * version string. A null ServiceInfo is rejected with an IllegalArgumentException that carries a
 * localized message.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.WMSMapProviderSetting;
import com.torrerio.services.util.ResourceManager;

public class WMSConvertor implements ProviderContextConvertor {
    private static ResourceManager resources = new ResourceManager("resource/client");

    public WMSConvertor() {
    }

    @Override
    public ProviderContext convert(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            throw new IllegalArgumentException(
                    resources.getMessage(ClusterClientResource.clusterClientArgumentNull
                            .name(), "serviceInfo"));
        }
        WMSMapProviderSetting config = new WMSMapProviderSetting();
        config.setServiceRootURL(serviceInfo.address);
        config.setUsername(serviceInfo.username);
        config.setPassword(serviceInfo.password);
        // The version is always this literal, whatever the ServiceInfo holds.
        config.setVersion("1.1.1");

        DefaultProviderContext context = new DefaultProviderContext();
        context.setConfig(config);
        return context;
    }
}
