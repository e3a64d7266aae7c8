/*
 * Turns a MapCompConnInfo description into a Map component by first building every provider tree
 * and then the component through a ServiceBeanBuilder. The builder takes the server's
 * configuration properties when the REST context holds a ServerImpl under the
 * server-implementation key, and an empty property map otherwise. buildProviderTree recurses depth
 * first, so inner providers exist before the provider that receives them, and null results are
 * dropped at every level.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapBuilder;
import com.torrerio.services.components.MapBuilderUtils;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.rest.RestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapBuilderImpl implements MapBuilder {
    private static final String SERVER_IMPL_KEY = "com.torrerio.server.serverimpl";
    private ServiceBeanBuilder beanBuilder = null;

    public MapBuilderImpl() {
        this.beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
    }

    public MapBuilderImpl(RestContext context) {
        Object objectImpl = context.get(SERVER_IMPL_KEY);
        // Any other value in the context, including a missing one, falls back to an empty
        // configuration.
        if (objectImpl != null && objectImpl instanceof ServerImpl) {
            ServerImpl serverImpl = (ServerImpl) objectImpl;
            this.beanBuilder = new ServiceBeanBuilder(serverImpl.getConfig().getProperties());
        } else {
            this.beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
        }
    }

    public Map build(MapCompConnInfo mapCompConnInfo) {
        ProviderConnInfo[] rootProviderConnInfos = mapCompConnInfo.providerConnectionInfos;
        List<Object> rootProviders = new ArrayList<Object>();
        // The array itself must be non-null. Null entries inside it are tolerated because
        // buildProviderTree returns null for them, and those entries are simply left out.
        for (ProviderConnInfo providerConnInfo : rootProviderConnInfos) {
            Object rootProviderImpl = null;
            if ((rootProviderImpl = buildProviderTree(providerConnInfo)) != null)
                rootProviders.add(rootProviderImpl);
        }

        ComponentSetting settings = MapBuilderUtils.buildComponentSetting(mapCompConnInfo);
        // The cast requires the component built from these settings to be a MapImpl. A null result
        // is passed through to the caller unchanged.
        MapImpl mapImpl = (MapImpl) this.beanBuilder.buildComponent(settings, rootProviders, null);
        if (mapImpl != null) {
            // Cached default map parameters are switched on only for a map that was actually
            // built.
            mapImpl.useCachedDefaultMapParams(true);
        }
        return mapImpl;
    }

    private Object buildProviderTree(ProviderConnInfo providerConnInfo) {
        if (providerConnInfo == null) {
            return null;
        }
        // innerProviders stays null when the description has no inner list. It becomes an empty
        // list when every child is null or fails to build, and either form is passed to
        // buildProvider as is.
        List<Object> innerProviders = null;
        if (providerConnInfo.innerProviders != null) {
            innerProviders = new ArrayList<Object>();
            for (ProviderConnInfo innerProviderConnInfo : providerConnInfo.innerProviders) {

                if (innerProviderConnInfo == null) {
                    continue;
                }
                Object innerProvider = buildProviderTree(innerProviderConnInfo);
                if (innerProvider == null) {
                    continue;
                }
                innerProviders.add(innerProvider);
            }
        }
        ProviderSetting providerSetting = new ProviderSetting(providerConnInfo.name, providerConnInfo.type,
                providerConnInfo.config);
        // The last argument is true for every provider, root or inner.
        return this.beanBuilder.buildProvider(providerSetting, innerProviders, true);
    }
}
