/*
 * Exposes GeoTools DataStores through the data provider interface: reading features, editing them,
 * describing datasources and datasets, and building vector tiles. setProviderContext must run
 * first. It takes the datastores that the subclass's initDataStores returns and indexes them by
 * alias into several maps. It then loads the dataset list into datasetInfoMap and starts a
 * refresher that rebuilds that list every 120 seconds. Every query and edit checks the dataset
 * against datasetInfoMap, takes the shared read or write lock, and delegates to the
 * GeoToolsQueryHelper that the subclass returns for the datasource. Edits keep featureCountCache
 * current without reloading the store, and dispose stops the background executors.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.providers.util.AbstractGeoToolsMVTLayerQuery;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.DefaultMVTGenerator;
import com.torrerio.services.providers.util.DefaultPrjCoordSysGetter;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.util.MVTQueryParameterAlterForDataProvider;
import com.torrerio.services.providers.util.QueryExpectCountGetter;
import com.torrerio.services.providers.util.SQLParserUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.type.GeometryTypeImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.json.JSONException;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.identity.FeatureId;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.cal10n.LocLogger;

/**
 * Subclasses supply the datastores, the per-datasource query helper and a fallback WKT; this class
 * owns the caches, the locking and the dispatch of query parameters to the helper.
 */
public abstract class AbstractGeoToolsDataProvider implements CoordTransferCapabilities, DataProvider, Disposable,
        GetFeatureSupportDynamicProj, MVTSupportedProvider, ProviderContextAware {

    /**
     * 客户化资源类
     */
    protected static final ResourceManager resource = new ResourceManager(GeoToolsDataProviderResource.class);
    /**
     * 特化日志记录类
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(AbstractGeoToolsDataProvider.class, resource);
    /**
     * Limit used by getFeature(dataSourceName, queryParam) when the caller gives no maxFeatures,
     * so an SQL query without paging returns at most 1000 features.
     */
    private static final int defaultMaxFeatures = 1000;
    //provider的读写锁
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Every query method holds readLock around its helper call, and every edit holds writeLock, so
     * an edit excludes all queries and other edits on this provider instance. The dataset
     * existence checks run before the lock is taken, and getFieldInfos takes no lock.
     */
    protected ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    protected ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    /**
     * dispose calls dispose on every value here; this class never puts entries into it.
     */
    protected Map<String, GeoToolsQueryHelper> queryHelpers = Maps.newConcurrentMap();
    /**
     * This map and the two below are replaced as whole maps in setProviderContext, and only
     * connection infos with a non-empty alias appear in them.
     */
    protected Map<String, DataStore> dataStoreMap = Maps.newConcurrentMap(); // key 为datasource name, value 为datastore
    protected Map<String, DatasourceInfo> datasourceInfoMap = Maps.newConcurrentMap(); // key 为 datasource name
    protected Map<String, DatasourceConnectionInfo> datasourceConnInfoMap = Maps.newConcurrentMap(); // key 为 datasource name
    //key 为 datasource name
    protected Map<String, List<DatasetVectorInfo>> datasetInfoMap = Maps.newConcurrentMap();
    /**
     * Recreated by each setProviderContext after the previous one is shut down. dispose sets it to
     * null, which turns refreshDatasetInfosNow into a no-op.
     */
    protected ScheduledExecutorService executors; // 定时刷新 datasetInfoMap
    /**
     * Keyed by dataset name alone. getFeatureCount returns -1 for a name with no entry.
     * addFeatures, deleteFeatures and clearFeatures adjust the entries in place rather than
     * recounting the store.
     */
    protected volatile Map<String, Integer> featureCountCache = Maps.newConcurrentMap(); // key 为数据集名称
    //key 为 datasourcename_datasetname
    protected Map<String, List<FieldInfo>> fieldInfosMap = Maps.newConcurrentMap();

    /**
     * Null until setProviderContext gets past datastore initialisation. getMVTTile hands this pool
     * to GeoToolsMVTLayerQuery.
     */
    private ExecutorService mvtThreadPool;
    /**
     * Read only when mvtThreadPool is created, so setThreadsPerCore affects the pool only if it is
     * called before setProviderContext. For example, 4 processors with the default 8 give 32 tile
     * threads.
     */
    private int threadsPerCore = 8;

    @Override
    public void setProviderContext(ProviderContext context) {
        // In the SOLE_EXTEND_MODULE start mode the provider refuses to initialise and reports a
        // missing license to the caller.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            //license无效时，抛出异常给客户
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. " +
                    "Please makde sure the license is correctly configured");
        }
        //初始化datastore列表
        Map<DatasourceConnectionInfo, DataStore> datastores = initDataStores(context);
        // With no datastores the method returns early. All maps keep their previous (initially
        // empty) contents, so every dataset check then fails, and neither the refresher nor the
        // MVT pool is created.
        if (datastores == null || datastores.size() == 0) {
            locLogger.warn("failed to init datastore ");
            return;
        }
        // If building the datasource infos fails, no map has been replaced yet. The IOException is
        // turned into an IllegalArgumentException carrying the original message.
        try {
            datasourceInfoMap = createDatasourceInfoMap(datastores);
        } catch (IOException e) {
            throw new IllegalArgumentException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_DSINFO_FAILED, e.getMessage
                    ()));
        }
        // datasourceConnInfoMap and dataStoreMap must be assigned before loadDatasetInfoMap,
        // because loadDatasetVectorInfos reads datasourceConnInfoMap to attach connection info to
        // each dataset.
        datasourceConnInfoMap = createDatasourceConnInfoMap(datastores);
        dataStoreMap = createDataStoreMap(datastores);
        datasetInfoMap = loadDatasetInfoMap(dataStoreMap);

        // Shutting down the old refresher first means a repeated setProviderContext does not leave
        // two refresh tasks running.
        if (executors != null) {
            executors.shutdownNow();
        }
        //定时任务,每2分钟刷新一次dataStore中的数据集变化
        executors = Executors.newScheduledThreadPool(1, new NamedThreadFactory(
                "datasetInfoRefresher"));
        // The first refresh runs 10 seconds after initialisation, and each later one starts 120
        // seconds after the previous run ends. With a fixed delay, a slow reload never overlaps
        // the next one.
        executors.scheduleWithFixedDelay(new RefreshDatasetInfosTask(), 10, 120, TimeUnit.SECONDS);

        // The pool size is the number of available processors times getThreadsPerCore().
        mvtThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * getThreadsPerCore(),
                new NamedThreadFactory("mvt_generator"));
    }

    public int getThreadsPerCore() {
        return threadsPerCore;
    }

    public void setThreadsPerCore(int threadsPerCore) {
        this.threadsPerCore = threadsPerCore;
    }

    /**
     * Indexes connection infos by alias. Entries with an empty or null alias are dropped. If two
     * keys share an alias, the one iterated last wins. A null input yields an empty concurrent
     * map.
     */
    private Map<String, DatasourceConnectionInfo> createDatasourceConnInfoMap(Map<DatasourceConnectionInfo, DataStore> datastores) {
        if (datastores == null) {
            return Maps.newConcurrentMap();
        }
        Map<String, DatasourceConnectionInfo> map = Maps.newConcurrentMap();
        Set<DatasourceConnectionInfo> keys = datastores.keySet();
        for (DatasourceConnectionInfo key : keys) {
            if (!StringUtils.isEmpty(key.alias)) {
                map.put(key.alias, key);
            }
        }
        return map;
    }

    /**
     * Same alias rules as createDatasourceConnInfoMap, so both maps always have the same key set
     * for a given input.
     */
    private Map<String, DataStore> createDataStoreMap(Map<DatasourceConnectionInfo, DataStore> datasourceDatastores) {
        if (datasourceDatastores == null) {
            return Maps.newConcurrentMap();
        }
        Map<String, DataStore> map = Maps.newConcurrentMap();
        Set<DatasourceConnectionInfo> keys = datasourceDatastores.keySet();
        for (DatasourceConnectionInfo key : keys) {
            DataStore datastore = datasourceDatastores.get(key);
            if (!StringUtils.isEmpty(key.alias)) {
                map.put(key.alias, datastore);
            }
        }
        return map;

    }

    /**
     * Releases the helpers and the background threads but leaves all cached maps in place.
     * shutdownNow interrupts a refresh in progress, while shutdown on the MVT pool lets already
     * queued tile tasks finish.
     */
    @Override
    public void dispose() {
        for (GeoToolsQueryHelper queryHelper : queryHelpers.values()) {
            queryHelper.dispose();
        }
        if (executors != null) {
            executors.shutdownNow();
            // Setting the field to null makes refreshDatasetInfosNow skip scheduling after
            // disposal.
            executors = null;
        }
        if (mvtThreadPool != null) {
            mvtThreadPool.shutdown();
        }
    }

    @Override
    public boolean createDataset(String dataSourceName, DatasetInfo datasetInfo) {
        throw new UnsupportedOperationException(resource
                .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_CREATE_DATASET));
    }

    /**
     * The existence check runs before the write lock. Caches are cleared only after removeSchema
     * succeeds. On IOException the method returns false and the cached dataset and field infos
     * stay as they were. featureCountCache is not touched.
     */
    @Override
    public boolean deleteDataset(String dataSourceName, String datasetName) {
        checkDatasetExists(dataSourceName, datasetName);
        DataStore dataStore = dataStoreMap.get(dataSourceName);
        writeLock.lock();
        try {
            // If no datastore is registered under dataSourceName, the datasetInfoMap check above
            // has normally already thrown.
            dataStore.removeSchema(datasetName);

            // 同步清除缓存的数据集信息和字段信息
            removeDatasetInfo(dataSourceName, datasetName);
            removeFieldInfos(dataSourceName, datasetName);
        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
            return false;
        } finally {
            writeLock.unlock();
        }

        return true;
    }

    /**
     * The key format datasource_dataset must match the one built in getFieldInfos, or the cached
     * field list would survive the deletion.
     */
    private void removeFieldInfos(String dataSourceName, String datasetName) {
        String key = dataSourceName + "_" + datasetName;
        fieldInfosMap.remove(key);
    }

    /**
     * Removes every cached entry with that exact name by iterating the datasource's cached list in
     * place. The list must therefore be mutable, which loadDatasetVectorInfos ensures by building
     * it with Lists.newArrayList. The next scheduled refresh replaces the whole map anyway.
     */
    private void removeDatasetInfo(String dataSourceName, String datasetName) {
        Iterator<DatasetVectorInfo> iterator = datasetInfoMap.get(dataSourceName).iterator();
        while (iterator.hasNext()) {
            boolean remove = datasetName.equals(iterator.next().name);
            if (remove) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike checkDatasetExists, this reports a missing datasource or dataset as false instead of
     * throwing, and it skips the checkHBaseFilterDatasetnameExists hook.
     */
    @Override
    public boolean containsDataset(String dataSourceName, String datasetName) {
        if (!datasetInfoMap.containsKey(dataSourceName)) {
            return false;
        }
        if (!isDatasetExists(datasetInfoMap.get(dataSourceName), datasetName)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean renameDataset(String dataSourceName, String oldDatasetName, String newDatasetName) {
        throw new UnsupportedOperationException(resource
                .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_RENAME_DATASET));
    }

    @Override
    public boolean copyDataset(String srcDataSourceName, String srcDatasetName, String desDataSourceName,
                               String desDatasetName) {
        throw new UnsupportedOperationException(resource
                .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_COPY_DATASET));
    }

    /**
     * Converts each feature against the dataset schema and inserts them through the helper. It
     * then builds the result from the returned feature ids, and adds the number of inserted ids to
     * featureCountCache.
     */
    @Override
    public EditResult addFeatures(String dataSourceName, String datasetName,
                                  List<com.torrerio.services.components.commontypes.Feature> features) {
        EditResult editResult = new EditResult();
        this.checkDatasetExists(dataSourceName, datasetName);
        writeLock.lock();
        try {
            // The schema fixes the attribute order that convertFeature fills, so features may list
            // their fields in any order.
            SimpleFeatureType type = findFeatureSource(dataSourceName, datasetName)
                    .getSchema();
            List<SimpleFeature> simpleFeatures = new ArrayList<>();
            // One slot per input feature. Features without a geometry leave their slot null, so
            // bounds stay aligned with the feature positions.
            Rectangle2D[] bounds = new Rectangle2D[features.size()];
            for (int i = 0; i < features.size(); i++) {
                com.torrerio.services.components.commontypes.Feature feature = features.get(i);
                if (feature.geometry != null) {
                    bounds[i] = feature.geometry.getBounds();
                }
                simpleFeatures.add(convertFeature(type, feature));
            }
            List<FeatureId> fids = getQueryHelperByDatasourceName(dataSourceName)
                    .addFeatures(datasetName, simpleFeatures);
            // This replaces the empty EditResult created at the top, so a result is only marked
            // succeeded after the helper returns ids.
            editResult = buildAddFeaturesResult(fids, bounds);
            //将数量添加到缓存里面，无需reload数据库
            featureCountCache.put(datasetName,
                    featureCountCache.get(datasetName) == null ? fids.size() : (featureCountCache.get(datasetName) + fids
                            .size()));
        } catch (IOException e) {
            // IOException from the schema lookup or the insert becomes
            // GeoToolsDataProviderException. The write lock is still released in the finally
            // block.
            throw new GeoToolsDataProviderException(resource
                    .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_ADD_FEATURE_FAILED), e);
        } finally {
            writeLock.unlock();
        }

        return editResult;
    }

    /**
     * Turns the store's feature ids into integers by taking the text after the last dot. For
     * example "roads.42" gives 42, and an id without a dot is parsed whole. A non-numeric suffix
     * throws NumberFormatException.
     */
    protected EditResult buildAddFeaturesResult(List<FeatureId> fids, Rectangle2D[] rectangle2Ds) {
        EditResult editResult = new EditResult();

        //从要素 id 中解析出数字 id
        int[] ids = new int[fids.size()];
        for (int i = 0; i < ids.length; i++) {
            String id = fids.get(i).getID();
            ids[i] = Integer.valueOf(id.substring(id.lastIndexOf(".") + 1));
        }
        editResult.ids = ids;
        // The result bounds are the union of the per-feature rectangles collected in addFeatures.
        editResult.bounds = Rectangle2D.union(rectangle2Ds);
        editResult.succeed = true;
        return editResult;
    }

    /**
     * Maps the geometry binding class by exact equality. Point and MultiPoint become POINT,
     * LineString and MultiLineString become LINE, and Polygon and MultiPolygon become REGION. Any
     * other binding, such as the generic Geometry class, becomes UNDEFINED.
     */
    private DatasetType toDatasetType(GeometryType geometryType) {
        Class classType = geometryType.getBinding();
        if (Point.class.equals(classType) || MultiPoint.class.equals(classType)) {
            return DatasetType.POINT;
        }
        if (MultiLineString.class.equals(classType) || LineString.class.equals(classType)) {
            return DatasetType.LINE;
        }
        if (Polygon.class.equals(classType) || MultiPolygon.class.equals(classType)) {
            return DatasetType.REGION;
        }
        return DatasetType.UNDEFINED;
    }

    /**
     * The result echoes the requested ids, not the ids actually removed. Any exception from the
     * helper is wrapped in GeoToolsDataProviderException.
     */
    @Override
    public EditResult deleteFeatures(String dataSourceName, String datasetName, int[] ids) {
        EditResult editResult = new EditResult();
        this.checkDatasetExists(dataSourceName, datasetName);
        writeLock.lock();
        try {
            getQueryHelperByDatasourceName(dataSourceName).removeFeatures(datasetName, ids);
            editResult.succeed = true;
            editResult.ids = ids;
            // The cached count drops by the number of requested ids, floored at zero, and only if
            // a count is already cached. For example, 5 cached with 7 ids requested gives 0.
            featureCountCache.computeIfPresent(datasetName, (k, v) -> v > ids.length ? v - ids.length : 0);
        } catch (Exception e) {
            throw new GeoToolsDataProviderException(resource
                    .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DELETE_FEATURE_FAILED), e);
        } finally {
            writeLock.unlock();
        }
        return editResult;
    }

    /**
     * Deletes by query. The attribute filter is validated against the dataset's field names before
     * the write lock is taken, so an invalid filter fails without blocking readers.
     */
    @Override
    public EditResult deleteFeatures(String dataSourceName, QueryParameter queryParameter) {
        EditResult editResult = new EditResult();
        this.checkDatasetExists(dataSourceName, queryParameter.name);
        this.checkAttributeFilter(dataSourceName, queryParameter.name, queryParameter.attributeFilter);
        writeLock.lock();
        try {
            getQueryHelperByDatasourceName(dataSourceName).removeFeatures(queryParameter);
            editResult.succeed = true;
            editResult.ids = queryParameter.ids;
            // The cached count is adjusted only when the query carries explicit ids. A delete by
            // attribute filter alone leaves featureCountCache unchanged.
            if (editResult.ids != null) {
                featureCountCache.computeIfPresent(queryParameter.name,
                        (k, v) -> v > editResult.ids.length ? v - editResult.ids.length : 0);
            }
        } catch (Exception e) {
            throw new GeoToolsDataProviderException(resource
                    .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DELETE_FEATURE_FAILED), e);
        } finally {
            writeLock.unlock();
        }
        return editResult;
    }


    /**
     * Collects the non-null field names through getFieldInfos, which may load and cache them on
     * first use, and lets SQLParserUtil judge the filter against them.
     */
    private void checkAttributeFilter(String dataSourceName, String datasetName, String attributeFilter) {
        List<String> fieldNames = getFieldInfos(dataSourceName, datasetName).stream().filter(fieldInfo -> fieldInfo != null)
                .map(fieldInfo -> fieldInfo.name).collect(Collectors.toList());
        SQLParserUtil.checkFieldNameBySqlStatement(attributeFilter, fieldNames);
    }

    /**
     * Bounds query with no reprojection of the results.
     */
    public List<Feature> getFeature(String dataSourceName, String iportalItemName, Rectangle2D bounds, String
            attributeFilter, String[] fields) {
        return getFeature(dataSourceName, iportalItemName, bounds, attributeFilter, fields, null);
    }

    /**
     * The dataset's own cached coordinate system is passed as the source system of the bounds, and
     * resultPrjCoordSys, when given, is the target for the returned features.
     */
    public List<Feature> getFeature(String dataSourceName, String iportalItemName, Rectangle2D bounds, String
            attributeFilter, String[] fields, PrjCoordSys resultPrjCoordSys) {
        this.checkDatasetExists(dataSourceName, iportalItemName);
        readLock.lock();
        try {
            DatasetInfo datasetInfo = getDatasetInfo(dataSourceName, iportalItemName);
            GetFeatureResult result = getQueryHelperByDatasourceName(dataSourceName).getFeatureByBounds(iportalItemName, bounds, datasetInfo.prjCoordSys,
                    attributeFilter, fields, resultPrjCoordSys);
            return result.features;
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The result ids are read from the input features, not from the helper. featureCountCache is
     * unchanged because updates do not change the number of features.
     */
    @Override
    public EditResult updateFeatures(String dataSourceName, String datasetName,
                                     List<com.torrerio.services.components.commontypes.Feature> features) {
        EditResult editResult = new EditResult();
        this.checkDatasetExists(dataSourceName, datasetName);
        writeLock.lock();
        try {
            getQueryHelperByDatasourceName(dataSourceName).updateFeatures(datasetName, features);
            editResult.succeed = true;
            int[] ids = new int[features.size()];
            for (int i = 0; i < features.size(); i++) {
                ids[i] = features.get(i).getID();
            }
            editResult.ids = ids;
        } catch (IOException e) {
            throw new GeoToolsDataProviderException(resource
                    .getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UPDATE_FEATURE_FAILED), e);
        } finally {
            writeLock.unlock();
        }
        return editResult;
    }

    /**
     * Unlike the other edits, a failure here is logged and reported as false instead of thrown. On
     * success the cached count is set to 0.
     */
    @Override
    public boolean clearFeatures(String dataSourceName, String datasetName) {
        boolean clearResult = false;
        this.checkDatasetExists(dataSourceName, datasetName);
        writeLock.lock();
        try {
            getQueryHelperByDatasourceName(dataSourceName).clearFeatures(datasetName);
            clearResult = true;
            featureCountCache.put(datasetName, 0);
        } catch (Exception e) {
            locLogger.warn(
                    resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_CLEAR_FEATURE_FAILED),
                    e);
        } finally {
            writeLock.unlock();
        }
        return clearResult;
    }

    /**
     * With start and end both 0, idQuery derives a maximum of 0 from end minus start, and the
     * helper interprets that value.
     */
    @Override
    public List<Feature> getFeature(String dataSourceName, String iportalItemName, int[] ids, String[] fields) {
        GetFeatureResult result = idQuery(dataSourceName, iportalItemName, ids, fields, 0, 0, null);
        return result.features;
    }

    /**
     * The maximum passed on is end minus start. For example, start 10 and end 30 give 20.
     */
    @Override
    public List<Feature> getFeature(String dataSourceName, String iportalItemName, int[] ids, String[] fields, int start,
                                    int end) {
        GetFeatureResult result = idQuery(dataSourceName, iportalItemName, ids, fields, start, end, null);
        return result.features;
    }

    @Override
    public List<Feature> getFeature(String dataSourceName, String iportalItemName,
                                    com.torrerio.services.components.commontypes.Geometry geometry, double minimumDistance, String attributeFilter,
                                    String[] fields) {
        // Buffer query without paging: start 0 and maxFeatures -1, which the middle bufferQuery
        // overload turns into end -1.
        GetFeatureResult result = bufferQuery(dataSourceName, iportalItemName, geometry, minimumDistance, attributeFilter,
                fields, null);
        return result.features;
    }

    @Override
    public List<Feature> getFeature(String dataSourceName, String iportalItemName,
                                    com.torrerio.services.components.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode,
                                    String attributeFilter, String[] fields) {
        return getFeature(dataSourceName, iportalItemName, geometry, spatialQueryMode, attributeFilter, fields, null);
    }

    public List<Feature> getFeature(String dataSourceName, String iportalItemName,
                                    com.torrerio.services.components.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode,
                                    String attributeFilter, String[] fields, PrjCoordSys resultPrjCoordSys) {
        // Passes start 0 and maxFeatures -1, so the ten-argument spatialQuery receives end = 0 +
        // (-1) = -1 and maxFeatures -1.
        GetFeatureResult result = spatialQuery(dataSourceName, iportalItemName, geometry, spatialQueryMode, attributeFilter,
                fields, resultPrjCoordSys, 0, -1);
        return result.features;
    }

    @Override
    public List<Feature> getFeature(String dataSourceName, QueryParameter queryParam) {
        // Uses the default limit of 1000 features.
        return getFeature(dataSourceName, queryParam, defaultMaxFeatures);
    }

    @Override
    public List<Feature> getFeature(String dataSourceName, QueryParameter queryParam, int maxFeatures) {
        return getFeature(dataSourceName, queryParam, maxFeatures, null);
    }

    /**
     * Routes through sqlQuery with start 0, so end equals maxFeatures. For example, 1000 gives the
     * range 0 to 1000.
     */
    public List<Feature> getFeature(String dataSourceName, QueryParameter queryParam, int maxFeatures, PrjCoordSys prjCoordSys) {
        GetFeatureResult result = sqlQuery(dataSourceName, queryParam, maxFeatures, prjCoordSys);
        return result.features;
    }

    /**
     * Dispatches on both the type enum and the runtime class of the parameters. When they
     * disagree, or the type is none of the five handled here, the method returns null.
     */
    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {

        if (GetFeatureParameters.Type.ID.equals(parameters.type) && parameters instanceof GetFeatureParameters.IDParameters) {
            // id 或者 sid数组形式的查询
            GetFeatureParameters.IDParameters idParameter = (GetFeatureParameters.IDParameters) parameters;
            //sids不为空则为sid形式的查询
            if (ArrayUtils.isEmpty(idParameter.ids) && !ArrayUtils.isEmpty(idParameter.sIds)) {
                // The string-id form is used only when the integer ids are empty and the string
                // ids are not. When both are empty, the integer-id branch below handles the call.
                return sidQuery(idParameter.datasourceName, idParameter.datasetName, idParameter.sIds, idParameter.fields, idParameter.targetPrj,
                        parameters.fromIndex, parameters.toIndex, parameters.maxFeatures);
            } else {
                //否则为idarray的形式
                return idQuery(idParameter.datasourceName, idParameter.datasetName, idParameter.ids, idParameter.fields, idParameter.fromIndex,
                        idParameter.toIndex, idParameter.targetPrj, idParameter.maxFeatures);
            }
        } else if (GetFeatureParameters.Type.SQL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SQLParameters) {
            // sql过滤查询
            GetFeatureParameters.SQLParameters sqlParameter = (GetFeatureParameters.SQLParameters) parameters;
            // fromIndex and toIndex pass through unchanged, so the end index here is not
            // recomputed from maxFeatures as in the shorter sqlQuery overloads.
            return sqlQuery(sqlParameter.datasourceName, sqlParameter.queryParam, parameters.maxFeatures,
                    parameters.targetPrj, parameters.fromIndex, parameters.toIndex);
        } else if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type) && parameters instanceof GetFeatureParameters.BoundsParameters) {
            // 范围查询
            GetFeatureParameters.BoundsParameters boundsParameter = (GetFeatureParameters.BoundsParameters) parameters;
            return boundsQuery(boundsParameter.datasourceName, boundsParameter.datasetName, boundsParameter.bounds,
                    boundsParameter.attributeFilter, boundsParameter.fields, boundsParameter.targetPrj, boundsParameter.fromIndex,
                    boundsParameter.toIndex,
                    boundsParameter.maxFeatures);

        } else if (GetFeatureParameters.Type.BUFFER.equals(parameters.type) && parameters instanceof GetFeatureParameters.BufferParameters) {
            // 缓冲区查询
            GetFeatureParameters.BufferParameters bufferParameter = (GetFeatureParameters.BufferParameters) parameters;
            return bufferQuery(bufferParameter.datasourceName, bufferParameter.datasetName, bufferParameter.geometry,
                    bufferParameter.bufferDistance, bufferParameter.attributeFilter, bufferParameter.fields, bufferParameter.targetPrj,
                    parameters.fromIndex, parameters.toIndex, parameters.maxFeatures);
        } else if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SpatialParameters) {
            // 空间查询
            GetFeatureParameters.SpatialParameters spatialParameters = (GetFeatureParameters.SpatialParameters) parameters;
            return spatialQuery(spatialParameters.datasourceName, spatialParameters.datasetName, spatialParameters.geometry,
                    spatialParameters.spatialQueryMode, spatialParameters.attributeFilter, spatialParameters.fields, spatialParameters.targetPrj
                    , spatialParameters.fromIndex, spatialParameters.toIndex, spatialParameters.maxFeatures);
        }

        return null;
    }

    /**
     * A negative maxFeatures leaves end as given. Otherwise the window is capped at maxFeatures
     * items from start. For example, start 20, end 100 and max 50 give 20 + min(50, 80) = 70.
     */
    private int computeToIndex(int start, int end, int maxFeatures) {
        if (maxFeatures < 0) {
            return end;
        }
        //end-start是过滤以后的要素个数，minEnd
        int minEnd = Math.min(maxFeatures, end - start);
        return start + minEnd;
    }

    /**
     * Returns a new list, so callers can modify it without affecting datasourceInfoMap. The
     * DatasourceInfo objects themselves are shared.
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        List<DatasourceInfo> rs = new ArrayList<>();
        if (datasourceInfoMap != null) {
            rs.addAll(datasourceInfoMap.values());
        }
        return rs;
    }

    /**
     * A blank name is rejected with IllegalArgumentException, while an unknown but non-blank name
     * returns null.
     */
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        if (StringUtils.isBlank(datasourceName)) {
            throw new IllegalArgumentException("datasourceName null");
        }
        return datasourceInfoMap.get(datasourceName);
    }

    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
        throw new UnsupportedOperationException(
                resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_DATASOURCEINFO));
    }

    /**
     * Distinguishes an unknown datasource (null) from one whose dataset list failed to load or is
     * empty (empty list). The returned list is new, but the info objects inside it are the cached
     * ones.
     */
    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        // 数据源不存在时返回 null
        if (!datasetInfoMap.containsKey(datasourceName)) {
            return null;
        }
        // copy all values to new list, and return
        List<DatasetInfo> value = Lists.newArrayList();
        List<DatasetVectorInfo> oldValues = datasetInfoMap.get(datasourceName);
        if (oldValues != null) {
            value.addAll(oldValues);
        }
        return value;
    }

    /**
     * Follows the same null versus empty convention as getDatasetInfos, and skips null entries and
     * blank names.
     */
    public List<String> getDatasetNames(String datasourceName) {

        // 数据源不存在时返回 null
        if (!datasetInfoMap.containsKey(datasourceName)) {
            return null;
        }

        List<DatasetVectorInfo> oldValues = datasetInfoMap.get(datasourceName);
        if (oldValues == null) {
            return Lists.newArrayList();
        }
        return oldValues.stream()
                .filter(e -> e != null && StringUtils.isNotBlank(e.name))
                .map(e -> e.name)
                .collect(Collectors.toList());
    }

    /**
     * Throws through checkDatasetExists when the dataset is not cached. Otherwise it returns the
     * first cached entry with an equal name.
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        checkDatasetExists(datasourceName, datasetName);
        List<DatasetVectorInfo> oldValues = datasetInfoMap.get(datasourceName);
        List<DatasetVectorInfo> rs = oldValues.stream().filter(item -> item != null && StringUtils.equals(datasetName, item.name)).collect(Collectors
                .toList());
        return rs.size() > 0 ? rs.get(0) : null;
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
        throw new UnsupportedOperationException(
                resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_DATASETINFO));
    }

    /**
     * Field domains are read from the helper under the read lock. An IOException becomes
     * GeoToolsDataProviderException.
     */
    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        this.checkDatasetExists(datasourceName, datasetName);
        readLock.lock();
        try {
            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(datasourceName);
            return helper.getDomainInfos(datasetName);
        } catch (IOException e) {
            throw new GeoToolsDataProviderException(
                    resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FIELD_DOMAINS_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Caches field infos per datasource_dataset key after the first helper call and returns the
     * cached list object itself on later calls. No lock is taken, so two first calls may both
     * query the helper, and the later put wins.
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        this.checkDatasetExists(datasourceName, datasetName);
        try {
            String key = datasourceName + "_" + datasetName;
            if (fieldInfosMap.containsKey(key)) {
                return fieldInfosMap.get(key);
            }
            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(datasourceName);
            List<FieldInfo> fieldInfos = helper.getFieldInfos(datasetName);
            fieldInfosMap.put(key, fieldInfos);
            return fieldInfos;
        } catch (IOException e) {
            throw new GeoToolsDataProviderException(
                    resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FIELDINFOS_FAILED), e);
        }
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
        throw new UnsupportedOperationException(
                resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_FIELDINFO));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        throw new UnsupportedOperationException(
                resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_STATISTIC));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        throw new UnsupportedOperationException(
                resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_STATISTIC));
    }

    /**
     * Converts each geometry independently with CoordinateConversionToolUseUGO and keeps the input
     * order. No dataset check or lock is involved because no datastore is read.
     */
    public List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys prjCoordSys, PrjCoordSys desPrjCoordSys) {
        List<Geometry> results = new ArrayList<>();
        for (int i = 0; i < geometries.length; i++) {
            Geometry srcGeo = geometries[i];
            Geometry tar = CoordinateConversionToolUseUGO.convert(srcGeo, prjCoordSys, desPrjCoordSys);
            results.add(tar);
        }
        return results;
    }

    /**
     * Called once per setProviderContext. Only entries whose connection info has a non-empty alias
     * become usable datasources.
     */
    protected abstract Map<DatasourceConnectionInfo, DataStore> initDataStores(ProviderContext context);

    /**
     * Every query and edit in this class obtains its helper here, keyed by datasource alias. The
     * MVT layer query also calls it with the query parameter's name.
     */
    protected abstract GeoToolsQueryHelper getQueryHelperByDatasourceName(String datasourceName);

    /**
     * Builds a feature whose attribute values follow the schema order. Geometry attributes receive
     * the converted JTS geometry, and every other attribute is matched by local name against
     * feature.fieldNames. Names the feature does not provide stay null. For example, schema [geom,
     * name, pop] with fieldNames [pop, name] yields [geometry, name value, pop value].
     */
    protected SimpleFeature convertFeature(final SimpleFeatureType type, final com.torrerio.services.components.commontypes.Feature feature) {
        //确保字段顺序正确

        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);

        org.locationtech.jts.geom.Geometry geometry = GeoPackageGeometryConversion.getJtsGeometry(feature.geometry);

        Object[] values = new Object[type.getAttributeCount()];
        for (int i = 0; i < values.length; i++) {
            AttributeType attributeType = type.getType(i);
            // Every attribute whose type is a GeometryTypeImpl receives the same converted
            // geometry.
            if (attributeType instanceof GeometryTypeImpl) {
                values[i] = geometry;
            } else {
                // When a field name occurs more than once, indexOf picks its first occurrence.
                if (ArrayUtils.contains(feature.fieldNames, attributeType.getName().getLocalPart())) {
                    int index = ArrayUtils.indexOf(feature.fieldNames, attributeType.getName().getLocalPart());
                    values[i] = feature.fieldValues[index];
                }
            }
        }
        // A null id lets the builder generate the feature id. The store's own ids come back from
        // the helper in addFeatures.
        return builder.buildFeature(null, values);
    }

    /**
     * Fallback WKT used by getPrjCoordSys when the feature source reports no coordinate reference
     * system or a blank WKT.
     */
    public abstract String getWKTWithoutGeotools();

    /**
     * If one datastore fails to list its type names, it is logged and missing from the returned
     * map; the other datastores are still loaded.
     */
    private Map<String, List<DatasetVectorInfo>> loadDatasetInfoMap(Map<String, DataStore> dataSourceDatastoreMap) {
        // The result is a plain HashMap that replaces datasetInfoMap as a whole, both at
        // initialisation and on each refresh.
        Map<String, List<DatasetVectorInfo>> m = new HashMap<>();
        for (Map.Entry<String, DataStore> entry : dataSourceDatastoreMap.entrySet()) {
            String key = entry.getKey();
            DataStore value = entry.getValue();
            try {
                List<DatasetVectorInfo> infos = loadDatasetVectorInfos(key, value);
                m.put(key, infos);
            } catch (IOException e) {
                locLogger
                        .warn(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_DATASETINFO_FAILED), e);
            }
        }
        return m;
    }

    /**
     * Builds one DatasetVectorInfo per type name left after filterTypeNames. An IOException from
     * listing the type names propagates to loadDatasetInfoMap, while a RuntimeException for a
     * single dataset only drops that dataset.
     */
    private List<DatasetVectorInfo> loadDatasetVectorInfos(String dataSourceName, DataStore dataStore) throws IOException {
        // 获取该数据存储区的所有图层名称
        List<String> typeNames = filterTypeNames(dataStore.getTypeNames());
        List<DatasetVectorInfo> datasets = Lists.newArrayList();
        for (String type : typeNames) {
            try {
                DatasetVectorInfo info = new DatasetVectorInfo();
                SimpleFeatureSource featureSource = dataStore.getFeatureSource(type);
                info.dataSourceName = dataSourceName;
                info.name = type;
                info.tableName = type;
                // recordCount comes from featureCountCache, not from the store, so it is -1 until
                // a count has been cached for that dataset name.
                info.recordCount = getFeatureCount(dataStore, type);
                ReferencedEnvelope envelope = featureSource.getBounds();
                // The coordinate system is taken from the feature source's bounds, through the
                // overridable getPrjCoordSysFromFeatureSource.
                info.prjCoordSys = getPrjCoordSysFromFeatureSource(featureSource);
                // Rectangle2D is built here from min x, min y, max x and max y of the envelope.
                info.bounds = new Rectangle2D(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());

                // Every loaded dataset is reported as writable with byte encoding.
                info.isReadOnly = false;
                info.encodeType = EncodeType.BYTE;
                // A schema without a geometry descriptor yields an UNDEFINED dataset type.
                if (featureSource.getSchema().getGeometryDescriptor() != null) {
                    info.type = toDatasetType(featureSource.getSchema().getGeometryDescriptor().getType());
                } else {
                    info.type = DatasetType.UNDEFINED;
                }
                info.description =
                        (featureSource.getInfo() != null && !StringUtils.isEmpty(featureSource.getInfo().getDescription()))
                                ? featureSource.getInfo().getDescription()
                                : "";
                //在这里添加数据源连接信息
                info.datasourceConnectionInfo = datasourceConnInfoMap.get(dataSourceName);
                // Only fully built infos are added, because any RuntimeException above skips
                // straight to the catch.
                datasets.add(info);

            } catch (RuntimeException e) {
                //某个数据集解析失败
                locLogger.debug(e.getMessage(), e);
            }
        }

        return datasets;
    }

    /**
     * Drops the packet_metadatas type, compared case-insensitively. Subclasses can override this
     * to exclude other non-dataset types.
     */
    protected List<String> filterTypeNames(String[] typeNames) {
        List<String> validDataset = Lists.newArrayList();
        for (String name : typeNames) {
            //存在一些系统自定义的FeatureType不能作为数据集.
            if (!StringUtils.equalsIgnoreCase("packet_metadatas", name)) {
                validDataset.add(name);
            }
        }
        return validDataset;
    }

    /**
     * The dataStore argument is not consulted here. The result is the cached count or -1, and
     * subclasses may override this to count from the store.
     */
    protected int getFeatureCount(DataStore dataStore, String datasetName) throws IOException {
        return featureCountCache.containsKey(datasetName) ? featureCountCache.get(datasetName) : -1;
    }

    /**
     * Throws GeoToolsDataProviderException, with a message starting with the dataset name, when
     * the datasource has no cached dataset list or the dataset is not in it. The subclass hook
     * runs between the two checks.
     */
    protected void checkDatasetExists(String dataSourceName, String datasetName) {
        if (!datasetInfoMap.containsKey(dataSourceName)) {
            //不存在某个数据集就抛个异常
            throw new GeoToolsDataProviderException(
                    datasetName + resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DATASET_NOT_EXSITED));
        }
        //供 hbase 数据源的子类先判断数据集名称是否存在
        checkHBaseFilterDatasetnameExists(dataSourceName, datasetName);
        if (!isDatasetExists(datasetInfoMap.get(dataSourceName), datasetName)) {
            throw new GeoToolsDataProviderException(
                    datasetName + resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DATASET_NOT_EXSITED));
        }
    }

    /**
     * No-op by default. Subclasses may throw here to reject a dataset name before the cached list
     * is checked.
     */
    protected void checkHBaseFilterDatasetnameExists(String dataSourceName, String datasetName) {

    }

    /**
     * A null list counts as missing. Otherwise the dataset exists when at least one cached entry
     * has exactly that name.
     */
    protected boolean isDatasetExists(List<DatasetVectorInfo> datasetVectorInfos, String datasetName) {
        if (datasetVectorInfos == null) {
            return false;
        }
        long count = datasetVectorInfos.stream().filter(item -> datasetName.equals(item.name)).count();
        return count > 0 ? true : false;
    }

    /**
     * 按字符串形式的 id 查询要素
     */
    public List<Feature> getFeature(String dataSourceName, String iportalItemName, String[] ids, String[] fields, PrjCoordSys prjCoordSys) {
        // String-id query with start 0, end 0 and maxNumber -1, plus optional reprojection.
        GetFeatureResult result = sidQuery(dataSourceName, iportalItemName, ids, fields, prjCoordSys);
        return result.features;
    }

    protected GetFeatureResult idQuery(String dataSourceName, String iportalItemName, int[] ids, String[] fields,
                                       int start, int end, PrjCoordSys prjCoordSys) {
        // The maximum number of features is derived as end minus start. For example, start 0 and
        // end 50 allow 50.
        return idQuery(dataSourceName, iportalItemName, ids, fields, start, end, prjCoordSys, end - start);
    }

    /**
     * Runs the id lookup under the read lock and converts MismatchedDimensionException,
     * IOException and FactoryException into GeoToolsDataProviderException.
     */
    protected GetFeatureResult idQuery(String dataSourceName, String iportalItemName, int[] ids, String[] fields,
                                       int start, int end, PrjCoordSys prjCoordSys, int maxNumber) {
        this.checkDatasetExists(dataSourceName, iportalItemName);
        readLock.lock();
        try {

            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);
            return helper.getFeatureByIDs(iportalItemName, ids, fields, prjCoordSys, start, end, maxNumber);
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    protected GetFeatureResult sidQuery(String dataSourceName, String iportalItemName, String[] sids, String[] fields,
                                        PrjCoordSys prjCoordSys) {
        // Passes start 0, end 0 and a negative maxNumber, and the helper's getFeatureBySIDs
        // interprets these values.
        return sidQuery(dataSourceName, iportalItemName, sids, fields, prjCoordSys, 0, 0, -1);
    }

    protected GetFeatureResult sidQuery(String dataSourceName, String iportalItemName, String[] sids, String[] fields,
                                        PrjCoordSys prjCoordSys, int start, int end, int maxNumber) {
        this.checkDatasetExists(dataSourceName, iportalItemName);
        readLock.lock();
        try {

            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);
            return helper.getFeatureBySIDs(iportalItemName, sids, fields, prjCoordSys, start, end, maxNumber);
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    protected GetFeatureResult spatialQuery(String dataSourceName, String iportalItemName, Geometry geometry,
                                            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields,
                                            PrjCoordSys resultPrjCoordSys,
                                            int start, int maxFeatures) {
        // end is computed as start plus maxFeatures. For example, start 10 with 20 features gives
        // end 30, and start 0 with -1 gives end -1.
        return spatialQuery(dataSourceName, iportalItemName, geometry, spatialQueryMode, attributeFilter, fields, resultPrjCoordSys, start, start +
                maxFeatures, maxFeatures);
    }

    protected GetFeatureResult spatialQuery(String dataSourceName, String iportalItemName, Geometry geometry,
                                            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields,
                                            PrjCoordSys resultPrjCoordSys,
                                            int start, int end, int maxFeatures) {
        // Both the dataset and the attribute filter are validated before the read lock is taken.
        this.checkDatasetExists(dataSourceName, iportalItemName);
        this.checkAttributeFilter(dataSourceName, iportalItemName, attributeFilter);
        readLock.lock();
        try {
            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);
            GetFeatureResult result = helper.getFeatureByGeometry(iportalItemName, geometry, spatialQueryMode, attributeFilter, fields,
                    resultPrjCoordSys, start, end, maxFeatures);
            return result;
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    protected GetFeatureResult bufferQuery(String dataSourceName, String iportalItemName, Geometry geometry,
                                           double minimumDistance, String attributeFilter, String[] fields,
                                           PrjCoordSys resultPrjCoordSys) {
        // Passes start 0 and maxFeatures -1, so the next overload computes end -1.
        return bufferQuery(dataSourceName, iportalItemName, geometry, minimumDistance, attributeFilter, fields, resultPrjCoordSys, 0, -1);
    }

    protected GetFeatureResult bufferQuery(String dataSourceName, String iportalItemName, Geometry geometry,
                                           double minimumDistance, String attributeFilter, String[] fields,
                                           PrjCoordSys resultPrjCoordSys, int start, int maxFeatures) {
        // end is computed as start plus maxFeatures, as in spatialQuery.
        return bufferQuery(
                dataSourceName, iportalItemName, geometry, minimumDistance, attributeFilter, fields, resultPrjCoordSys, start, start +
                        maxFeatures, maxFeatures);
    }

    protected GetFeatureResult bufferQuery(String dataSourceName, String iportalItemName, Geometry geometry,
                                           double minimumDistance, String attributeFilter, String[] fields,
                                           PrjCoordSys resultPrjCoordSys, int start, int end, int maxFeatures) {

        this.checkDatasetExists(dataSourceName, iportalItemName);
        readLock.lock();
        try {
            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);
            // The distance query always uses the INTERSECT spatial mode.
            GetFeatureResult result = helper.getFeatureByDistance(iportalItemName, geometry, minimumDistance, attributeFilter, fields,
                    resultPrjCoordSys, SpatialQueryMode.INTERSECT, start, end, maxFeatures);
            return result;
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    protected GetFeatureResult boundsQuery(String dataSourceName, String iportalItemName, Rectangle2D bounds,
                                           String attributeFilter, String[] fields, PrjCoordSys resultPrjCoordSys, int start, int end, int maxFeatures) {

        // Validates the dataset and filter, then queries by bounds in the dataset's own coordinate
        // system under the read lock.
        this.checkDatasetExists(dataSourceName, iportalItemName);
        this.checkAttributeFilter(dataSourceName, iportalItemName, attributeFilter);
        readLock.lock();
        try {

            // getDatasetInfo repeats the existence check while the read lock is held and supplies
            // the dataset's cached coordinate system.
            DatasetInfo datasetInfo = getDatasetInfo(dataSourceName, iportalItemName);

            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);

            GetFeatureResult result =
                    helper.getFeatureByBounds(iportalItemName, bounds, datasetInfo.prjCoordSys, attributeFilter, fields, resultPrjCoordSys, start,
                            end, maxFeatures);

            return result;
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Starts at index 0.
     */
    protected GetFeatureResult sqlQuery(String dataSourceName, QueryParameter queryParam, int maxFeatures,
                                        PrjCoordSys prjCoordSys) {
        return sqlQuery(dataSourceName, queryParam, maxFeatures, prjCoordSys, 0);
    }

    protected GetFeatureResult sqlQuery(String dataSourceName, QueryParameter queryParam, int maxFeatures,
                                        PrjCoordSys prjCoordSys, int start) {
        // end is computed as start plus maxFeatures. For example, start 0 with the default 1000
        // gives end 1000.
        return sqlQuery(dataSourceName, queryParam, maxFeatures, prjCoordSys, start, start + maxFeatures);
    }

    protected GetFeatureResult sqlQuery(String dataSourceName, QueryParameter queryParam, int maxFeatures,
                                        PrjCoordSys prjCoordSys, int start, int end) {
        // Validation uses the filter as the caller wrote it, before any the_geom rewriting.
        this.checkDatasetExists(dataSourceName, queryParam.name);
        this.checkAttributeFilter(dataSourceName, queryParam.name, queryParam.attributeFilter);
        readLock.lock();
        try {
            //过滤条件中的the_geom替换成数据集实际的几何字段名
            String attributeFilter = queryParam.attributeFilter;
            if (StringUtils.isNotBlank(attributeFilter)) {
                // The rewrite needs the live feature source to read the actual geometry column
                // name.
                DataStore dataStore = dataStoreMap.get(dataSourceName);
                SimpleFeatureSource featureSource = dataStore.getFeatureSource(queryParam.name);
                if (featureSource != null) {
                    // Filters may name the geometry "the_geom"; it is rewritten to the dataset's
                    // real geometry column name, and the rewritten filter is written back into the
                    // caller's QueryParameter. The geometry column is looked up only then, so a
                    // dataset without one is queried by its other filters.
                    if (attributeFilter.contains("the_geom")) {
                        String geometryName = featureSource.getSchema().getGeometryDescriptor().getLocalName();
                        queryParam.attributeFilter = attributeFilter.replace("the_geom", geometryName);
                    }
                }
            }

            // The helper receives the possibly rewritten queryParam together with the paging
            // values.
            GeoToolsQueryHelper helper = getQueryHelperByDatasourceName(dataSourceName);
            return helper.getFeature(queryParam, prjCoordSys, start, end, maxFeatures);
        } catch (MismatchedDimensionException | IOException | FactoryException e) {
            throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Requests a one-off refresh 10 ms from now on the same single refresher thread, so it runs
     * after any refresh already in progress. Before setProviderContext, or after dispose, nothing
     * is scheduled.
     */
    protected void refreshDatasetInfosNow() {
        if (executors != null && !executors.isShutdown()) {
            executors.schedule(new RefreshDatasetInfosTask(), 10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns null when no datastore exists for the alias, when the dataset is not among its type
     * names, or when the store throws an IOException, which is logged.
     */
    private SimpleFeatureSource findFeatureSource(String dataSourceName, String datasetName) {
        DataStore dataStore = dataStoreMap.get(dataSourceName);
        if (dataStore == null) {
            return null;
        }
        try {
            if (!ArrayUtils.contains(dataStore.getTypeNames(), datasetName)) {
                return null;
            }
            return dataStore.getFeatureSource(datasetName);
        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds one DatasourceInfo per alias, using the same alias rules as the other maps. An
     * IOException from any datastore aborts the whole build.
     */
    private Map<String, DatasourceInfo> createDatasourceInfoMap(Map<DatasourceConnectionInfo, DataStore> datasourceDatastores)
            throws IOException {
        if (datasourceDatastores == null) {
            return Maps.newConcurrentMap();
        }

        Map<String, DatasourceInfo> map = Maps.newConcurrentMap();

        Set<DatasourceConnectionInfo> keys = datasourceDatastores.keySet();

        for (DatasourceConnectionInfo key : keys) {
            DataStore datastore = datasourceDatastores.get(key);
            if (!StringUtils.isEmpty(key.alias)) {
                map.put(key.alias, createDatasourceInfo(key, datastore));
            }
        }
        return map;
    }

    /**
     * 根据dsInfo生成对应的DatasourceInfo.
     * <p> 子类需要修改或扩展DatasourceInfo的信息时，可以重写该方法.
     *
     * @param dsInfo DatasourceConnectionInfo
     * @return 返回经过修改的DatasourceInfo
     */
    protected DatasourceInfo createDatasourceInfo(DatasourceConnectionInfo dsInfo, DataStore dataStore) throws IOException {
        // createDatasourceInfo fills name and description from the alias. The coordinate system is
        // taken from the first type name only, so a store with no types leaves prjCoordSys unset.
        DatasourceInfo datasourceInfo = new DatasourceInfo();
        datasourceInfo.name = dsInfo.alias;
        datasourceInfo.engineType = dsInfo.engineType;
        datasourceInfo.description = "datasource of " + dsInfo.alias;
        String[] typeNames = dataStore.getTypeNames();
        if (typeNames == null || typeNames.length == 0) {
            return datasourceInfo;
        }
        SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeNames[0]);
        datasourceInfo.prjCoordSys = getPrjCoordSysFromFeatureSource(featureSource);
        return datasourceInfo;
    }


    /**
     * 获取资源图层的原始坐标系统，子类可重写.
     *
     * @param featureSource featureSource
     * @return prjCoordSys
     * @throws IOException 文件读写异常
     */
    protected PrjCoordSys getPrjCoordSysFromFeatureSource(SimpleFeatureSource featureSource)
            throws IOException {
        // Default implementation: delegates to getPrjCoordSys.
        return getPrjCoordSys(featureSource);
    }

    /**
     * 获取资源图层的原始坐标系统.
     * <p>
     * 优先使用 featureSource 的 wkt，没有时使用 getWKTWithoutGeotools 的结果，都没有时返回空的坐标系统
     * </p>
     *
     * @param featureSource featureSource
     * @return prjCoordSys
     * @throws IOException 文件读写异常
     */
    protected PrjCoordSys getPrjCoordSys(SimpleFeatureSource featureSource) throws IOException {

        // The source WKT is preferred over the subclass fallback. When neither is available, a new
        // default PrjCoordSys is returned instead of null.
        PrjCoordSys prjCoordSys = null;
        ReferencedEnvelope referencedEnvelope = featureSource.getBounds();
        CoordinateReferenceSystem crs = referencedEnvelope.getCoordinateReferenceSystem();
        if (crs != null && StringUtils.isNotBlank(crs.toWKT())) {
            //wkt 转 prjcoordsys
            prjCoordSys = PrjCoordSysConversionTool.parseWKT(referencedEnvelope.getCoordinateReferenceSystem().toWKT());
        } else {
            String wkt = getWKTWithoutGeotools();
            if (StringUtils.isNotBlank(wkt)) {
                prjCoordSys = PrjCoordSysConversionTool.parseWKT(wkt);
            } else {
                prjCoordSys = new PrjCoordSys();
            }
        }
        return prjCoordSys;
    }

    /**
     * 数据定时自动刷新一次
     */
    private class RefreshDatasetInfosTask implements Runnable {
        /**
         * Rebuilds the complete dataset list from the current dataStoreMap and swaps the
         * datasetInfoMap reference, so readers see either the old or the new map, never a partial
         * one. Entries removed by removeDatasetInfo in the meantime are simply replaced by the
         * reload.
         */
        @Override
        public void run() {
            try {
                Map<String, DataStore> dataSourceDatastoreMap = dataStoreMap;
                // With no datastores there is nothing to reload, and the existing datasetInfoMap
                // is kept.
                if (dataSourceDatastoreMap == null || dataSourceDatastoreMap.size() == 0) {
                    return;
                }
                Map<String, List<DatasetVectorInfo>> tmpMap = loadDatasetInfoMap(dataSourceDatastoreMap);
                // 原子引用
                datasetInfoMap = tmpMap;
            } catch (Exception e) {
                // Swallowing the exception keeps the periodic task alive, because an exception
                // escaping a scheduleWithFixedDelay task would cancel its later runs.
                locLogger.debug("exception", e);
            }
        }
    }


    /**
     * Counts the features of every cached dataset that has a non-null info, a non-blank name and a
     * known datastore, keyed by dataset name. A dataset whose count fails is logged at debug and
     * left out. The result is returned, not stored in featureCountCache.
     */
    protected Map<String, Integer> computeFeatureCount() {
        Map<String, Integer> map = Maps.newConcurrentMap();
        if (datasetInfoMap == null || datasetInfoMap.size() == 0) {
            return map;
        }
        Set<Entry<String, List<DatasetVectorInfo>>> datasetInfoMapEntrySet = datasetInfoMap
                .entrySet();
        for (Entry<String, List<DatasetVectorInfo>> entry : datasetInfoMapEntrySet) {
            String dataSourceName = entry.getKey();
            List<DatasetVectorInfo> infos = entry.getValue();
            DataStore dataStore = dataStoreMap.get(dataSourceName);
            if (dataStore == null || infos == null) {
                continue;
            }
            List<DatasetVectorInfo> collect = infos.stream().filter(info -> info != null)
                    .filter(info -> StringUtils.isNoneBlank(info.name)).collect(Collectors.toList());
            for (DatasetVectorInfo info : collect) {
                try {
                    // getfeatureCount counts through the feature collection, and subclasses can
                    // override it with a cheaper store-specific count.
                    int sum = getfeatureCount(dataStore, info);
                    map.put(info.name, sum);
                } catch (JSONException e) {
                    locLogger.debug("JSONException when parse featureCount result " + info.name, e);
                } catch (IOException e) {
                    locLogger.debug("IOException when dataStore getFeatureSource of " + info.name, e);
                } catch (RuntimeException e) {
                    locLogger.debug("RuntimeException when dataStore getFeatureSource of " + info.name, e);
                }
            }
        }
        return map;

    }

    protected Integer getfeatureCount(DataStore dataStore, DatasetVectorInfo dsInfo) throws IOException {
        // Asks the store for the dataset's full feature collection and returns its size.
        return dataStore.getFeatureSource(dsInfo.name).getFeatures().size();
    }

    /**
     * Generates one vector tile. The parameter alterer and the coordinate system getter read this
     * provider, the layer query runs on mvtThreadPool, and an expected count of -1 is reported.
     */
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {

        return new DefaultMVTGenerator(vectorTileParameter, new MVTQueryParameterAlterForDataProvider(vectorTileParameter, this), new GeoToolsMVTLayerQuery(mvtThreadPool), new QueryExpectCountGetter() {
            @Override
            public int getExpectCount() {
                return -1;
            }
        }, new PrjCoordSysGetter(vectorTileParameter, this)).generate();
    }

    /**
     * Resolves the source coordinate system once, when it is constructed. The tile parameter's
     * name is the datasource and the first layer's name is the dataset, so only the first layer's
     * system is used, and an unknown dataset throws from getDatasetInfo.
     */
    private class PrjCoordSysGetter implements DefaultPrjCoordSysGetter {
        private DatasetInfo datasetInfo;

        public PrjCoordSysGetter(VectorTileParameter vectorTileParameter, DataProvider dataProvider) {
            datasetInfo = dataProvider.getDatasetInfo(vectorTileParameter.name, vectorTileParameter.layers[0].name);
        }

        @Override
        public PrjCoordSys getDataInfoPrjCoordSys() {
            return datasetInfo.prjCoordSys;
        }
    }

    private class GeoToolsMVTLayerQuery extends AbstractGeoToolsMVTLayerQuery {

        public GeoToolsMVTLayerQuery(ExecutorService threadPool) {
            super(threadPool);
        }

        /**
         * When results are merged by dataset info, every "_ip" in the query name is removed before
         * the helper lookup. For example, "roads_ip" becomes "roads". Otherwise the name is used
         * unchanged.
         */
        @Override
        public GeoToolsQueryHelper getQueryHelper(QueryParameter queryParameter, boolean mergeResultByDatasetInfo) {
            GeoToolsQueryHelper helper = null;
            if (mergeResultByDatasetInfo) {
                String queryName = queryParameter.name;
                if (queryName.contains("_ip")) {
                    queryName = queryName.replace("_ip", "");
                }
                helper = getQueryHelperByDatasourceName(queryName);
            } else {
                helper = getQueryHelperByDatasourceName(queryParameter.name);
            }
            // A name with no helper fails with GeoToolsDataProviderException instead of returning
            // null to the tile query.
            if (helper == null) {
                throw new GeoToolsDataProviderException("查询失败，数据集不存在！");
            }
            return helper;
        }
    }
}
