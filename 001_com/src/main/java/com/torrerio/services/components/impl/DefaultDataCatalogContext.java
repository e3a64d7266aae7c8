/*
 * Keeps data store providers in a hash map from data store type to a mutable list of providers.
 * The catalog service adds, replaces and removes providers through it, and dispose releases every
 * non-null provider before emptying the map.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalogContext;
import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;
import java.util.Map;

public class DefaultDataCatalogContext implements DataCatalogContext {
    private Map<DataStoreType, List<BigDataProvider>> providersByType = Maps.newHashMap();

    @Override
    public List<BigDataProvider> getProviders(DataStoreType dsType) {
        // Returns the live list stored for the type, so callers that change it change the
        // registry; the result is null when nothing was ever added for that type.
        return providersByType.get(dsType);
    }

    @Override
    public void addProviders(DataStoreType dsType, List<BigDataProvider> dsProviders) {
        // Appends to any list already stored for the type, so repeated calls accumulate providers;
        // the first call for a type creates that list.
        List<BigDataProvider> providers = providersByType.get(dsType);
        if (providers == null) {
            providers = Lists.newArrayList();
        }
        providers.addAll(dsProviders);
        providersByType.put(dsType, providers);
    }

    @Override
    public void removeProvider(DataStoreType type, BigDataProvider dsProvider) {
        List<BigDataProvider> dataStoreProviders = providersByType.get(type);
        for (BigDataProvider provider : dataStoreProviders) {
            if (provider == null) {
                continue;
            }
            // Matches by class, not by identity: the first non-null provider of the same class as
            // the argument is disposed and removed. The break ends the loop right after the
            // removal, so iteration never continues over the changed list.
            if (provider.getClass().equals(dsProvider.getClass())) {
                provider.dispose();
                dataStoreProviders.remove(provider);
                break;
            }
        }
        providersByType.put(type, dataStoreProviders);
    }

    @Override
    public void dispose() {
        for (List<BigDataProvider> providers : providersByType.values()) {
            for (BigDataProvider provider : providers) {
                if (provider != null) {
                    provider.dispose();
                }
            }
        }
        providersByType.clear();
    }

}
