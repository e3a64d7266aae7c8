/*
 * Builds a Realspace component from a RealspaceCompConnInfo through a ServiceBeanBuilder. Each
 * root provider description becomes a provider with no inner providers, and null results are
 * dropped. The component is then built using an implementation class name read from a system
 * property, which falls back to RealspaceImpl. The builder's properties come from a ServerImpl
 * found in the REST context, or from an empty map otherwise.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceBuilder;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.rest.RestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealspaceBuilderImpl implements RealspaceBuilder {

    /**
     * Read once when the class loads, so later changes to the system property have no effect here.
     */
    private static final String REALSPACE_IMPL_CLASS = System.getProperty("com.torrerio.tileworker.realspaceimpl",
    		"com.torrerio.services.components.impl.RealspaceImpl");
    private static final String SERVER_IMPL_KEY = "com.torrerio.server.serverimpl";

    private ServiceBeanBuilder beanBuilder = null;

    public RealspaceBuilderImpl() {
        this.beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
    }

    public RealspaceBuilderImpl(RestContext context) {
        Object objectImpl = context.get(SERVER_IMPL_KEY);
        if (objectImpl instanceof ServerImpl) {
            ServerImpl serverImpl = (ServerImpl) objectImpl;
            this.beanBuilder = new ServiceBeanBuilder(serverImpl.getConfig().getProperties());
        } else {
            this.beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
        }
    }

    public Realspace build(RealspaceCompConnInfo realspaceComponentConnInfo) {
        ProviderConnInfo[] rootProviderConnInfos = realspaceComponentConnInfo.providerConnectionInfos;
        List<Object> rootProviders = new ArrayList<Object>();
        // Inner providers are not read: every provider is built flat with a null inner list. The
        // array and its entries must be non-null because each entry's fields are read directly.
        for (ProviderConnInfo providerConnInfo : rootProviderConnInfos) {
            ProviderSetting providerSetting = new ProviderSetting(providerConnInfo.name, providerConnInfo.type, providerConnInfo.config);
            Object rootProviderImpl = null;
            // 构造provider
            if ((rootProviderImpl = this.beanBuilder.buildProvider(providerSetting, null, true)) != null) {
                rootProviders.add(rootProviderImpl);
            }
        }
        //构造realspace
        ComponentSetting realspaceComponentSetting=new ComponentSetting();
        realspaceComponentSetting.name=realspaceComponentConnInfo.name;
        realspaceComponentSetting.type=REALSPACE_IMPL_CLASS;
        realspaceComponentSetting.config=realspaceComponentConnInfo.config;
        // The cast requires the configured class to be RealspaceImpl or a subclass of it; any
        // other class named in the system property fails here with ClassCastException. A null
        // result is returned as null.
        return (RealspaceImpl) this.beanBuilder.buildComponent(realspaceComponentSetting, rootProviders, null);
    }
}
