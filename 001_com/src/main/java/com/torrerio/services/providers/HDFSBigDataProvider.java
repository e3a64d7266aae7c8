/*
 * Keeps an in-memory registry of GeoTrellis HDFS data stores and their grid datasets behind the
 * RelationshipBigDataProvider interface. updateInfo takes the write lock and syncs the registry
 * with the incoming store list: the first sync registers every store of type GEOTRELLISHDFS, and
 * later syncs drop stores whose names are gone and register new ones. Registering opens an
 * attribute store, reads its grid datasets, and records the store, the attribute store and the
 * datasets in three concurrent maps, which the dataset and connection-info queries read without
 * locking. The remaining interface operations return fixed values or do nothing, and deleteDataset
 * always throws.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.impl.HDFSClient;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.HBaseKerberosSetting;
import com.torrerio.services.components.commontypes.HadoopDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import geotrellis.store.AttributeStore;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.parboiled.common.Tuple2;

public class HDFSBigDataProvider implements RelationshipBigDataProvider {
    /**
     * Registered store descriptions, keyed by the connection-info digest from BigDataQueryHelper
     * and kept in step with attributeStores by registerDataStore and removeDataStore.
     */
    private Map<String,SpatialDataStoreInfo> spatialDataStoreInfos = Maps.newConcurrentMap();
    /**
     * Opened attribute stores under the same digest keys; an empty map marks the first sync.
     */
    private Map<String, AttributeStore> attributeStores = Maps.newConcurrentMap();
    /**
     * The write lock serializes updateInfo calls; the query methods do not take it and read the
     * concurrent maps directly.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    /**
     * Dataset descriptions from all stores, keyed by dataset name, so a later store's dataset
     * replaces an earlier one with the same name.
     */
    private Map<String,Named> datasetInfos=Maps.newConcurrentMap();
    private DataStoreHelper dataStoreHelper=new DataStoreHelper();
    private BigDataQueryHelper bigDataQueryHelper = new BigDataQueryHelper();

    @Override
    public boolean isDatastoreAvailable(DataStoreType dsType) {
        return false;
    }

    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfos) {
        // An exception from registering a store leaves this method after unlocking, and stores
        // registered earlier in the same update stay in place.
        writeLock.lock();
        try {
            // The update's store list is cast to SpatialDataStoreInfo without a check.
            syncDataStores((List<SpatialDataStoreInfo>) updateInfos.datastoreInfos);
        } finally {
            writeLock.unlock();
        }
    }

    private void syncDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        // While no attribute store is open, every GEOTRELLISHDFS entry is registered without
        // comparing names, so duplicate names in the list are each registered.
        if (attributeStores.values().isEmpty()){
            datastoreInfos.stream().forEach(spatialDataStoreInfo -> {
                if( EngineType.GEOTRELLISHDFS == spatialDataStoreInfo.type){
                    registerDataStore(spatialDataStoreInfo);
                }
            });
        }else {
            // Stale stores are removed first, so the name set that addNewDataStores checks holds
            // only stores that are still listed.
            removeStaleDataStores(datastoreInfos);
            addNewDataStores(datastoreInfos);
        }
    }

    private void addNewDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        // The name set is taken once before the loop, so two new entries with the same name in one
        // update are both registered; if their connections share a digest, the later one replaces
        // the earlier.
        Set<String> curDataStoreNames = getDataStoreNames(spatialDataStoreInfos.values());
        for (SpatialDataStoreInfo spatialDataStoreInfo : datastoreInfos) {
            // An entry whose name is already registered is skipped, so a changed connection under
            // an existing name does not re-register that store.
            if ((curDataStoreNames != null && curDataStoreNames.contains(spatialDataStoreInfo.name)) || EngineType.GEOTRELLISHDFS != spatialDataStoreInfo.type) {
                continue;
            }
            registerDataStore(spatialDataStoreInfo);
        }
    }

    private void removeStaleDataStores(List<SpatialDataStoreInfo> datastoreInfos) {
        // A store is kept while any incoming entry carries its name, whatever that entry's type.
        Set<String> newDataStoreNames = getDataStoreNames(datastoreInfos);
        // Removing entries during this iteration does not fail, because the concurrent map's
        // key-set iterator is weakly consistent.
        spatialDataStoreInfos.keySet().stream().forEach(key -> {
            SpatialDataStoreInfo spatialDataStoreInfo = spatialDataStoreInfos.get(key);
            if (newDataStoreNames != null && !newDataStoreNames.contains(spatialDataStoreInfo.name)) {
                removeDataStore(key);
                // Datasets are dropped from datasetInfos by name, so any entry with that name is
                // removed, whichever store added it.
                spatialDataStoreInfo.datasets.stream().forEach(spatialDatasetInfo -> {
                    datasetInfos.remove(spatialDatasetInfo.name);
                });
            }
        });
    }

    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices) {
        return false;
    }

    @Override
    public List<String> getDataIds(int startIndex, int endIndex) {
        // The page bounds are not used, and getDataIdList returns a new empty list on each call.
        return getDataIdList();
    }

    @Override
    public int getDataIdsCount() {
        return getDataIdList().size();
    }

    private List<String>getDataIdList(){
        List<String>dataIds= Lists.newArrayList();
        return dataIds;
    }

    @Override
    public void dispose() {

    }

    @Override
    public List<Named> getDatasetInfos() {
        // A new list of the current values, so later registry changes do not alter it.
        return Lists.newArrayList(datasetInfos.values());
    }

    @Override
    public Named getDatasetInfo(String datasetName) {
        return datasetInfos.get(datasetName);
    }

    @Override
    public RsDataInfo importRsData(ImportDataSetting importInfo) {
        return null;
    }

    @Override
    public Named createDataset(Named datasetInfo) {
        return null;
    }

    @Override
    public boolean deleteDataset(String datasetName) {
        // Every call throws, whatever the name.
        throw new IllegalArgumentException("not support method for DELETE");
    }

    @Override
    public void updateDatasetInfo(Named newDatasetInfo) {

    }

    @Override
    public boolean containsDataset(String datasetName) {
        return datasetInfos.containsKey(datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasetName) {
        return Lists.newArrayList();
    }

    @Override
    public void refreshDatasoure(String datasourceName) {


    }

    @Override
    public Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount() {
        return null;
    }

    @Override
    public boolean deleteRsData(String dataId) {
        return false;
    }

    @Override
    public RsDataInfo getRsDataInfo(String dataId) {
        return null;
    }

    @Override
    public void exportRsData(ExportSetting exportSetting, OutputStream outputStream) {

    }

    private void registerDataStore(SpatialDataStoreInfo dataStoreInfo) {
        // Kerberos settings and the core and hdfs XML paths are read only from a
        // HadoopDatasourceConnectionInfo that carries an HBase Kerberos setting; otherwise HDFS is
        // reached with no Kerberos setting and authentication off.
        try {
            DatasourceConnectionInfo connectionInfo = dataStoreInfo.connectionInfo;
            HdfsKerberosSetting hdfsKerberosSetting = null;
            boolean authentication=false;
            String coreXml=null;
            String hdfsXml=null;
            if(connectionInfo instanceof HadoopDatasourceConnectionInfo){
                HBaseKerberosSetting hbaseKerberosSetting=((HadoopDatasourceConnectionInfo)connectionInfo).hbaseKerberosSetting;
                if(hbaseKerberosSetting != null){
                    // The HBase principal, keytab and krb5 paths are reused to build the HDFS
                    // Kerberos setting, together with the connection's authentication flag.
                    hdfsKerberosSetting=new HdfsKerberosSetting(hbaseKerberosSetting.userPrincipal,hbaseKerberosSetting.userKeytabPath,
                            ((HadoopDatasourceConnectionInfo)connectionInfo).authentication,hbaseKerberosSetting.krb5ConfPath);
                    authentication=((HadoopDatasourceConnectionInfo)connectionInfo).authentication;
                    coreXml = hbaseKerberosSetting.coreXml;
                    hdfsXml = hbaseKerberosSetting.hdfsXml;
                }
            }
            HDFSClient hdfsClient = new HDFSClient();
            // Creates the server directory on HDFS before the attribute store is opened over the
            // same connection.
            hdfsClient.mkdirs(connectionInfo.server,null,hdfsKerberosSetting,authentication,coreXml,hdfsXml);
            AttributeStore attributeStore = dataStoreHelper.getGeoTrellisHBaseAttributeStore(connectionInfo);
            if (attributeStore == null) {
                throw new IllegalArgumentException("failed to open the datasource");
            } else {
                List<DatasetInfo> datasetInfos = Lists.newArrayList();
                // If reading the grid datasets throws, the list stays empty and the store is still
                // registered, with no datasets.
                try {
                    datasetInfos.addAll(dataStoreHelper.getGridDatasetInfos(attributeStore, connectionInfo.dataBase, connectionInfo));
                }catch (Exception ex){

                }
                List<SpatialDatasetInfo> spatialDatasetInfos=toSpatialDatasetInfos(datasetInfos,dataStoreInfo.name);

                spatialDatasetInfos.forEach(spatialDatasetInfo1->{
                    // datasetInfos receives copies, each given the store's connection info from
                    // DataStoreHelper when it has none, while the uncopied list is attached to the
                    // store description passed in.
                    SpatialDatasetInfo copySpatialDatasetInfo=spatialDatasetInfo1.copy();
                    if (spatialDatasetInfo1.datasourceConnectionInfo == null) {
                        copySpatialDatasetInfo.datasourceConnectionInfo = dataStoreHelper.getConnectionInfo(connectionInfo);
                    }
                    this.datasetInfos.put(copySpatialDatasetInfo.name,copySpatialDatasetInfo);
                });
                dataStoreInfo.datasets=spatialDatasetInfos;
                // The description and the attribute store go under the same digest key, which
                // removeDataStore relies on.
                spatialDataStoreInfos.put(bigDataQueryHelper.getConnInfoDigest(connectionInfo), dataStoreInfo);
                attributeStores.put(bigDataQueryHelper.getConnInfoDigest(connectionInfo), attributeStore);
            }
        }
        catch (Exception ex){
            // Any failure during registration, including the null-store case, surfaces as a new
            // IllegalArgumentException that carries the message but not the cause.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
    private List<SpatialDatasetInfo> toSpatialDatasetInfos(List<DatasetInfo> datasetInfos,String dataStoreName) {
        ArrayList<SpatialDatasetInfo> spatialDatasetInfos = Lists.newArrayList();
        // Null dataset entries are skipped, and the rest are converted together with the store
        // name.
        datasetInfos.stream().filter(datasetInfo -> datasetInfo != null).forEach(datasetInfo -> {
            SpatialDatasetInfo spatialDatasetInfo = bigDataQueryHelper.getSpatialDatasetInfo(dataStoreName, datasetInfo);
            spatialDatasetInfos.add(spatialDatasetInfo);
        });
        return spatialDatasetInfos;
    }

    private void removeDataStore(String key) {
        // The description is removed only when an attribute store exists under the same key, which
        // keeps the two maps in step.
        if (attributeStores.keySet().contains(key)) {
            attributeStores.remove(key);
            spatialDataStoreInfos.remove(key);
        }
    }
    private Set<String> getDataStoreNames(Collection<SpatialDataStoreInfo> datastoreInfos) {
        // Null entries are skipped, and the result is never null, even for an empty collection.
        return datastoreInfos.stream().filter(spatialDataStoreInfo -> spatialDataStoreInfo != null).map(spatialDataStoreInfo -> spatialDataStoreInfo.name).collect(Collectors.toSet());
    }

    @Override
    public List<DatasourceConnectionInfo> getDatasourceConnectionInfos() {
        // One connection info per registered store, in map iteration order, or a new empty list
        // when no store is registered.
        if (!spatialDataStoreInfos.isEmpty()) {
            return spatialDataStoreInfos.values().stream().map(spatialDataStoreInfo -> spatialDataStoreInfo.connectionInfo).collect(Collectors.toList());
        } else {
            return Lists.newArrayList();
        }
    }

    @Override
    public List<Datasource> getAllDatasources() {
        return null;
    }
}
