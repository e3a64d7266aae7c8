/*
 * Produces map output for a single dataset by routing each request to a GeneralMapProvider. Both
 * outputURL and outputImage build a selector that picks a provider whose contains check accepts
 * the request's datasource and dataset names, fetch that provider from the component context, and
 * forward the parameter unchanged. When no context is set or no provider matches, they throw
 * IllegalStateException rather than return null.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.providers.GeneralMapProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Component Bean 的接口实现（支持不同类型数据源的地图）
 *
 */
@GeneralComponent(
        capability = "commonsMap",
        bizComponentClasses = {"com.torrerio.services.components.Data"},
        providerClz = "com.torrerio.services.providers.GeneralMapProvider",
        interfaceClasses = {"com.torrerio.services.wcs.WCSServlet"})
public class GeneralMapImpl implements GeneralMap {
    // Must be set before any output call; while it is null every request ends in
    // IllegalStateException.
    private ComponentContext componentContext = null;


    public void setComponentContext(ComponentContext context) {
        this.componentContext = context;
    }

    @Override
    public String outputURL(SimpleMapParameter simpleMapParameter) {
        DatasetSelector selector = new DatasetSelector(simpleMapParameter.datasourceName, simpleMapParameter.datasetName);
        List<ProviderSelector> selectors = new ArrayList<>();
        selectors.add(selector);
        // Returns null instead of throwing when the context is missing, so the caller below
        // decides how to fail.
        GeneralMapProvider provider = getProvider(selectors);
        if (provider != null) {
            return provider.outputURL(simpleMapParameter);
        }

        // For example, datasource "ds" and dataset "roads" give the message "... for dataset
        // ds@roads".
        throw new IllegalStateException("No valid GeneralMapProvider found for dataset " + simpleMapParameter.datasourceName + "@" + simpleMapParameter.datasetName);
    }

    private GeneralMapProvider getProvider(List<ProviderSelector> selectors) {
        GeneralMapProvider provider = null;
        if (this.componentContext != null) {
            provider = this.componentContext.getProvider(GeneralMapProvider.class, selectors);
        }

        return provider;
    }

    private static class DatasetSelector implements ProviderSelector {
        private String datasource;
        private String dataset;

        public DatasetSelector(String datasource, String dataset) {
            this.dataset = dataset;
            this.datasource = datasource;
        }

        @Override
        public boolean select(Object obj) {
            // Objects that are not GeneralMapProvider instances are always rejected; the match
            // itself is decided by the provider's contains.
            if (obj instanceof GeneralMapProvider) {
                GeneralMapProvider provider = (GeneralMapProvider) obj;
                return provider.contains(this.datasource, this.dataset);
            }

            return false;
        }
    }

    @Override
    public byte[] outputImage(SimpleMapParameter simpleMapParameter) {
        DatasetSelector selector = new DatasetSelector(simpleMapParameter.datasourceName, simpleMapParameter.datasetName);
        List<ProviderSelector> selectors = new ArrayList<>();
        selectors.add(selector);
        GeneralMapProvider provider = getProvider(selectors);
        if (provider != null) {
            return provider.outputImage(simpleMapParameter);
        }

        throw new IllegalStateException("No valid GeneralMapProvider found for dataset " + simpleMapParameter.datasourceName + "@" + simpleMapParameter.datasetName);
    }
}
