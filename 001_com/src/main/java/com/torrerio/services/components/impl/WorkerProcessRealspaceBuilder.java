/*
 * Builds a Realspace component on a worker: providers first, then the component setting, both
 * handed to the component factory.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.worker.ComponetFactoryImpl;
import com.torrerio.server.worker.ProviderFactoryImpl;
import com.torrerio.services.components.AbstractWorkerProcessComponentBuilder;
import com.torrerio.services.components.MapBuilderUtils;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceBuilder;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;

import java.util.List;

/**
 *处理节点Realspace构建器
 */
public class WorkerProcessRealspaceBuilder extends AbstractWorkerProcessComponentBuilder implements RealspaceBuilder {

    public WorkerProcessRealspaceBuilder(ProviderFactoryImpl providerFactory, ComponetFactoryImpl componetFactory) {
        this.providerFactory = providerFactory;
        this.componetFactory = componetFactory;
    }

    @Override
    public Realspace build(RealspaceCompConnInfo connInfo) {
        List providersList = this.buildProviders(connInfo.providerConnectionInfos);
        ComponentSetting setting = MapBuilderUtils.buildComponentSetting(connInfo);
        // The result is cast to RealspaceImpl with no null check or further setup; a null from the
        // factory is returned as is.
        return (RealspaceImpl) this.componetFactory.create(this.setReplaceableFieldForComponentNoCopy(setting), providersList.toArray());
    }
}
