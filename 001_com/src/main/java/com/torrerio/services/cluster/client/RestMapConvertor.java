/*
 * Turns a ServiceInfo into a DefaultProviderContext for REST services. A type of MAP gets a
 * RestMapProviderSetting and a type of DATA gets a RestDataProviderSetting, both rooted at the
 * service address. Any other type gets a context on which no config is set.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.RestDataProviderSetting;
import com.torrerio.services.providers.RestMapProviderSetting;

public class RestMapConvertor implements ProviderContextConvertor {

    public RestMapConvertor() {

    }

    @Override
    public ProviderContext convert(ServiceInfo info) {
        DefaultProviderContext context = new DefaultProviderContext();
        // The comparison ignores case, so "map", "Map" and "MAP" all take this branch.
        if ("MAP".equalsIgnoreCase(info.type)) {
            RestMapProviderSetting config = new RestMapProviderSetting();
            config.restServiceRootURL = info.address;
            context.setConfig(config);
        } else if ("DATA".equalsIgnoreCase(info.type)) {
            RestDataProviderSetting config = new RestDataProviderSetting();
            config.restServiceRootURL = info.address;
            context.setConfig(config);
        }
        // For a type that is neither MAP nor DATA, the context is returned without a setConfig
        // call.
        return context;
    }

}
