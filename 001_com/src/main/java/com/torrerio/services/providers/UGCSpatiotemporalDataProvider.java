/*
 * Serves as a big-data provider over spatio-temporal datastores. At construction, init gathers
 * each SpatioDatastoreInfo from the given machines and opens one datasource per connection through
 * the factory. Dataset lookups scan those datasources in list order, listing collects dataset
 * infos from all of them through the provider tool, and vector dataset creation runs under the
 * write lock against the datasource with the fewest datasets. dispose closes and clears the opened
 * datasources. Many interface methods return fixed values (false, null, 0) or do nothing.
 */
package com.torrerio.services.providers;

import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.google.common.collect.Lists;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.UGCBigDataProviderTool;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultUGCBigDataProviderTool;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.SpatioDatastoreInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.parboiled.common.Tuple2;

public class UGCSpatiotemporalDataProvider extends AbstractDoNothingRelationshipBigDataProvider {
	private List<DataStoreMachineInfo> machineInfos = new ArrayList<DataStoreMachineInfo>();
	/**
	 * Loops over this list iterate a snapshot, so an add or clear running at the same time does
	 * not throw ConcurrentModificationException.
	 */
	private List<Datasource> datasources = new CopyOnWriteArrayList<Datasource>();
	private DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory();
	private UGCBigDataProviderTool bigDataProviderTool = new DefaultUGCBigDataProviderTool();
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Only createDataset takes this lock, so dataset creations run one at a time.
     */
    private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private BigDataQueryHelper queryHelper = new BigDataQueryHelper();

	/**
	 * init runs here, so datasources are opened as soon as the provider is built.
	 */
	public UGCSpatiotemporalDataProvider(List<DataStoreMachineInfo> machineInfos) {
		this.machineInfos = machineInfos;
		init();
	}

	public UGCSpatiotemporalDataProvider(List<DataStoreMachineInfo> machineInfos, DataSourceFactory datasoruceFactory){
		this.machineInfos = machineInfos;
		// The factory is set before init so the datasources are opened with it rather than with
		// the default factory.
		this.dataSourceFactory = datasoruceFactory;
		init();
	}
	
	/**
	 * Each call appends to the datasources list, so calling init again after construction opens
	 * and adds a second set of datasources.
	 */
	public void init(){
		// A null or empty machine list leaves the provider with no datasources.
		if(machineInfos == null || machineInfos.size() == 0){
			return;
		}
		
		List<SpatioDatastoreInfo> spatioDatastoreInfos = Lists.newArrayList();
		for (DataStoreMachineInfo datastoreMachineInfo : machineInfos) {
			List<DataStoreInfo> dataStoreInfos = datastoreMachineInfo.dataStoreInfos;
			// A machine with no datastore infos is skipped; the other machines are still scanned.
			if (dataStoreInfos == null || dataStoreInfos.size() == 0) {
				continue;
			}
			for (DataStoreInfo dataStoreInfo : dataStoreInfos) {
				// Only spatio-temporal datastores are collected; other datastore kinds on the same
				// machine are ignored.
				if (dataStoreInfo instanceof SpatioDatastoreInfo) {
					spatioDatastoreInfos.add((SpatioDatastoreInfo)dataStoreInfo);
				}
			}
		}
		if (spatioDatastoreInfos.isEmpty()) {
			return;
		}
		for (SpatioDatastoreInfo spatioDatastoreInfo : spatioDatastoreInfos) {
			DatasourceConnectionInfo connectionInfo = spatioDatastoreInfo.connectionInfo;
			Datasource openDatasource = openDatasource(connectionInfo);
			datasources.add(openDatasource);
		}
	}

	private Datasource openDatasource(DatasourceConnectionInfo info) {
		return this.dataSourceFactory.openDatasource(info);
	}

	@Override
	public boolean isDatastoreAvailable(DataStoreType dsType) {
		// Reports available whenever at least one machine info was given, whatever dsType is and
		// whether or not any datasource opened.
		if (machineInfos !=null && machineInfos.size() >= 1) {
			return true;
		}
		return false;
	}

	private Datasource getDatasourceWithFewestDatasets() {
		if (datasources == null || datasources.size()<=0) {
			return null;
		}
		// Collections.min keeps the first of equal minima, so with dataset counts 3, 1, 1 the
		// second datasource is chosen.
		return Collections.min(datasources, new Comparator<Datasource>() {
			public int compare(Datasource datasource1, Datasource datasource2) {
				return datasource1.getDatasets().getCount() - datasource2.getDatasets().getCount();
			}
		});
	}

	@Override
	public boolean deleteDataset(String datasetName)
			throws DataException {

		return false;
	}

	@Override
	public Named getDatasetInfo(String datasetName) {
		// When no datasource holds the name, null is passed to the tool as the datasource.
		return bigDataProviderTool.getDatasetInfo(findDatasourceContainingDataset(datasetName), datasetName);
	}

	private Datasource findDatasourceContainingDataset(String datasetName){
		// The first datasource in list order that holds the name wins when several hold it.
		for (Datasource datasource : datasources) {
			if (datasource.getDatasets().contains(datasetName)) {
				return datasource;
			}
		}
		return null;
	}
	
	@Override
	public List<? extends Named> getDatasetInfos() {
		List<Named> datasetInfos = Lists.newArrayList();
		if (datasources.isEmpty()) {
			return datasetInfos;
		}
		
		for (Datasource datasource : datasources) {
			datasetInfos.addAll(bigDataProviderTool.getDatasetInfos(datasource));
		}
		return datasetInfos;
	}

	@Override
	public List<FieldInfo> getFieldInfos(String datasetName) {

		return null;
	}

	@Override
	public void refreshDatasoure(String datasourceName) {

	}

	@Override
	public boolean containsDataset(String datasetName) {
		return false;
	}

	@Override
	public Named createDataset(Named datasetInfo) throws DataException {
		if (datasetInfo == null) {
			return null;
		}
		// Types other than vector, image or grid return null before the lock is taken; image and
		// grid infos pass this check but return null inside the lock.
		if (!(datasetInfo instanceof DatasetVectorInfo) && !((Object) datasetInfo instanceof DatasetImageInfo)&& !(datasetInfo instanceof DatasetGridInfo)) {
			return null;
		}
		this.writeLock.lock();
		try {
			if (!(datasetInfo instanceof DatasetVectorInfo)) {
				return null;
			}
			return createVectorDataset((DatasetVectorInfo) datasetInfo);
		} finally {
			this.writeLock.unlock();
		}
	}
	
	private Named createVectorDataset(DatasetVectorInfo datasetInfo) {
		// With no open datasources this is null, and null is what reaches the query helper.
		Datasource freeDatasource = getDatasourceWithFewestDatasets();
		return queryHelper.createDatasetVector(freeDatasource, datasetInfo);
	}

	@Override
	public void updateDatasetInfo(Named newDatasetInfo) throws DataException {

	}

	@Override
	public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices)
			throws DataIdNotExistsException {

		return false;
	}

	@Override
	public List<String> getDataIds(int startIndex, int endIndex) {

		return null;
	}

	@Override
	public int getDataIdsCount() {

		return 0;
	}

	@Override
	public void dispose() {
		if (datasources != null && datasources.size() > 0) {
			for (Datasource datasource : datasources) {
				datasource.close();
			}
			// Clearing after closing makes later lookups see no datasources, and a second dispose
			// finds an empty list and does nothing.
			datasources.clear();
		}
	}

	@Override
	public Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount() {
		return null;
	}

	public void setBigDataProviderTool(UGCBigDataProviderTool bigDataProviderTool) {
		this.bigDataProviderTool = bigDataProviderTool;
	}

	@Override
	public <T> void updateInfo(UpdateInfo<T> updateInfos) {

	}

	@Override
	public List<Datasource> getAllDatasources() {
		return null;
	}
}
