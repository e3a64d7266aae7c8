/*
 * Creates a new BigDataProvider for a data store type, using an engine type for relationship
 * stores; a type with no matching branch yields null. One overload passes the caller's
 * configuration list to the provider's constructor, and the other builds providers that take no
 * configuration.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.ProviderFactory;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.providers.BigDataFileShareProvider;
import com.torrerio.services.providers.DefaultBinaryDataProvider;
import com.torrerio.services.providers.DefaultMLModelProvider;
import com.torrerio.services.providers.DefaultTilesBigDataProvider;
import com.torrerio.services.providers.HBaseBigDataProvider;
import com.torrerio.services.providers.HDFSBigDataProvider;
import com.torrerio.services.providers.UGCRelationshipBigDataProvider;
import com.torrerio.services.providers.UGCSpatiotemporalDataProvider;

import java.util.List;

public class DefaultProviderFactory implements ProviderFactory {
	@Override
	public <T> BigDataProvider newDataStoreProvider(DataStoreType dsType, List<T> configs) {
		if (DataStoreType.TILES.equals(dsType)) {
			List<DataStoreMachineInfo> machineInfos = Lists.newArrayList();
			// The double cast through the raw List is unchecked, so an element that is not a
			// DataStoreMachineInfo fails here with ClassCastException rather than at the call
			// site.
			for (DataStoreMachineInfo info : (List<DataStoreMachineInfo>) (List) configs) {
				machineInfos.add(info);
			}
			return new DefaultTilesBigDataProvider(machineInfos);
		}

		if (DataStoreType.BIGDATAFILESHARE.equals(dsType)) {
			// This branch and the ones below pass the caller's list as it is, through a raw cast,
			// with no check on its elements.
			return new BigDataFileShareProvider((List) configs);
		}

		if (DataStoreType.BINARY.equals(dsType)) {
			return new DefaultBinaryDataProvider((List) configs);
		}

		if (DataStoreType.SPATIOTEMPORAL.equals(dsType)) {
			return new UGCSpatiotemporalDataProvider((List) configs);
		}

		if (DataStoreType.MLMODEL.equals(dsType)) {
			return new DefaultMLModelProvider((List) configs);
		}

		// Types not listed above, RELATIONSHIP among them, return null from this overload, and
		// callers have to handle that.
		return null;
	}

	@Override
	public BigDataProvider newDataStoreProvider(DataStoreType dsType, EngineType engineType) {
		// A null dsType makes the switch throw NullPointerException, and RELATIONSHIP is the only
		// case that produces a provider.
		switch(dsType) {
			case RELATIONSHIP:
				if (engineType != null && engineType.equals(EngineType.HBASE)) {
					return new HBaseBigDataProvider();
				}

				if (engineType != null && engineType.equals(EngineType.GEOTRELLISHDFS)) {
					return new HDFSBigDataProvider();
				}

				// A null engine type, or any engine other than HBASE or GEOTRELLISHDFS, falls back
				// to the UGC relationship provider.
				return new UGCRelationshipBigDataProvider();
			default:
				return null;
		}
	}
}
