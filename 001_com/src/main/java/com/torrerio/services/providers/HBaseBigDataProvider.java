/*
 * Keeps an in-memory registry of HBase-backed GeoTools data stores, GeoTrellis attribute stores
 * and the spatial datasets they hold, and answers dataset, import, export and raster-data requests
 * from it. updateInfo, under the write lock, opens every HBase entry on first use; on later calls
 * it closes stores whose names vanished from the new list and opens the ones not yet known.
 * allDataStores, attributeStoreMap and spatialDataStoreInfoMap are keyed by the digest of a
 * store's connection info, editableDataStores by the connection info itself, and datasetInfos by
 * dataset name. Imports write to minConnectionInfo, so getDatasourceInfoOfMinDatasetCount or
 * setMinConnection must set it first.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import geotrellis.store.AttributeStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.parboiled.common.Tuple2;

public class HBaseBigDataProvider implements RelationshipBigDataProvider {

    /**
     * Store descriptions keyed by connection-info digest; removeStaleDataStores and
     * openNewDataStores compare them with an update by store name, not by this key.
     */
    private Map<String, SpatialDataStoreInfo> spatialDataStoreInfoMap = Maps.newConcurrentMap();

    /**
     * Open GeoTools stores keyed by connection-info digest; lookups by data id use
     * queryHelper.subDataId, whose result has to match this key.
     */
    private Map<String, DataStore> allDataStores = Maps.newConcurrentMap();

    /**
     * GeoTrellis stores, opened only for connections where no GeoTools store could be created;
     * same digest keys.
     */
    private Map<String, AttributeStore> attributeStoreMap = Maps.newConcurrentMap();

    /**
     * Only the write side is taken, in updateInfo; the other methods read the concurrent maps
     * without taking a lock.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    private ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();

    /**
     * Only stores flagged editable, keyed by the full connection info; its size drives
     * isDatastoreAvailable and its keys are what getDatasourceConnectionInfos lists.
     */
    private Map<DatasourceConnectionInfo, DataStore> editableDataStores = Maps.newConcurrentMap();

    /**
     * Registered datasets by name, stored as SpatialDatasetInfo copies; deleteDataset and
     * getFieldInfos cast the values back to SpatialDatasetInfo.
     */
    private Map<String, Named> datasetInfos = Maps.newConcurrentMap();

    private DataStoreHelper dataStoreHelper = new DataStoreHelper();

    private BigDataQueryHelper queryHelper = new BigDataQueryHelper();

    /**
     * Connection that importRsData writes to.
     */
    private DatasourceConnectionInfo minConnectionInfo;

    /**
     * Builds a fresh DataImportBuilder for each import or export.
     */
    private DataImportBuilderFactroy dataImportBuilderFactory = () -> new DataImportBuilder();

    /**
     * These setters replace the map or collaborator by plain assignment, so later changes to the
     * passed object show up here.
     */
    protected void setSpatialDataStoreInfoMap(Map<String, SpatialDataStoreInfo> spatialDataStoreInfoMap) {
        this.spatialDataStoreInfoMap = spatialDataStoreInfoMap;
    }
    protected void setDataImportBuilderFactroy(DataImportBuilderFactroy builderFactory) {
        this.dataImportBuilderFactory = builderFactory;
    }
    protected void setMinConnection(DatasourceConnectionInfo minConnection) {
        this.minConnectionInfo = minConnection;
    }
    protected void setAllDataStore(Map<String, DataStore> allDataStore) {
        this.allDataStores = allDataStore;
    }
    @Override
    public boolean isDatastoreAvailable(DataStoreType dataStoreType) {
        // The type argument is ignored: the answer is true as soon as any editable store is open.
        return editableDataStores.size() > 0;
    }

    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfo) {
        // The lock makes the close-then-open sequence of one update complete before another update
        // starts.
        writeLock.lock();
        try {
            // The cast is unchecked, so an element of another type only fails when the loop reads
            // it.
            updateDataStores((List<SpatialDataStoreInfo>)updateInfo.datastoreInfos);
        } finally {
            writeLock.unlock();
        }
    }

    private void updateDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        // First run: with no GeoTools or GeoTrellis store open, every HBase entry is opened and
        // there is nothing to remove.
        if ((allDataStores.values() == null || allDataStores.values().isEmpty()) && (attributeStoreMap.values() == null || attributeStoreMap.values().isEmpty())) {
            datastoreInfos.stream().forEach(spatialDataStoreInfo -> {
                if (EngineType.HBASE== spatialDataStoreInfo.type){
                    openDataStore(spatialDataStoreInfo);
                }
            });
            return;
        }
        // Stores absent from the update are closed, then entries with unknown names are opened; an
        // entry whose name already exists is kept as is, even if its connection info changed.
        removeStaleDataStores(datastoreInfos);
        openNewDataStores(datastoreInfos);
    }

    private void openNewDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        // Names come from the descriptions left after removeStaleDataStores.
        Set<String> existDatastoreNames = getDataStoreNames(spatialDataStoreInfoMap.values());
        for (SpatialDataStoreInfo updatedInfo : datastoreInfos) {
            if (existDatastoreNames != null && existDatastoreNames.contains(updatedInfo.name)) {
                continue;
            }
            if (EngineType.HBASE != updatedInfo.type){
                continue;
            }
            openDataStore(updatedInfo);
        }
    }

    private void removeStaleDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        Set<String> updatedDatastoreNames = getDataStoreNames(datastoreInfos);
        spatialDataStoreInfoMap.keySet().stream().forEach(uuid -> {
            SpatialDataStoreInfo info = spatialDataStoreInfoMap.get(uuid);
            // Example: open stores a and b, update lists only b: a loses its editable entry, its
            // open store and description, and its datasets leave the registry.
            if (updatedDatastoreNames != null && !updatedDatastoreNames.contains(info.name)) {
                // This map is keyed by connection info, so it needs its own removal;
                // closeAndRemoveDataStoreByDigest only handles the digest-keyed maps.
                editableDataStores.remove(info.connectionInfo);
                closeAndRemoveDataStoreByDigest(uuid);
                info.datasets.stream().forEach(info2->{
                    datasetInfos.remove(info2.name);
                });
            }
        });
    }

    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> targetServiceInfos) throws DataIdNotExistsException {
        return false;
    }

    @Override
    public List<String> getDataIds(int start, int pageSize) {
        // start and pageSize are not applied: callers get every id from all editable stores.
        return getAllDataIds();
    }

    @Override
    public int getDataIdsCount() {
        return getAllDataIds().size();
    }

    /**
     * Reads metadata from each editable store with a null id filter, unlike getRsDataInfo, which
     * passes one id, and keeps only the data ids.
     */
    public List<String> getAllDataIds() {
        Iterator<DataStore> iterator = editableDataStores.values().iterator();
        List<RsDataInfo> rsDataInfos = Lists.newArrayList();
        while (iterator.hasNext()) {
            DataStore dataStore = iterator.next();
            rsDataInfos.addAll(dataStoreHelper.getMetaDataFromHBase(dataStore,null));
        }
        return rsDataInfos.stream().map(rsDataInfo -> rsDataInfo.dataId).collect(Collectors.toList());
    }
    public DatasourceConnectionInfo getStoreInfoHasMinType(){
        return minConnectionInfo;
    }
    @Override
    public void dispose() {
    }

    @Override
    public List<Named> getDatasetInfos() {
        return Lists.newArrayList(datasetInfos.values());
    }

    @Override
    public Named getDatasetInfo(String datasetName) {
        return datasetInfos.get(datasetName);
    }

    @Override
    public RsDataInfo importRsData(ImportDataSetting importDataSetting) throws Exception {
        DatasourceConnectionInfo connectionInfo = getStoreInfoHasMinType();
       RsDataInfo rsDataInfo =  dataImportBuilderFactory.getNewInstance()
                .build(importDataSetting.dataType)
                .createDataStoreRsDataInfo(editableDataStores.get(connectionInfo),importDataSetting,connectionInfo);
        if (rsDataInfo!=null){
            registerRsDatasets(rsDataInfo,spatialDataStoreInfoMap.get(queryHelper.getConnInfoDigest(connectionInfo)));
        }
        return rsDataInfo;
    }

    /**
     * Flattens the dataset lists of all datasources in rsDataInfo, converts each through
     * queryHelper and registers them by name; nothing is registered when the description is
     * missing or has a blank name.
     */
    private void registerRsDatasets(RsDataInfo rsDataInfo,SpatialDataStoreInfo spatialDataStoreInfo) {
        List datasoruceInfos = rsDataInfo.datasoruceInfos;
        List<DatasetInfo> datasetInfos = Lists.newArrayList();
        if (datasoruceInfos!=null && !datasoruceInfos.isEmpty()) {
            for (RsDatasourceInfo datasourceInfo : (List<RsDatasourceInfo>)datasoruceInfos) {
                if (datasourceInfo != null && datasourceInfo.datasetInfos != null && !datasourceInfo.datasetInfos.isEmpty()) {
                    datasetInfos.addAll(datasourceInfo.datasetInfos);
                }
            }
        }
        if (spatialDataStoreInfo!= null && StringUtils.isNotBlank(spatialDataStoreInfo.name)){
            SpatialDatasetInfo spatialDatasetInfo=null;
            for (DatasetInfo info : datasetInfos) {
                SpatialDatasetInfo spaDatasetInfo = queryHelper.getSpatialDatasetInfo(spatialDataStoreInfo.name, info);
                // Datasets the helper cannot convert are skipped.
                if (spaDatasetInfo == null){
                    continue;
                }
                // The registry gets a copy with a connection filled in, while the store's own list
                // receives the unmodified original.
                spatialDatasetInfo = spaDatasetInfo.copy();

                // Datasets without connection info inherit the store's, which deleteDataset and
                // getFieldInfos need to find their store.
                if (spaDatasetInfo.datasourceConnectionInfo == null) {
                    spatialDatasetInfo.datasourceConnectionInfo = spatialDataStoreInfo.connectionInfo;
                }
                this.datasetInfos.put(spatialDatasetInfo.name,spatialDatasetInfo);
                if (spatialDataStoreInfo.datasets!=null){
                    spatialDataStoreInfo.datasets.add(spaDatasetInfo);
                }
            }
        }

    }

    @Override
    public Named createDataset(Named named) throws DataException {
        return null;
    }

    @Override
    public boolean deleteDataset(String datasetName) {
        // Unknown names give false; a known dataset whose connection has no editable store throws,
        // so only datasets on editable stores can be deleted.
        if (datasetInfos.get(datasetName)==null){
         return false;
        }
        SpatialDatasetInfo spatialDatasetInfo = (SpatialDatasetInfo)datasetInfos.get(datasetName);
        DataStore dataStore = editableDataStores.get(spatialDatasetInfo.datasourceConnectionInfo);
        if (dataStore == null){
         throw  new IllegalArgumentException("not support method for DELETE");
        }
        // The schema is removed by datasetName, and the registry entry afterwards by name.
        dataStoreHelper.removeSchemas(dataStore,
                Lists.newArrayList(spatialDatasetInfo.datasetName));
        datasetInfos.remove(spatialDatasetInfo.name);
        return true;
    }

    @Override
    public void updateDatasetInfo(Named named) throws DataException {
    }

    @Override
    public boolean containsDataset(String datasetName) {
        return datasetInfos.containsKey(datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasetName) {
        // Unknown names give an empty list, while a known dataset whose store is not open gives
        // null.
        if (!datasetInfos.containsKey(datasetName)) {
            return Lists.newArrayList();
        }
        Named named = datasetInfos.get(datasetName);
        if (named == null) {
            return null;
        }
        SpatialDatasetInfo spatialDatasetInfo = (SpatialDatasetInfo)named;
        // Looked up in allDataStores by digest, so datasets on read-only stores work here too.
        DataStore dataStore = allDataStores.get(queryHelper.getConnInfoDigest(spatialDatasetInfo.datasourceConnectionInfo));
        if (dataStore == null) {
            return null;
        }
        return dataStoreHelper.getFieldInfos(dataStore, spatialDatasetInfo.datasetName);
    }

    @Override
    public void refreshDatasoure(String datasourceName) {
    }
    @Override
    public Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount() {
        if (editableDataStores != null && !editableDataStores.isEmpty()) {
            List<Map.Entry<DatasourceConnectionInfo, DataStore>> tmpList = new ArrayList<>(editableDataStores.entrySet());
            Map.Entry<DatasourceConnectionInfo, DataStore> min = Collections.min(tmpList, (o1, o2) -> {
                try {
                    // If reading type names fails, the pair is treated as equal so the search can
                    // go on.
                    return o1.getValue().getTypeNames().length - o2.getValue().getTypeNames().length;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            });
            DatasourceConnectionInfo minConnectionInfo = min.getKey();
            // Stays null when the type names of the chosen store cannot be read.
            Integer minCount = null;
            try {
                minCount = min.getValue().getTypeNames().length;
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.minConnectionInfo = minConnectionInfo;
            return new Tuple2<>(minConnectionInfo, minCount);
        } else {
            // An empty or missing map of editable stores has no candidate, so this throws instead
            // of returning.
            throw new IllegalArgumentException("no editable datastore");
        }
    }
    @Override
    public boolean deleteRsData(String dataId) throws DataIdNotExistsException {
     // The store is found through the digest that subDataId extracts from the data id; an unknown
     // store gives false.
     DataStore store = allDataStores.get(queryHelper.subDataId(dataId));
     if (store == null) {
        return false;
     }
    RsDataInfo rsDataInfo = getRsDataInfo(dataId);
    SpatialDataStoreInfo spatialDataStoreInfo = spatialDataStoreInfoMap.get(queryHelper.subDataId(dataId));
    // Schemas named in the data's packet are removed, and the names removeSchemas returns decide
    // which dataset entries leave the store's list and the registry.
    List<String> packetDatasets = queryHelper.getDatasetNamesInPacket(rsDataInfo);
    List<String>keyEndwithDatasetNames = dataStoreHelper.removeSchemas(store,packetDatasets);
    List<SpatialDatasetInfo> datasets = spatialDataStoreInfo.datasets;
    List<SpatialDatasetInfo> removedDatasetInfo = Lists.newArrayList();
    for (SpatialDatasetInfo datasetInfo : datasets) {
        if (keyEndwithDatasetNames.contains(datasetInfo.name)){
            removedDatasetInfo.add(datasetInfo);
            // Removal here uses name, the same key the registry is filled under.
            datasetInfos.remove(datasetInfo.name);
        }
    }
    // Removing after the loop keeps the for-each from changing the list under its own iterator.
    datasets.removeAll(removedDatasetInfo);
    // The data id record is removed only after its datasets are gone.
    dataStoreHelper.removeDataId(store,dataId);
        return true;

    }

    @Override
    public RsDataInfo getRsDataInfo(String dataId) throws DataIdNotExistsException {
        // Same store lookup as deleteRsData; the first metadata entry for the id is returned.
        DataStore store = allDataStores.get(queryHelper.subDataId(dataId));
        if (store == null) {
            return null;
        }
        List<RsDataInfo>rsDataInfos = dataStoreHelper.getMetaDataFromHBase(store,new String[]{dataId});
        return rsDataInfos.get(0);
    }

    @Override
    public void exportRsData(ExportSetting exportSetting, OutputStream outputStream) throws DataIdNotExistsException {
        RsDataInfo rsDataInfo = getRsDataInfo(exportSetting.dataId);
        DataStore store = allDataStores.get(queryHelper.subDataId(exportSetting.dataId));
        // The builder is chosen by the export file type's enum name, so each such name must also
        // be a DataType constant or valueOf throws IllegalArgumentException.
        dataImportBuilderFactory.getNewInstance()
                .build(DataType.valueOf(exportSetting.fileType.name()))
                .exportDataStore(rsDataInfo,store,outputStream);
    }

    /**
     * Tries a GeoTools store first and a GeoTrellis attribute store only when that returns null;
     * with neither it throws. Datasets from whichever opened are converted, registered by name and
     * stored on the description, which is kept under the connection digest; only an editable
     * GeoTools store enters editableDataStores. An IOException becomes an IllegalArgumentException
     * carrying its message.
     */
    private void openDataStore(final SpatialDataStoreInfo dataStoreInfo) {
        DataStore dataStore = null;
        AttributeStore attributeStore = null;
        try {
            DatasourceConnectionInfo connectionInfo = dataStoreInfo.connectionInfo;
            dataStore = dataStoreHelper.createDataStore(connectionInfo);
            if (dataStore == null) {
                attributeStore = dataStoreHelper.getGeoTrellisHBaseAttributeStore(connectionInfo);
            }
            if (dataStore == null && attributeStore == null) {
                throw new IllegalArgumentException("failed to open the datasource");
            }
            List<DatasetInfo> datasetInfos = Lists.newArrayList();
            if (dataStore!=null){
                datasetInfos.addAll(dataStoreHelper.getDatasetInfos(dataStore,connectionInfo.dataBase,connectionInfo));
            }
            if (attributeStore!=null){
                datasetInfos.addAll(dataStoreHelper.getGridDatasetInfos(attributeStore,connectionInfo.dataBase,connectionInfo));
            }
            List<SpatialDatasetInfo> spatialDatasetInfos = toSpatialDatasetInfos(datasetInfos, dataStoreInfo.name);
            SpatialDatasetInfo spatialDatasetInfo = null;
            for (SpatialDatasetInfo info:spatialDatasetInfos){
                // The registry holds copies whose missing connection comes from
                // dataStoreHelper.getConnectionInfo; dataStoreInfo.datasets keeps the originals.
                spatialDatasetInfo = info.copy();
                if (info.datasourceConnectionInfo == null){
                    spatialDatasetInfo.datasourceConnectionInfo = dataStoreHelper.getConnectionInfo(connectionInfo);
                }
                this.datasetInfos.put(spatialDatasetInfo.name,spatialDatasetInfo);
            }
            dataStoreInfo.datasets = spatialDatasetInfos;
            spatialDataStoreInfoMap.put(queryHelper.getConnInfoDigest(connectionInfo), dataStoreInfo);
            if (dataStoreInfo.editable && dataStore!=null) {
                editableDataStores.put(connectionInfo, dataStore);
            }
            if (dataStore!=null){
                allDataStores.put(queryHelper.getConnInfoDigest(connectionInfo), dataStore);
            }
            if (attributeStore!=null){
            attributeStoreMap.put(queryHelper.getConnInfoDigest(connectionInfo), attributeStore);
            }

        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private List<SpatialDatasetInfo> toSpatialDatasetInfos(List<DatasetInfo> datasets,String datastoreName) {
        List<SpatialDatasetInfo> bigDataDatasets = Lists.newArrayList();
        // Null inputs are dropped before conversion.
        datasets.stream().filter(dataset -> dataset != null).forEach(dataset -> {
            bigDataDatasets.add(queryHelper.getSpatialDatasetInfo(datastoreName,dataset));
        });
        return bigDataDatasets;
    }

    /**
     * Takes a digest key: a GeoTools store is disposed after its entries are removed, an attribute
     * store is only dropped from its map, and the description goes in both cases.
     */
    protected void closeAndRemoveDataStoreByDigest(String dataStoreName) {
        if (allDataStores.keySet().contains(dataStoreName)){
            DataStore ds = allDataStores.get(dataStoreName);
            allDataStores.remove(dataStoreName);
            spatialDataStoreInfoMap.remove(dataStoreName);
            ds.dispose();
        }
        if (attributeStoreMap.keySet().contains(dataStoreName)){
            attributeStoreMap.remove(dataStoreName);
            spatialDataStoreInfoMap.remove(dataStoreName);
        }
    }

    private Set<String> getDataStoreNames(final Collection<SpatialDataStoreInfo> spatialDataStoreInfos) {
        // Null descriptions are skipped and duplicate names collapse into one set entry.
        return spatialDataStoreInfos.stream().filter(dataStoreInfo -> dataStoreInfo != null).map(dataStoreInfo -> dataStoreInfo.name).collect(Collectors.toSet());
    }

    protected void setDataStoreHelper(DataStoreHelper dataStoreHelper) {
        this.dataStoreHelper = dataStoreHelper;
    }

    protected void setQueryhelper(BigDataQueryHelper queryhelper) {
        this.queryHelper = queryhelper;
    }

    @Override
    public List<DatasourceConnectionInfo> getDatasourceConnectionInfos() {
        return   Lists.newArrayList(editableDataStores.keySet());
    }

    @Override
    public List<Datasource> getAllDatasources() {
        return null;
    }

    /**
     * Lets setDataImportBuilderFactroy change how builders are made.
     */
    interface DataImportBuilderFactroy {
        DataImportBuilder getNewInstance();
    }

}
