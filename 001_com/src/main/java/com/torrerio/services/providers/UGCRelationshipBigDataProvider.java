/*
 * Keeps a registry of open relationship and spatial datasources, each keyed by a digest of its
 * connection info, plus a name-keyed cache of dataset descriptions, and serves dataset, field,
 * data-id and Rs data requests against them. updateInfo feeds the registry. Machine lists open
 * relationship datasources into datastoreDatasources and record their digests per machine. Spatial
 * store lists open datasources into spatialDatasources and, for editable stores, also into
 * spatialStoreDatasources. Later updates match entries by name: names that are gone are closed and
 * removed, and only new names are registered. Data ids carry the owning datasource's digest before
 * their first underscore, which is how lookups, deletes and exports find a datasource; new
 * datasets and imports go to a target chosen among editable spatial stores whenever any exist.
 */
package com.torrerio.services.providers;

import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RelationShipDataStoreInfo;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.DatasourcesUpdateListener;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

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
import org.parboiled.common.Tuple2;
import org.slf4j.cal10n.LocLogger;

public class UGCRelationshipBigDataProvider implements DatasourcesUpdateListener, RelationshipBigDataProvider {
    private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(UGCRelationshipBigDataProvider.class, resourceManager);

    /**
     * Only the write half of this lock is taken in this class, so imports, exports, updateInfo and
     * cache rebuilds run one at a time; plain reads of the maps do not take it.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    //保存存储信息摘要（connectionInfo）和存储信息的映射
    protected Map<String, SpatialDataStoreInfo> spatialDataStoreInfoMap = Maps.newConcurrentMap();
    /**
     * Every registered spatial datasource, keyed by the digest of the opened datasource's
     * connection info; spatialStoreDatasources holds the editable subset under the same keys, and
     * datastoreDatasources the relationship datasources opened per machine.
     */
    protected Map<String, Datasource> spatialDatasources = Maps.newConcurrentMap();
    protected Map<String, Datasource> spatialStoreDatasources = Maps.newConcurrentMap();
    protected Map<String, Datasource> datastoreDatasources = Maps.newConcurrentMap();
    /**
     * Dataset descriptions keyed by their name field; spatial entries are SpatialDatasetInfo
     * wrappers whose datasetName holds the dataset's name inside its datasource, and a later entry
     * with the same name replaces the earlier one.
     */
    protected Map<String, Named> datasetInfoMap = Maps.newConcurrentMap();
    /**
     * Machine name to the connection-info digests opened for it, so removeMachine knows which
     * datastoreDatasources entries to close.
     */
    protected Map<String, List<String>> machineNames = Maps.newConcurrentMap();

    private BigDataQueryHelper queryHelper = new BigDataQueryHelper();
    private DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory();

    /**
     * Last connection recorded by getDatasourceInfoOfMinDatasetCount or the setter;
     * getMinDatasetOfDatasource looks up the import target by its digest.
     */
    private DatasourceConnectionInfo connectionInfo;

    /**
     * Yields a new DataImportBuilder for each import or export; setDataImportBuilderFactory lets
     * another factory supply the builders.
     */
    private DataImportBuilderFactory dataImportBuilderFactory = () -> new DataImportBuilder();

    protected void setDataImportBuilderFactory(DataImportBuilderFactory dataImportBuilderFactory) {
        this.dataImportBuilderFactory = dataImportBuilderFactory;
    }

    /**
     * getMinDatasetOfDatasource returns non-null only when this connection's digest is a key in
     * one of the store maps it searches.
     */
    protected void setDatasourceConnectionInfo(DatasourceConnectionInfo connInfo) {
        this.connectionInfo = connInfo;
    }

    protected void setMachineNames(Map<String, List<String>> machineNames) {
        this.machineNames = machineNames;
    }

    protected void setDatastoreDatasources(Map<String, Datasource> datastoreDatasources) {
        this.datastoreDatasources = datastoreDatasources;
    }

    protected void setSpatialStoreDatasources(Map<String, Datasource> spatialStoreDatasources) {
        this.spatialStoreDatasources = spatialStoreDatasources;
    }

    /**
     * 检测关系型大数据是否可用，仅当存在可用数据源时是可用的
     */
    @Override
    public boolean isDatastoreAvailable(DataStoreType dsType) {
        // dsType is not consulted, and non-editable spatial datasources do not count; only the
        // relationship and editable spatial maps are checked.
        if (datastoreDatasources.values().isEmpty() && spatialStoreDatasources.isEmpty()) {
            return false;
        }

        Datasource datasource = null;
        if (!datastoreDatasources.values().isEmpty()) {
            datasource = getFirstNonNullDatasource(datastoreDatasources);
        }

        Datasource datasource1 = null;
        if (!spatialStoreDatasources.values().isEmpty()) {
            datasource1 = getFirstNonNullDatasource(spatialStoreDatasources);
        }

        if (datasource == null && datasource1 == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for an empty map or one whose values are all null; when several values are
     * non-null, map iteration order decides which is returned.
     */
    private Datasource getFirstNonNullDatasource(Map<String, Datasource> map) {
        return map.values().stream()
                .filter(datasource -> datasource != null)
                .findFirst()
                .orElse(null);
    }

    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException {
        // The datasource comes from the dataId's digest prefix; a helper DataException is rethrown
        // as DataIdNotExistsException with the same message, while an unknown digest surfaces as
        // IllegalArgumentException from getDatasourceByDataId.
        Datasource datasource = getDatasourceByDataId(dataId);
        try {
            return queryHelper.updateRecordset(datasource, dataId, publishedServices);
        } catch (DataException ex) {
            throw new DataIdNotExistsException(ex.getMessage());
        }
    }

    @Override
    public List<String> getDataIds(int startIndex, int endIndex) {
        // Paging by startIndex and endIndex is left to the helper, over the list built by
        // getAllDatasources.
        List<Datasource> allDatasources = getAllDatasources();
        return queryHelper.getDataIds(allDatasources, startIndex, endIndex);
    }

    @Override
    public List<Datasource> getAllDatasources() {
        // Spatial datasources come first, then relationship ones; this order decides which
        // datasource wins when two hold the same dataset name. Editable stores appear once, since
        // spatialStoreDatasources is not read here.
        List<Datasource> list = Lists.newArrayList();
        list.addAll(spatialDatasources.values());
        list.addAll(datastoreDatasources.values());
        return list;
    }

    @Override
    public int getDataIdsCount() {
        List<Datasource> allDatasources = getAllDatasources();
        return queryHelper.getDataIdsCount(allDatasources);
    }

    @Override
    public void dispose() {
        // A set, because an editable store sits in both spatial maps as the same object and is
        // closed only once; the maps are emptied before the collected datasources are closed.
        Set<Datasource> set = Sets.newHashSet();
        set.addAll(spatialDatasources.values());
        set.addAll(spatialStoreDatasources.values());
        set.addAll(datastoreDatasources.values());
        spatialDatasources.clear();
        spatialStoreDatasources.clear();
        datastoreDatasources.clear();
        closeDatasources(set);
    }

    @Override
    public List<Named> getDatasetInfos() {
        // A non-empty cache is returned as it is; the datasources are queried only when the cache
        // is empty, for example right after onDatasourcesUpdate clears it.
        List<Named> list = Lists.newArrayList(datasetInfoMap.values());
        if (!list.isEmpty()) {
            return list;
        } else if (datastoreDatasources.values().isEmpty() && spatialDatasources.values().isEmpty()) {
            return list;
        }

        for (Datasource datasource : datastoreDatasources.values()) {
            list.addAll(queryHelper.getDatasetInfos(datasource));
        }

        // Each spatial key is the digest shared with spatialDataStoreInfoMap, whose store name
        // labels the spatial dataset infos built for that datasource.
        for (String datasourceKey : spatialDatasources.keySet()) {
            String name = spatialDataStoreInfoMap.get(datasourceKey).name;
            list.addAll(queryHelper.getSpatialDatasetInfos(name, spatialDatasources.get(datasourceKey)));
        }

        // Entries are cached by name, so a name returned by two datasources keeps only the later
        // one in the cache, while both stay in the returned list.
        cacheDatasetInfos(list);

        return list;
    }

    private void cacheDatasetInfos(List<Named> list) {
        if (!list.isEmpty()) {
            for (Named named : list) {
                datasetInfoMap.put(named.name, named);
            }
        }
    }

    @Override
    public Named getDatasetInfo(String datasetName) {
        // Reads the cache only, so a dataset that a datasource holds still returns null until
        // getDatasetInfos has loaded it.
        return datasetInfoMap.get(datasetName);
    }

    @Override
    public Named createDataset(Named datasetInfo) throws DataException {
        // The target is the datasource with the fewest datasets, taken from editable spatial
        // stores when there are any and otherwise from relationship datasources.
        Datasource datasource = getDatasoureByDatasetCount();
        Named newDatasetInfo = queryHelper.createDataset(datasource, datasetInfo);
        if (newDatasetInfo != null) {
            // When the target belongs to a registered spatial store, the caller's info is wrapped
            // with the store name, and that wrapper is cached and returned in place of the
            // helper's result; datasetInfo must then be a DatasetInfo or the cast throws.
            SpatialDataStoreInfo datastoreInfo = getSpatialDataStoreInfo(datasource);
            if (datastoreInfo != null) {
                SpatialDatasetInfo spatialDatasetInfo = queryHelper.getSpatialDatasetInfo(datastoreInfo.name, (DatasetInfo) datasetInfo);
                datasetInfoMap.put(spatialDatasetInfo.name, spatialDatasetInfo);
                return spatialDatasetInfo;
            }
            // For a datasource with no spatial store info, the caller's own object is cached,
            // while the helper's result is what gets returned.
            datasetInfoMap.put(datasetInfo.name, datasetInfo);
        }

        return newDatasetInfo;
    }

    @Override
    public boolean deleteDataset(String datasetName) {
        // Only cached names can be deleted; an uncached name returns false without querying any
        // datasource.
        if (!datasetInfoMap.containsKey(datasetName)) {
            return false;
        }

        String targetName = datasetName;
        // A spatial wrapper is cached under its own name, but its datasource knows the dataset by
        // datasetName, so that name is the one searched for and deleted.
        if (datasetInfoMap.get(datasetName) instanceof SpatialDatasetInfo) {
            targetName = ((SpatialDatasetInfo) datasetInfoMap.get(datasetName)).datasetName;
        }

        List<Datasource> allDatasources = getAllDatasources();
        // Spatial datasources are searched before relationship ones, and the first one listing
        // targetName is used.
        Datasource datasource = findDatasourceContainingIn(targetName, allDatasources);
        boolean result = queryHelper.deleteDataset(targetName, datasource);
        if (result) {
            // The store's dataset list is pruned by the name used in the datasource, while the
            // cache entry is removed under the key that was passed in.
            removeDatasetsFromStore(datasource, Lists.newArrayList(targetName));
            datasetInfoMap.remove(datasetName);
        }

        return result;
    }

    private void removeDatasetsFromStore(Datasource datasource, List<String> list) {
        if (list.isEmpty()) {
            return;
        }

        SpatialDataStoreInfo datastoreInfo = getSpatialDataStoreInfo(datasource);

        if (datastoreInfo == null || datastoreInfo.datasets == null) {
            return;
        }
        // The list is rebuilt rather than edited in place, keeping only entries whose datasetName
        // is not in list.
        datastoreInfo.datasets = datastoreInfo.datasets.stream()
                .filter(p -> !list.contains(p.datasetName))
                .collect(Collectors.toList());

    }

    /**
     * Maps a datasource to its store through the connection-info digest; returns null for a blank
     * digest, a digest absent from spatialDataStoreInfoMap, or a store whose datasets were never
     * filled.
     */
    private SpatialDataStoreInfo getSpatialDataStoreInfo(Datasource datasource) {
        String digest = getDatasoureDigest(datasource);
        if (StringUtils.isBlank(digest)) return null;

        SpatialDataStoreInfo spatialDataStoreInfo = spatialDataStoreInfoMap.get(digest);
        if (spatialDataStoreInfo == null || spatialDataStoreInfo.datasets == null) return null;

        return spatialDataStoreInfo;
    }


    /**
     * Same search as findDatasourceContaining but over the given list; returns null when no
     * datasource lists the name.
     */
    private Datasource findDatasourceContainingIn(String datasetName, List<Datasource> list) {
        for (Datasource datasource : list) {
            if (datasource.getDatasets().contains(datasetName)) {
                return datasource;
            }
        }

        return null;
    }

    @Override
    public void updateDatasetInfo(Named newDatasetInfo) throws DataException {
          /*暂不支持更新dataset信息*/
        throw new NotSupportedException("updateDatasetInfo not support");
    }

    @Override
    public boolean containsDataset(String datasetName) {
        // Checks the cache only, so a dataset not yet loaded by getDatasetInfos reports false.
        return datasetInfoMap.get(datasetName) != null;
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasetName) {
        // A cached spatial wrapper's name is turned into the name its datasource uses before
        // searching; an uncached name is searched as given.
        Named datasetInfo = getDatasetInfo(datasetName);
        if (datasetInfo instanceof SpatialDatasetInfo) {
            datasetName = ((SpatialDatasetInfo) datasetInfo).datasetName;
        }

        Datasource datasource = findDatasourceContaining(datasetName);
        // An empty list, not null, when no datasource holds the dataset.
        if (datasource == null) {
            return Lists.newArrayList();
        }

        return queryHelper.getFieldInfos(datasource, datasetName);
    }

    @Override
    public void refreshDatasoure(String datasourceName) {

    }

    @Override
    public Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount() {
        // Uses the same selection as createDataset; returns null when neither editable spatial nor
        // relationship datasources exist.
        Datasource datasource = getDatasoureByDatasetCount();
        if (datasource == null) {
            return null;
        }

        DatasourceConnectionInfo connInfo = queryHelper.getDatasourceConnectionInfo(datasource);
        // Records the chosen connection as a side effect: importRsData later targets the
        // datasource with this digest, so calling this first steers the next import to the
        // least-filled datasource.
        this.connectionInfo = connInfo;
        // The count is read at this moment and can be outdated once another import or
        // createDataset adds datasets.
        return new Tuple2<>(connInfo, datasource.getDatasets().getCount());
    }

    @Override
    public RsDataInfo importRsData(ImportDataSetting setting) throws Exception {
        try {
            writeLock.lock();
            // The target is the datasource whose digest matches the recorded connectionInfo; no
            // counts are compared here.
            Datasource datasource = getMinDatasetOfDatasource();
            // The builder is chosen by the setting's data type and writes the data into the chosen
            // datasource.
            RsDataInfo rsDataInfo = dataImportBuilderFactory.getNewInstance()
                    .build(setting.dataType)
                    .createDatasourceRsDataInfo(datasource, setting);

            if (rsDataInfo != null) {
                // The lookup yields null for a datasource with no registered spatial store, in
                // which case registerRsDatasets caches the plain dataset infos.
                SpatialDataStoreInfo datastoreInfo = spatialDataStoreInfoMap
                        .get(queryHelper.getConnInfoDigest(queryHelper.getDatasourceConnectionInfo(datasource)));
                registerRsDatasets(rsDataInfo, datastoreInfo);
            }

            return rsDataInfo;
        } finally {
            writeLock.unlock();
        }
    }

    private void registerRsDatasets(RsDataInfo rsDataInfo, SpatialDataStoreInfo datastoreInfo) {
        List<RsDatasourceInfo> drsDatasourceInfos = rsDataInfo.datasoruceInfos;
        List<DatasetInfo> drsDatasetInfoList = Lists.newArrayList();
        // Dataset infos of every imported datasource are flattened into one list; a null or empty
        // datasource list leaves nothing to register.
        if (drsDatasourceInfos != null && !drsDatasourceInfos.isEmpty()) {
            for (RsDatasourceInfo datasourceinfo : drsDatasourceInfos) {
                drsDatasetInfoList.addAll(datasourceinfo.datasetInfos);
            }
        }

        for (DatasetInfo datasetInfo : drsDatasetInfoList) {
            // A store with a non-blank name gets spatial wrappers, which are cached and also
            // appended to the store's own dataset list; otherwise the plain info is cached under
            // its name.
            if (datastoreInfo != null && StringUtils.isNotBlank(datastoreInfo.name)) {
                SpatialDatasetInfo spatialDatasetInfo = queryHelper.getSpatialDatasetInfo(datastoreInfo.name, datasetInfo);
                // Spatial datasets imported here are keyed by name, as registerSpatialDatasource
                // keys them; lookups elsewhere must use the same key form.
                datasetInfoMap.put(spatialDatasetInfo.name, spatialDatasetInfo);
                if (datastoreInfo.datasets != null) {
                    datastoreInfo.datasets.add(spatialDatasetInfo);
                }
                continue;
            }
            datasetInfoMap.put(datasetInfo.name, datasetInfo);
        }
    }

    @Override
    public boolean deleteRsData(String dataId) throws DataIdNotExistsException {
        Datasource datasource = getDatasourceByDataId(dataId);
        // The helper returns the dataset infos it removed, which drive the cache cleanup below;
        // this method returns true whenever no exception is thrown.
        List<DatasetInfo> datasetInfos = queryHelper.deleteRsData(datasource, dataId);
        if (hasSpatialStoreInfo(datasource)) {
            removeRsDatasets(datasource, datasetInfos);
        } else {
            removeDatasetInfos(datasetInfos);
        }

        return true;
    }

    private void removeDatasetInfos(List<DatasetInfo> datasetInfos) {
        for (DatasetInfo info : datasetInfos) {
            datasetInfoMap.remove(info.name);
        }
    }

    private void removeRsDatasets(Datasource datasource, List<DatasetInfo> datasetInfos) {
        SpatialDataStoreInfo datastoreInfo = getSpatialDataStoreInfo(datasource);

        List<String> removedNames = Lists.newArrayList();
        for (DatasetInfo datasetInfo : datasetInfos) {
            // Cache keys here are composed as store name, underscore, dataset name, e.g. store s1
            // with dataset a gives s1_a; the store's dataset list is then filtered on these
            // composed names.
            String name = datastoreInfo.name + "_" + datasetInfo.name;
            removedNames.add(name);
            datasetInfoMap.remove(name);
        }

        if (datastoreInfo.datasets == null) {
            return;
        }
        datastoreInfo.datasets = datastoreInfo.datasets.stream()
                .filter(p -> !removedNames.contains(p.name))
                .collect(Collectors.toList());
    }

    /**
     * Returns true when the datasource belongs to a registered spatial store, so deleteRsData
     * uses removeRsDatasets for it.
     */
    private boolean hasSpatialStoreInfo(Datasource datasource) {
        SpatialDataStoreInfo datastoreInfo = getSpatialDataStoreInfo(datasource);
        if (datastoreInfo == null) return false;

        return true;
    }

    @Override
    public RsDataInfo getRsDataInfo(String dataId) throws DataIdNotExistsException {
        // The datasource comes from the dataId's digest prefix, the same way as in deleteRsData.
        RsDataInfo rsDataInfo = queryHelper.getRsDataInfo(getDatasourceByDataId(dataId), dataId);

        String datasourceKey = getDatasourceKey(dataId);
        // Only editable spatial stores get their dataset infos rewritten as spatial wrappers
        // carrying the store name; other results are returned unchanged.
        if (spatialStoreDatasources.containsKey(datasourceKey)) {
            fillSpatialDatasetInfos(spatialDataStoreInfoMap.get(datasourceKey).name, rsDataInfo);
        }

        return rsDataInfo;
    }

    /**
     * Replaces each datasource's dataset list with a new list of wrappers; a null result or a null
     * datasource list is left alone.
     */
    private void fillSpatialDatasetInfos(String datasourceName, RsDataInfo rsDataInfo) {
        if (rsDataInfo != null && rsDataInfo.datasoruceInfos != null) {
            for (RsDatasourceInfo p : rsDataInfo.datasoruceInfos) {
                List<DatasetInfo> list = new ArrayList<>();
                for (DatasetInfo w : p.datasetInfos) {
                    list.add(queryHelper.getSpatialDatasetInfo(datasourceName, w));
                }
                p.datasetInfos = list;
            }
        }
    }

    @Override
    public void exportRsData(ExportSetting setting, OutputStream out) throws DataIdNotExistsException {
        try {
            writeLock.lock();
            // The info is fetched before exporting, so for an editable spatial store the exported
            // dataset infos are the spatial wrappers.
            RsDataInfo rsDataInfo = getRsDataInfo(setting.dataId);
            Datasource datasource = getDatasourceByDataId(setting.dataId);
            dataImportBuilderFactory.getNewInstance()
                    .build(DataType.valueOf(setting.fileType.name()))
                    .exportDatasource(rsDataInfo, datasource, out);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfos) {
        writeLock.lock();
        try {
            // datastoreInfos is cast according to storeType, so RELATIONSHIP must carry
            // DataStoreMachineInfo items and SPATIAL must carry SpatialDataStoreInfo items, or
            // reading an element throws ClassCastException; other store types are ignored.
            switch (updateInfos.storeType) {
                case RELATIONSHIP:
                    updateMachines((List<DataStoreMachineInfo>) updateInfos.datastoreInfos);
                    break;
                case SPATIAL:
                    updateSpatialDatastores((List<SpatialDataStoreInfo>) updateInfos.datastoreInfos);
                    break;
                default:
                    break;
            }
        } finally {
            writeLock.unlock();
        }
    }

    private Datasource findDatasourceContaining(String datasetName) {
        List<Datasource> datasources = getAllDatasources();
        for (Datasource datasource : datasources) {
            if (datasource.getDatasets().contains(datasetName)) {
                return datasource;
            }
        }

        return null;
    }

    private Datasource getDatasourceByDataId(String dataId) throws DataIdNotExistsException {
        // The key is the text before the first underscore, e.g. abc_17 gives abc; relationship
        // datasources are checked before editable spatial ones, and non-editable spatial
        // datasources are not consulted.
        String datasoureKey = getDatasourceKey(dataId);

        Datasource datasource = datastoreDatasources.get(datasoureKey);

        if (datasource == null) {
            datasource = spatialStoreDatasources.get(datasoureKey);
        }

        if (datasource == null) {
            throw new IllegalArgumentException("the target datasource does not found");
        }
        return datasource;
    }

    private String getDatasourceKey(String dataId) throws DataIdNotExistsException {
        // An id with no underscore cannot name a datasource and is reported as
        // DataIdNotExistsException.
        int index = dataId.indexOf("_");
        if (index == -1) {
            throw new DataIdNotExistsException("the target datasource does not found");
        }

        return dataId.substring(0, index);
    }

    public Datasource getDatasoureByDatasetCount() {
        if (spatialStoreDatasources.values().isEmpty() && datastoreDatasources.values().isEmpty()) {
            return null;
        }

        // Relationship datasources are used only when no editable spatial store exists. The
        // comparator subtracts counts, e.g. 3 and 5 give -2, so the first wins; ties go to
        // whichever the map iterates first.
        if (spatialStoreDatasources.values().isEmpty()) {
            return Collections.min(datastoreDatasources.values(),
                    (datasource, datasource2) -> datasource.getDatasets().getCount()
                            - datasource2.getDatasets().getCount());
        }

        return Collections.min(spatialStoreDatasources.values(),
                (datasource, datasource2) -> datasource.getDatasets().getCount()
                        - datasource2.getDatasets().getCount());
    }

    /**
     * The datasource is looked up by the digest of the recorded connectionInfo, in editable
     * spatial stores when there are any and otherwise in relationship datasources; the result is
     * null when the digest is absent.
     */
    public Datasource getMinDatasetOfDatasource() {
        if (spatialStoreDatasources.values().isEmpty() && datastoreDatasources.values().isEmpty()) {
            return null;
        }

        if (spatialStoreDatasources.values().isEmpty()) {
            return datastoreDatasources.get(queryHelper.getConnInfoDigest(this.connectionInfo));
        }

        return spatialStoreDatasources.get(queryHelper.getConnInfoDigest(this.connectionInfo));
    }

    /**
     * The digest of the datasource's own connection info, the same key form used by every
     * datasource map.
     */
    public String getDatasoureDigest(Datasource ugoDatasource) {
        return queryHelper.getConnInfoDigest(queryHelper.getDatasourceConnectionInfo(ugoDatasource));
    }

    protected void setDatasoruceFactory(DataSourceFactory datasoruceFactory) {
        this.dataSourceFactory = datasoruceFactory;
    }


    //update spatial datastores
    private void updateSpatialDatastores(List<SpatialDataStoreInfo> spatialDatastores) {
        // The first spatial update registers every listed store. After that, stores are matched by
        // name, so a store whose name is unchanged keeps its open datasource even if its
        // connection info changed.
        if (spatialDatasources.values() == null || spatialDatasources.values().isEmpty()) {
            spatialDatastores.stream().forEach(p -> registerSpatialDatasource(p));
        } else {
            // Removal runs before adding, so stores dropped from the list are closed before new
            // names are registered.
            removeStaleSpatialDatastores(spatialDatastores);
            addNewSpatialDatastores(spatialDatastores);
        }
    }

    private void addNewSpatialDatastores(List<SpatialDataStoreInfo> spatialDatastores) {
        // Names come from the registered store infos, so a store that registerSpatialDatasource
        // skipped, such as one with the HBASE engine, is absent and is tried again on each update.
        Set<String> names = collectDatastoreNames(spatialDataStoreInfoMap.values());
        for (SpatialDataStoreInfo datastoreInfo : spatialDatastores) {
            if (names != null && names.contains(datastoreInfo.name)) {
                continue;
            }

            registerSpatialDatasource(datastoreInfo);

        }
    }

    private void removeStaleSpatialDatastores(List<SpatialDataStoreInfo> spatialDatastores) {
        Set<String> names = collectDatastoreNames(spatialDatastores);
        // Each registered store whose name is missing from the new list has its datasource closed
        // and its datasets dropped from the cache by name.
        spatialDataStoreInfoMap.keySet().stream().forEach(keyStr -> {
            SpatialDataStoreInfo infoObj = spatialDataStoreInfoMap.get(keyStr);
            if (names == null || names.contains(infoObj.name)) {
                return;
            }

            removeSpatialDatasource(keyStr);
            infoObj.datasets.stream().forEach(p -> datasetInfoMap.remove(p.name));
        });
    }

    private void registerSpatialDatasource(SpatialDataStoreInfo spatialDataStoreInfo) {
        // Stores with no engine type or with the HBASE engine are neither opened nor recorded.
        if (spatialDataStoreInfo.connectionInfo.engineType == null
                || spatialDataStoreInfo.connectionInfo.engineType.equals(EngineType.HBASE)) {
            return;
        }

        Datasource datasoruce = dataSourceFactory.openOrCreateDatasource(spatialDataStoreInfo.connectionInfo);
        // A datasource the factory could not open aborts the whole update with
        // IllegalArgumentException; stores registered earlier in the same list stay registered.
        if (!datasoruce.isOpened()) {
            throw new IllegalArgumentException("failed to open the datasource");
        }

        List<SpatialDatasetInfo> spatialDatasetInfos = queryHelper.getSpatialDatasetInfos(spatialDataStoreInfo.name, datasoruce);

        // The key comes from the opened datasource's connection info rather than the supplied one,
        // so it matches what getDatasoureDigest computes later.
        String digest = queryHelper.getConnInfoDigest(queryHelper.getDatasourceConnectionInfo(datasoruce));
        // Only editable stores become candidates for createDataset, imports and
        // getDatasourceConnectionInfos.
        if (spatialDataStoreInfo.editable) {
            spatialStoreDatasources.put(digest, datasoruce);
        }
        //将空间数据子数据集填充
        spatialDataStoreInfo.datasets = spatialDatasetInfos;

        spatialDatasources.put(digest, datasoruce);
        spatialDataStoreInfoMap.put(digest, spatialDataStoreInfo);
        spatialDatasetInfos.stream().forEach(infoObj -> datasetInfoMap.put(infoObj.name, infoObj));
    }

    /**
     * Unknown keys are ignored; otherwise the entry is removed from the spatial maps and the store
     * info map, and the datasource is then closed.
     */
    private void removeSpatialDatasource(String key) {
        if (!spatialDatasources.keySet().contains(key)) {
            return;
        }

        Datasource datasource = spatialDatasources.get(key);
        spatialDatasources.remove(key);
        spatialStoreDatasources.remove(key);
        spatialDataStoreInfoMap.remove(key);
        closeDatasource(datasource);
    }

    private Set<String> collectDatastoreNames(Collection<SpatialDataStoreInfo> spatialDatastores) {
        // Null store infos are skipped and duplicate names collapse into one.
        return spatialDatastores.stream().filter(p -> p != null).map(p -> p.name).collect(Collectors.toSet());
    }

    private Datasource openDatasource(DatasourceConnectionInfo datasourceConnectionInfo) {
        return dataSourceFactory.openOrCreateDatasource(datasourceConnectionInfo);
    }


    //update machines
    private void updateMachines(List<DataStoreMachineInfo> machines) {
        // The first machine update registers every machine; later ones drop machines missing from
        // the list and register only names not yet known, so a known machine's datastores are not
        // read again.
        if (machineNames.keySet() == null || machineNames.keySet().isEmpty()) {
            machines.stream().forEach(infoObj -> registerMachine(infoObj));
        } else {
            removeStaleMachines(machines);
            addNewMachines(machines);
        }
    }

    private void addNewMachines(List<DataStoreMachineInfo> machines) {
        // A live view of the map's keys, so a name repeated in the same list is skipped once its
        // first occurrence has been registered.
        Set<String> machineStrings = machineNames.keySet();
        machines.stream().forEach(infoObj -> {
            // 已注册的 machine 不再重新注册
            if (!machineStrings.contains(infoObj.name)) {
                this.registerMachine(infoObj);
            }
        });
    }

    private void registerMachine(DataStoreMachineInfo dataStoreMachineInfo) {
        List<DataStoreInfo> datastoreInfos = dataStoreMachineInfo.dataStoreInfos;
        // This local list shadows the field of the same name; it collects the digests opened for
        // this machine and is then stored under the machine's name.
        List<String> machineNames = Lists.newArrayList();
        // Only relationship datastores are opened: each connection info becomes a datasource keyed
        // by its digest, and that datasource's datasets go into the cache.
        datastoreInfos.stream()
                .filter(infoObj -> DataStoreType.RELATIONSHIP == infoObj.getDatastoreType())
                .forEach(infoObj -> {
                    ((RelationShipDataStoreInfo) infoObj).connectionInfos.forEach(p -> {
                        Datasource datasource = this.openDatasource(p);
                        // Here the digest comes from the supplied connection info, whereas spatial
                        // registration takes it from the opened datasource.
                        datastoreDatasources.put(queryHelper.getConnInfoDigest(p), datasource);
                        machineNames.add(queryHelper.getConnInfoDigest(p));
                        List<DatasetInfo> datasetInfos = queryHelper.getDatasetInfos(datasource);

                        datasetInfos.stream().forEach(datasetInfo -> datasetInfoMap.put(datasetInfo.name, datasetInfo));
                    });
                });

        this.machineNames.put(dataStoreMachineInfo.name, machineNames);
    }

    private void removeStaleMachines(List<DataStoreMachineInfo> machines) {
        // Machines are matched by name; each machine missing from the new list has its datasources
        // closed and its entry removed.
        Set<String> machineStrings = machines.stream().map(infoObj -> infoObj.name).collect(Collectors.toSet());
        this.machineNames.keySet().forEach(keyStr -> {
            if (machineStrings.contains(keyStr)) {
                return;
            }

            removeMachine(keyStr);
            this.machineNames.remove(keyStr);
        });
    }


    private void removeMachine(String identificator) {
        List<Datasource> list = Lists.newArrayList();
        // Datasets are read from each datasource before any is closed, which is why closing waits
        // until after the loop.
        this.machineNames.get(identificator).stream().forEach(p -> {
            Datasource datasource = datastoreDatasources.get(p);
            list.add(datasource);
            datastoreDatasources.remove(p);
            // remove stale datasets
            List<DatasetInfo> datasetInfos = queryHelper.getDatasetInfos(datasource);
            datasetInfos.stream().forEach(infoObj -> datasetInfoMap.remove(infoObj.name));
        });

        closeDatasources(list);
    }

    private void closeDatasources(Collection<Datasource> list) {
        if (list == null || list.size() < 1) {
            return;
        }


        for (Datasource datasource : list) {
            closeDatasource(datasource);
        }
    }

    private void closeDatasource(Datasource datasource) {
        if (datasource == null) {
            return;
        }

        try {
            // A failing close is ignored, so closeDatasources goes on to the next datasource.
            datasource.close();
        } catch (Exception e) {
        }
    }


    /**
     * Replaces the helper used for every query, digest and connection-info lookup in this class.
     */
    public void setHelper(BigDataQueryHelper helper) {
        this.queryHelper = helper;
    }

    @Override
    public List<DatasourceConnectionInfo> getDatasourceConnectionInfos() {
        List<DatasourceConnectionInfo> list = Lists.newArrayList();
        // Only editable spatial stores are listed; relationship datasources are not included.
        Iterator<Datasource> iterator = spatialStoreDatasources.values().iterator();
        while (iterator.hasNext()) {
            Datasource next = iterator.next();
            list.add(queryHelper.getDatasourceConnectionInfo(next));
        }

        return list;
    }

    @Override
    public void onDatasourcesUpdate() {
        writeLock.lock();
        try {
            // Clearing the cache first makes getDatasetInfos query every datasource again instead
            // of returning the old entries.
            datasetInfoMap.clear();
            getDatasetInfos();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Supplies a builder on each call; the default creates a new DataImportBuilder each time.
     */
    interface DataImportBuilderFactory {
        DataImportBuilder getNewInstance();
    }
}
