/*
 * Builds a Map component from connection info. Each provider description, including nested inner
 * providers, is turned into a provider bean, and the beans are handed to a ServiceBeanBuilder
 * together with a component setting. The builder's properties come from the server configuration
 * found in a REST context, or else from an empty map. The implementation class comes from a system
 * property with a default, and the result is cast to MapImpl, so a configured class must be
 * MapImpl or a subclass.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapBuilderInterface;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.rest.RestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MapBuilder implements MapBuilderInterface{

	// 可通过系统属性配置
	private static final String mapImplClassName = System.getProperty("com.torrerio.tileworker.mapimpl", 
			"com.torrerio.services.components.impl.MapImpl");
	
	/**
	 * Key under which a RestContext is expected to hold the ServerImpl whose configuration
	 * properties feed the bean builder.
	 */
	private static final String serverImplKey = "com.torrerio.server.serverimpl";
	
	/**
	 * 通过ServiceBeanBuilder 创建Map。REST调用时，
	 * 需要通过 ServerImpl 的配置信息创建 ServiceBeanBuilder 的实例。
	 */
	private ServiceBeanBuilder beanBuilder = null;

	public MapBuilder() {
		// Without a context there is no server configuration, so the builder starts from an empty
		// property map.
		beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
	}
	
	public MapBuilder(RestContext context) {
		Object serverImpl = context.get(serverImplKey);
		// Falls back to empty properties both when the key is absent and when it maps to some
		// other type.
		if(null != serverImpl && serverImpl instanceof ServerImpl) {
			ServerImpl server = (ServerImpl)serverImpl;
			beanBuilder = new ServiceBeanBuilder(server.getConfig().getProperties());
		} else {
			beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
		}
	}

	@Override
	public Map build(MapCompConnInfo connInfo) {
		ProviderConnInfo[] providerConnInfos = connInfo.providerConnectionInfos;

		List<Object> providers = new ArrayList<Object>();
		Object providerBean = null;
		// providerConnectionInfos must not be null. A null entry returns null from
		// buildProviderTree and is skipped, as is any provider the bean builder fails to build.
		for(ProviderConnInfo provider : providerConnInfos) {
			providerBean = null;
			if((providerBean = buildProviderTree(provider)) != null) {
				providers.add(providerBean);
			}
		}
		
		ComponentSetting mapComp = new ComponentSetting();
		mapComp.name = connInfo.name;
		mapComp.type = mapImplClassName;
		mapComp.config = connInfo.config;
		
		MapImpl result = (MapImpl)beanBuilder.buildComponent(mapComp, providers, null);
		// Cached default map parameters are switched on only for a successfully built result; a
		// null result is returned as is.
		if(result != null) result.useCachedDefaultMapParams(true);
		
		return (Map)result;
	}
	
	/**
	 * Builds depth first, so every inner provider exists before its parent and can be passed to
	 * it. Null or unbuildable inner entries are dropped without error.
	 */
	private Object buildProviderTree(ProviderConnInfo rootProvider) {
		if(rootProvider == null) return null;
		List<Object> innerProviders = null;
		// A null innerProviders array gives a null list, while an empty array gives an empty list,
		// so the bean builder can see the two cases differently.
		if(rootProvider.innerProviders != null) {
			innerProviders = new ArrayList<Object>();
			for(ProviderConnInfo inner : rootProvider.innerProviders) {
				if(inner == null) continue;
				Object providerBean = buildProviderTree(inner);
				if(providerBean == null) continue;
				innerProviders.add(providerBean);
			}
		}
		ProviderSetting provider = new ProviderSetting(rootProvider.name, rootProvider.type, rootProvider.config);
		return beanBuilder.buildProvider(provider, innerProviders, true);
	}
}
