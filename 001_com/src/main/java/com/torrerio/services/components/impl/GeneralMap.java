/*
 * Routes map output requests to a GeneralMapProvider, obtained from the ComponentContext, that
 * reports containing the requested datasource and dataset. Each request builds a one-element
 * selector list from the names in its parameter. If no context has been set or no provider
 * matches, the call fails with IllegalStateException naming datasource@dataset.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.providers.GeneralMapProvider;

import java.util.ArrayList;
import java.util.List;

@GeneralComponent(capability = "commonsMap", providerClz = "com.torrerio.services.providers.GeneralMapProvider",
    bizComponentClasses = "com.torrerio.services.components.Data",
    interfaceClasses = "com.torrerio.services.wcs.WCSServlet")
public class GeneralMap implements ComponentContextAware {

    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;
    }

    /**
     * Matches only GeneralMapProviders whose contains returns true for the stored datasource and
     * dataset pair.
     */
    private static class DatasetSelector implements ProviderSelector {
        private String datasourceName;
        private String datasetName;

        public DatasetSelector(String datasourceName, String datasetName) {
            this.datasetName = datasetName;
            this.datasourceName = datasourceName;
        }

        @Override
        public boolean select(Object provider) {
            if (provider instanceof GeneralMapProvider) {
                return ((GeneralMapProvider) provider).contains(datasourceName, datasetName);
            }

            return false;
        }
    }

    /**
     * Null when setComponentContext has not been called or no provider matches; both public
     * methods turn null into IllegalStateException.
     */
    private GeneralMapProvider getProvider(List<ProviderSelector> selectors) {
        GeneralMapProvider provider = null;
        if (componentContext != null) {
            provider = componentContext.getProvider(GeneralMapProvider.class, selectors);
        }
        return provider;
    }

    public String outputURL(SimpleMapParameter param) {
        ProviderSelector selector = new DatasetSelector(param.datasourceName, param.datasetName);
        List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
        selectors.add(selector);
        GeneralMapProvider provider = getProvider(selectors);
        if (provider != null) {
            return provider.outputURL(param);
        }

        // Example: datasource World and dataset Countries give the message "No valid
        // GeneralMapProvider found for dataset World@Countries".
        throw new IllegalStateException("No valid GeneralMapProvider found for dataset "
                                        + param.datasourceName + "@" + param.datasetName);
    }

    /**
     * Same lookup as outputURL, returning the provider's image bytes instead of a URL.
     */
    public byte[] outputImage(SimpleMapParameter parameter) {
        ProviderSelector selector = new DatasetSelector(parameter.datasourceName, parameter.datasetName);
        List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
        selectors.add(selector);
        GeneralMapProvider provider = getProvider(selectors);
        if (provider != null) {
            return provider.outputImage(parameter);
        }
        throw new IllegalStateException("No valid GeneralMapProvider found for dataset "
                                        + parameter.datasourceName + "@" + parameter.datasetName);
    }

}
