/*
 * Accepts a transportation analysis provider only when its network dataset name equals the name
 * given at construction.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TransportationAnalystProvider;

public class NetworkDatasetNameSelector implements ProviderSelector {
    private String datasetName = null;

    public NetworkDatasetNameSelector(String name) {
        this.datasetName = name;
    }

    @Override
    public boolean select(Object provider) {
        boolean select = false;

        if (provider instanceof TransportationAnalystProvider) {
            TransportationAnalystProvider transportationAnalystProvider = (TransportationAnalystProvider) provider;
            String providerSpecDatasetName = transportationAnalystProvider.getNetworkDataName();
            // A null selector name matches nothing. Because equals is called on the selector's
            // name, a provider that reports a null name fails the test.
            select = (datasetName != null && datasetName.equals(providerSpecDatasetName));
        }

        return select;
    }
}
