/*
 * Builds a Realspace component by turning each provider connection entry into a provider bean and
 * passing the beans to a ServiceBeanBuilder. The builder's properties come from a ServerImpl found
 * in a REST context, or from an empty map. The implementation class is set by a system property,
 * and the result is cast to RealspaceImpl.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceBuilderInterface;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.rest.RestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealspaceBuilder implements RealspaceBuilderInterface {

	// 可通过系统属性配置
	private static final String realspaceImplClassName = System.getProperty("com.torrerio.tileworker.realspaceimpl", 
			"com.torrerio.services.components.impl.RealspaceImpl");
	
	/**
	 * Context key expected to hold the ServerImpl whose configuration properties configure the
	 * bean builder.
	 */
	private static final String serverImplKey = "com.torrerio.server.serverimpl";
	
	/**
	 * 通过ServiceBeanBuilder 创建Realspace。REST调用时，
	 * 需要通过 ServerImpl 的配置信息创建 ServiceBeanBuilder 的实例。
	 */
	private ServiceBeanBuilder beanBuilder = null;
	
	public RealspaceBuilder() {
		beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
	}
	
	public RealspaceBuilder(RestContext context) {
		Object serverImpl = context.get(serverImplKey);
		// A missing key and an object of another type both fall back to an empty property map.
		if(null != serverImpl && serverImpl instanceof ServerImpl) {
			ServerImpl server = (ServerImpl)serverImpl;
			beanBuilder = new ServiceBeanBuilder(server.getConfig().getProperties());
		} else {
			beanBuilder = new ServiceBeanBuilder(new HashMap<String, String>());
		}
	}

	@Override
	public Realspace build(RealspaceCompConnInfo realspaceCompConnInfo) {
		ProviderConnInfo[] providerConnInfos = realspaceCompConnInfo.providerConnectionInfos;
		
		List<Object> providers = new ArrayList<Object>();
		Object provider = null;
		// Unlike MapBuilder, entries are built flat with no inner providers. The array and its
		// entries must be non-null, since fields are read directly, and providers the builder
		// returns as null are skipped.
		for(ProviderConnInfo providerInfo : providerConnInfos) {
			ProviderSetting providerSet = new ProviderSetting(providerInfo.name, providerInfo.type, providerInfo.config);
			provider = null;
			if((provider = beanBuilder.buildProvider(providerSet, null, true)) != null) {
				providers.add(provider);
			}
		}

		ComponentSetting realspace = new ComponentSetting();
		realspace.name = realspaceCompConnInfo.name;
		realspace.type = realspaceImplClassName;
		realspace.config = realspaceCompConnInfo.config;
		
		// The cast requires any class named by the system property to be RealspaceImpl or a
		// subclass.
		return (RealspaceImpl) beanBuilder.buildComponent(realspace, providers, null);
	}

}
