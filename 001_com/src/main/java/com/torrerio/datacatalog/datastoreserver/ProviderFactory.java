/*
 * Creates BigDataProvider instances for a DataStoreType. One overload takes a generic list of
 * configuration objects and the other takes an EngineType.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

public interface ProviderFactory {
    public <T> BigDataProvider newDataStoreProvider(DataStoreType type,List<T> configInfo);
    public BigDataProvider newDataStoreProvider(DataStoreType type,EngineType engineType);

}
