/*
 * Holds the in-memory list of spatial data stores and keeps a listener and a config writer in step
 * with it. Stores are grouped into HBase, GeoTrellis HDFS and a POSTGRESQL bucket for every other
 * engine, and the listener is handed a whole group rather than a single store. The constructor
 * sends each initial group to the listener. Register and unregister run under one lock, notify the
 * listener with the affected group, then persist the change through the writer. Lookups read the
 * list without taking the lock.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceListener;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.util.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.cal10n.LocLogger;

public class DefaultSpatialDataSourceManager implements SpatialDataSourceManager {
	private static LocLogger logger = LogUtil.getLocLogger(DefaultSpatialDataSourceManager.class);
	private DataStoreConfigWriter configWriter;
	/**
	 * This is the only list that register and unregister change; the constructor copies the
	 * caller's list into it instead of keeping the caller's reference.
	 */
	private List<SpatialDataStoreInfo> spatialDataStoreInfos = Lists.newArrayList();
	private SpatialDataSourceListener dataSourceListener;
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * If the listener fails for one group, the failure is logged and the remaining groups are
	 * still sent. A null list leaves the manager empty and sends nothing.
	 */
	public DefaultSpatialDataSourceManager(DataStoreConfigWriter iDataStoreConfigWriter, List<SpatialDataStoreInfo> iSpatialDataStoreInfos, SpatialDataSourceListener iDataSourceListener) {
		this.configWriter = iDataStoreConfigWriter;
		this.dataSourceListener = iDataSourceListener;
		if (iSpatialDataStoreInfos != null) {
			this.spatialDataStoreInfos.addAll(iSpatialDataStoreInfos);
			Map<EngineType, List<SpatialDataStoreInfo>> infosMap = groupByEngineType(this.spatialDataStoreInfos);
			infosMap.entrySet().forEach(info -> {
				try {
					iDataSourceListener.onSpationDataSourceUpdataed(info.getValue(), info.getKey());
				} catch (Exception e) {
					logger.warn("SpationDataSource update failed.", e);
				}
			});

		}

	}

	/** 按引擎类型分组：HBase、HDFS 各成一组，其余归入 POSTGRESQL 组*/
	private Map<EngineType, List<SpatialDataStoreInfo>> groupByEngineType(List<SpatialDataStoreInfo> spatialDataStoreInfos) {
		// Example: stores typed HBASE, POSTGRESQL and one other engine give {HBASE: 1 store,
		// POSTGRESQL: 2 stores}. A group with no stores gets no key, so later lookups for it
		// return null.
		Map<EngineType, List<SpatialDataStoreInfo>> map = Maps.newHashMap();
		if (spatialDataStoreInfos == null || spatialDataStoreInfos.isEmpty()) {
			return map;
		}
		List<SpatialDataStoreInfo> hbaseInfos = spatialDataStoreInfos.stream().filter(e -> e.type.equals(EngineType.HBASE)).collect(Collectors.toList());
		if (hbaseInfos != null && hbaseInfos.size() > 0) {
			map.put(EngineType.HBASE, hbaseInfos);
		}
		List<SpatialDataStoreInfo> hdfsInfos = spatialDataStoreInfos.stream().filter(e -> e.type.equals(EngineType.GEOTRELLISHDFS)).collect(Collectors.toList());
		if (hdfsInfos != null && hdfsInfos.size() > 0) {
			map.put(EngineType.GEOTRELLISHDFS, hdfsInfos);
		}
		List<SpatialDataStoreInfo> gdbInfos = spatialDataStoreInfos.stream().filter(e -> !e.type.equals(EngineType.HBASE) && !e.type.equals(EngineType.GEOTRELLISHDFS)).collect(Collectors.toList());
		if (gdbInfos != null && gdbInfos.size() > 0) {
			map.put(EngineType.POSTGRESQL, gdbInfos);
		}
		return map;

	}

	/**
	 * Follows the same buckets as groupByEngineType: HBASE and GEOTRELLISHDFS read their own key,
	 * and any other engine type, null included, reads the POSTGRESQL bucket. The result is null
	 * when that group is empty.
	 */
	private List<SpatialDataStoreInfo> getInfosByEngineType(Map<EngineType, List<SpatialDataStoreInfo>> infosMap, EngineType engineType) {
		if (EngineType.HBASE.equals(engineType)) {
			return infosMap.get(engineType);
		} else if (EngineType.GEOTRELLISHDFS.equals(engineType)) {
			return infosMap.get(engineType);
		} else {
			return infosMap.get(EngineType.POSTGRESQL);
		}
	}

	@Override
	public void registerSpatialDataSource(SpatialDataStoreInfo dataStoreInfo) {
		lock.lock();
		try {
			// The listener sees the group as it will look with the new store, built from a copy.
			// The shared list changes only after the listener returns, so an exception from the
			// listener leaves both the list and the config untouched.
			List<SpatialDataStoreInfo> infos = Lists.newArrayList(spatialDataStoreInfos);
			infos.add(dataStoreInfo);
			Map<EngineType, List<SpatialDataStoreInfo>> infosMap = groupByEngineType(infos);
			dataSourceListener.onSpationDataSourceUpdataed(getInfosByEngineType(infosMap, dataStoreInfo.type), dataStoreInfo.type);
			spatialDataStoreInfos.add(dataStoreInfo);
			// The writer is called last, after the listener has accepted the group and the list
			// has been updated.
			configWriter.addSpatialDataStoreInfo(dataStoreInfo);
		} finally {
			lock.unlock();
		}

	}

	@Override
	public void unRegisterSpatialDataSource(String datastoreName) {
		lock.lock();
		try {
			// An unknown name returns at once without calling the listener or the writer.
			SpatialDataStoreInfo info = getSpatialDataStoreInfo(datastoreName);
			if (info == null) {
				return;
			}
			// Removes every entry with this name, duplicates included, before the remaining group
			// is computed.
			if (removeInfosByName(datastoreName)) {
				// Like registration, this passes only the remaining stores of the removed store's
				// group; an emptied group is passed as an empty list.
				List<SpatialDataStoreInfo> groupInfos = getInfosByEngineType(groupByEngineType(spatialDataStoreInfos), info.type);
				dataSourceListener.onSpationDataSourceUpdataed(groupInfos != null ? groupInfos : Lists.newArrayList(), info.type);
			}
			// The writer is reached only after the listener call above has returned.
			configWriter.removeDatastoreInfo(datastoreName);
		} finally {
			lock.unlock();
		}

	}

	@Override
	public List<SpatialDataStoreInfo> listSpatialDataStoreInfos() {
		// Returns the internal list itself, not a copy, and reads it without taking the lock.
		return this.spatialDataStoreInfos;
	}

	@Override
	public SpatialDataStoreInfo getSpatialDataStoreInfo(String iDatastoreName) {
		if (spatialDataStoreInfos == null) {
			return null;
		}

		// When several stores share a name, the first one in list order wins.
		for (SpatialDataStoreInfo info : spatialDataStoreInfos) {
			if (info.name.equals(iDatastoreName)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public DatasetInfo getDataset(String iDatastoreName, String iDatasetName) {
		// Finds the store the same way as getSpatialDataStoreInfo. An unknown store, a store with
		// no datasets, or an unknown dataset name all give null.
		SpatialDataStoreInfo dataStoreInfo = findInfoByName(iDatastoreName);
		if (dataStoreInfo == null) {
			return null;
		}

		List<SpatialDatasetInfo> datasetInfos = dataStoreInfo.datasets;
		if (datasetInfos == null || datasetInfos.size() < 1) {
			return null;
		}

		for (SpatialDatasetInfo datasetInfo : datasetInfos) {
			if (datasetInfo.name.equals(iDatasetName)) {
				return datasetInfo;
			}
		}
		return null;
	}

	private SpatialDataStoreInfo findInfoByName(String iDatastoreName) {
		for (SpatialDataStoreInfo info : spatialDataStoreInfos) {
			if (info.name.equals(iDatastoreName)) {
				return info;
			}
		}
		return null;
	}

	private boolean removeInfosByName(String iDatastoreName) {
		boolean isRemoved = false;
		// Removing through the iterator lets every matching entry go in a single pass without a
		// ConcurrentModificationException. The result tells whether anything was removed.
		Iterator<SpatialDataStoreInfo> iterator = spatialDataStoreInfos.iterator();
		while (iterator.hasNext()) {
			SpatialDataStoreInfo info = iterator.next();
			if (info.name.equals(iDatastoreName)) {
				iterator.remove();
				isRemoved = true;
			}
		}
		return isRemoved;
	}

	public void dispose() {

	}

}
