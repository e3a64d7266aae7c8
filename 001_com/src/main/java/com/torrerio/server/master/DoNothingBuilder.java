/*
 * ServiceBeanBuilder whose build methods ignore all their input and return one shared placeholder
 * object. Every provider and component built by the same instance is therefore the same non-null
 * object.
 */
package com.torrerio.server.master;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;

import java.util.List;

public class DoNothingBuilder extends ServiceBeanBuilder {

	/**
	 * Created once per builder, so beans built by one builder cannot be told apart by identity.
	 */
	private Object placeholder = new Object();
	
	
	@Override
	public Object buildProvider(ProviderSetting providerSetting, List<Object> serviceFactories, boolean temp) {
		return placeholder;
	}


	@Override
	public Object buildComponent(ComponentSetting componentSetting, List<Object> builtBeans,
			ClusterSetting clusterSetting) {
		return placeholder;
	}

}
