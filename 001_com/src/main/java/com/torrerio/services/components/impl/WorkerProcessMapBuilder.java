/*
 * Builds a Map component on a worker by creating its providers and component setting from
 * connection info and passing both to the component factory.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.worker.ComponetFactoryImpl;
import com.torrerio.server.worker.ProviderFactoryImpl;
import com.torrerio.services.components.AbstractWorkerProcessComponentBuilder;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapBuilder;
import com.torrerio.services.components.MapBuilderUtils;
import com.torrerio.services.components.commontypes.MapCompConnInfo;

import java.util.List;

/**
 * 处理节点Map构建器
 * 
 * 
 */
public class WorkerProcessMapBuilder extends AbstractWorkerProcessComponentBuilder implements MapBuilder {

	/**
	 * The factories are kept in inherited fields that buildProviders and build rely on.
	 */
	public WorkerProcessMapBuilder(ProviderFactoryImpl providerFactory,ComponetFactoryImpl componetFactory) {
		this.providerFactory=providerFactory;
		this.componetFactory=componetFactory;
	}

	@Override
	public Map build(MapCompConnInfo connInfo) {
		ComponentSetting setting = MapBuilderUtils.buildComponentSetting(connInfo);
		List providersList = this.buildProviders(connInfo.providerConnectionInfos);
		// The result is cast to MapImpl, so another component type fails here with
		// ClassCastException; null passes through the cast.
		Map map = (MapImpl)this.componetFactory.create(this.setReplaceableFieldForComponentNoCopy(setting), providersList.toArray());
		// Only a created map is switched to cached default map parameters; a null from the factory
		// is returned as is.
		if(map != null){
			((MapImpl)map).useCachedDefaultMapParams(true);
		}
		return map;
	}
}
