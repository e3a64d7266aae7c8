/*
 * Wraps a delegate DataComponent and forwards data-access calls to it, while keeping this
 * instance's own Ehcache cache of feature query results. Each query overload copies its arguments
 * into a CacheKey, and it names the datasets it reads as "dataset@datasource" keys. The cache for
 * a query is named after those dataset keys. It is created when the first result is stored and is
 * registered in datasetCaches under each of those keys. Feature edits and field updates empty
 * every cache registered under the edited dataset, and deleting or renaming a dataset also removes
 * those caches from the manager. dispose, which finalize also runs, tears down the delegate, the
 * caches and the manager once.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AttachmentAndMetadata;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.VectorTileSupportedComponent;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.PersistenceConfiguration;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据访问组件
 */
@Component(providerTypes = DataProvider.class,
        nameMapping = DatasourceNameMaping.class,
        type = "Data")
public class DataImpl implements AttachmentAndMetadata, ComponentContextAware, Data, Disposable, VectorTileSupportedComponent {

    /**
     * This path is resolved under the application path first. If no file exists there, the
     * constructor falls back to the classpath resource default-DataImpl-cache.xml and then to
     * createDefaultConfiguration.
     */
    private final static String dataCacheConfigPath = "WEB-INF/iserver-datacacheconfig.xml";

    private final static ResourceManager resources = new ResourceManager("com.torrerio.services.components.DataImplResource");
    private final static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resources);

    /**
     * Serialises dispose so that the teardown runs only once, even when dispose is called
     * explicitly and again from finalize.
     */
    private final Object disposeLock = new Object();
    /**
     * Guards the lookup and change of the cache lists in datasetCaches in getOrCreateCache,
     * removeCaches and clearDatasetCache, so registration and removal of caches do not interleave.
     */
    private final Object cacheLock = new Object();

    /**
     * Set by the first dispose call; every later call returns at once.
     */
    private boolean disposed = false;

    /**
     * Each DataImpl builds its own manager in the constructor and shuts it down in dispose.
     */
    private CacheManager cacheManager = null;
    /**
     * Maps a "dataset@datasource" key to each cache holding results that read that dataset. A
     * join-query cache sits in the list of every joined dataset, so clearing or removing any one
     * of those datasets reaches it.
     */
    private ConcurrentHashMap<String, List<Ehcache>> datasetCaches = new ConcurrentHashMap<String, List<Ehcache>>();

    /**
     * Receives the forwarded calls; its isDisableQueryCache decides whether
     * AbstractCacheTransaction caches anything at all.
     */
    DataComponent delegate;
    /**
     * Fallback used when neither the application file nor the classpath resource exists. As the
     * default cache config, it applies to every cache that addCacheIfAbsent creates by name. Each
     * cache holds at most 100 heap entries and evicts the least recently used one. An entry
     * expires 3 seconds after it is created or last used, and nothing is persisted.
     */
    private static Configuration createDefaultConfiguration() {
        Configuration configuration = new Configuration();
        CacheConfiguration defaultCacheConfig = new CacheConfiguration();
        int maxEntriesLocalHeap = 100;
        defaultCacheConfig.setMaxEntriesLocalHeap(maxEntriesLocalHeap);
        defaultCacheConfig.setEternal(false);
        defaultCacheConfig.setTimeToIdleSeconds(3);
        defaultCacheConfig.setTimeToLiveSeconds(3);
        defaultCacheConfig.setMemoryStoreEvictionPolicy("LRU");

        PersistenceConfiguration persistenceConfig = new PersistenceConfiguration();
        persistenceConfig.strategy(PersistenceConfiguration.Strategy.NONE);
        defaultCacheConfig.addPersistence(persistenceConfig);
        configuration.addDefaultCache(defaultCacheConfig);

        return configuration;
    }

    /**
     * Wraps a DefaultDataImpl that is built without a DataContext.
     */
    public DataImpl() {
        this(new DefaultDataImpl());
    }

    /**
     * Chooses the cache configuration in a fixed order: the application's WEB-INF file if it
     * exists, else the classpath resource, else the built-in defaults.
     */
    DataImpl(DataComponent pInnerImpl) {
        delegate = pInnerImpl;

        String applicationPath = Tool.getApplicationPath(dataCacheConfigPath);
        File file = new File(applicationPath);

        URL url = getClasspathResource("default-DataImpl-cache.xml");
        Configuration configuration;
        if (file.exists()) {
            logger.debug("data cache config file:{}", applicationPath);
            configuration = ConfigurationFactory.parseConfiguration(file);
        } else {
            // 使用默认的配置文件
            if (url != null) {
                configuration = ConfigurationFactory.parseConfiguration(url);
            } else {
                // 就默认配置吧
                configuration = createDefaultConfiguration();
            }
        }


        // 命名cacheManager
        configuration.setName("DataImplCache-" + System.identityHashCode(this));

        // The configuration is renamed with this object's identity hash before the manager is
        // created, so each DataImpl requests a manager under its own name instead of the name in
        // the configuration file.
        cacheManager = CacheManager.newInstance(configuration);
    }

    /**
     * Looks the resource up through the calling thread's context class loader; a null result sends
     * the constructor to the built-in defaults.
     */
    private URL getClasspathResource(String resourceName) {
        return Thread.currentThread().getContextClassLoader().getResource(resourceName);
    }

    /**
     * Wraps a DefaultDataImpl built from the context; a DataException from that construction
     * propagates to the caller.
     */
    public DataImpl(DataContext context) throws DataException {
        this(new DefaultDataImpl(context));
    }

    @Override
    public boolean createDataset(String dataSourceName, DatasetInfo datasetInfo) throws DataException {
        return delegate.createDataset(dataSourceName, datasetInfo);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
        // The caches are emptied and removed before the delegate runs, so no result cached for
        // this dataset survives, even if the delete then throws.
        clearDatasetCache(datasourceName, datasetName);
        removeCaches(buildDatasetKey(datasourceName, datasetName));
        return delegate.deleteDataset(datasourceName, datasetName);
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) throws DataException {
        return delegate.copyDataset(srcDatasourceName, srcDatasetName, destDatasourceName, destDatasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String oldName, String newName) throws DataException {
        // Only caches registered under the old name are dropped; the new name has none yet and
        // gets caches on its next stored query.
        clearDatasetCache(datasourceName, oldName);
        removeCaches(buildDatasetKey(datasourceName, oldName));
        return delegate.renameDataset(datasourceName, oldName, newName);
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
        return delegate.containsDataset(datasourceName, datasetName);
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        // Every cache registered under this dataset, including join caches shared with other
        // datasets, is emptied before the edit but stays registered.
        clearDatasetCache(datasourceName, datasetName);
        return delegate.addFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        clearDatasetCache(datasourceName, datasetName);
        delegate.batchAddFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException {
        // Same invalidation as the other edits: all cached results for this dataset are emptied
        // before the delegate deletes.
        clearDatasetCache(datasourceName, datasetName);
        return delegate.deleteFeatures(datasourceName, datasetName, ids);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameter) throws DataException {
        // The dataset name comes from queryParameter.name, so a null queryParameter throws a
        // NullPointerException here, before the delegate is called.
        clearDatasetCache(datasourceName, queryParameter.name);
        return delegate.deleteFeatures(datasourceName, queryParameter);
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        clearDatasetCache(datasourceName, datasetName);
        return delegate.updateFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) throws DataException {
        clearDatasetCache(datasourceName, datasetName);
        return delegate.clearFeatures(datasourceName, datasetName);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final int[] ids, final String[] fields) throws DataException {
        // The key holds copies of ids and fields but no dataset name. Datasets are kept apart
        // because the cache the key is looked up in is named after the dataset key.
        final CacheKey key = new CacheKey(ids, fields);
        return new DataImplClosure(this, key, new String[]{buildDatasetKey(datasourceName, datasetName)}, datasourceName,
                datasetName, ids, fields).excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields) throws DataException {
        // Passes a null filter, so this call shares cache entries with the five-argument form
        // called with a null filter.
        return getFeature(datasourceName, datasetName, bounds, null, fields);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Rectangle2D bounds, final String attributeFilter, final String[] fields) throws DataException {
        // The bounds are copied into the key, so a caller that reuses and mutates its Rectangle2D
        // cannot change a stored key.
        final CacheKey key = new CacheKey(bounds, attributeFilter, fields);
        return new DataImplClosure2(this, key, new String[]{buildDatasetKey(datasourceName, datasetName)}, attributeFilter,
                datasourceName, datasetName, bounds, fields).excute();
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Geometry geometry, final double bufferDistance, final String[] fields) throws DataException {
        // Passes a null filter and so shares entries with the six-argument buffer query given a
        // null filter.
        return getFeature(datasourceName, datasetName, geometry, bufferDistance, null, fields);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Geometry geometry, final double bufferDistance, final String attributeFilter, final String[] fields) throws DataException {
        // The distance is part of the key. For example, buffers of 10 and 20 around the same
        // geometry are cached as separate entries.
        final CacheKey key = new CacheKey(geometry, bufferDistance, attributeFilter, fields);
        return new DataImplClosure3(this, key, new String[]{buildDatasetKey(datasourceName, datasetName)}, attributeFilter,
                datasourceName, datasetName, geometry, bufferDistance, fields).excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String[] fields) throws DataException {
        // Passes a null filter and so shares entries with the six-argument spatial query given a
        // null filter.
        return getFeature(datasourceName, datasetName, geometry, spatialQueryMode, null, fields);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Geometry geometry, final SpatialQueryMode spatialQueryMode, final String attributeFilter, final String[] fields) throws DataException {
        // The spatial mode is part of the key, so the same geometry queried with two modes yields
        // two entries.
        final CacheKey key = new CacheKey(geometry, spatialQueryMode, attributeFilter, fields);
        return new DataImplClosure4(this, key, new String[]{buildDatasetKey(datasourceName, datasetName)}, attributeFilter,
                datasourceName, datasetName, geometry, spatialQueryMode, fields).excute();
    }

    @Override
    public GetFeatureResult getFeature(final GetFeatureParameters parameters) throws DataException {

        // This key constructor marks the key as a GetFeatureResult key, so it never matches a key
        // from the list-returning overloads, even within the same cache.
        final CacheKey key = new CacheKey(parameters);

        // For SQL parameters, the related datasets include every joined table, so an edit to any
        // of them invalidates this result.
        return new DataImplClosure5(this, key, getRelatedDatasets(parameters),
                parameters).excute();
    }

    /**
     * Only SQL parameters can carry join items; every other parameter type reads the single
     * dataset returned by datasetName().
     */
    private String[] getRelatedDatasets(GetFeatureParameters parameters) {
        if (parameters instanceof GetFeatureParameters.SQLParameters) {
            return getRelatedDatasets(parameters.datasourceName, ((GetFeatureParameters.SQLParameters) parameters).queryParam);
        }
        return new String[]{buildDatasetKey(parameters.datasourceName, parameters.datasetName())};
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) throws DataException {
        // Passes -1, which the key normalises in the same way as any value below 1. This call
        // therefore shares entries with getFeature(ds, q, 0).
        return getFeature(datasourceName, queryParam, -1);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final QueryParameter queryParam, final int maxFeatures) throws DataException {
        // A null queryParam passes the key constructor but throws a NullPointerException in
        // getRelatedDatasets, which reads its joinItems.
        final CacheKey key = new CacheKey(queryParam, maxFeatures);
        return new DataImplClosure6(this, key, getRelatedDatasets(datasourceName, queryParam), maxFeatures, datasourceName,
                queryParam).excute();
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        return delegate.getDatasourceInfos();
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException {
        return delegate.getDatasourceInfo(datasourceName);
    }

    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) throws DataException {
        delegate.updateDatasourceInfo(datasourceName, newDatasourceInfo);
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        return delegate.getDatasetInfos(datasourceName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        return delegate.getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) throws DataException {
        delegate.updateDatasetInfo(datasourceName, datasetName, newDatasetInfo);
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException {
        return delegate.getDomainInfos(datasourceName, datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
        return delegate.getFieldInfos(datasourceName, datasetName);
    }

    @Override
    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point2d) throws DataException {
        return delegate.getGridValue(datasourceName, datasetName, point2d);
    }

    @Override
    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        return delegate.getGridValues(datasourceName, datasetName, geometry);
    }

    @Override
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2d) throws DataException {
        return delegate.getImageValue(datasourceName, datasetName, point2d);
    }

    @Override
    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        return delegate.getImageValues(datasourceName, datasetName, geometry);
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFiledInfos) throws DataException {
        clearDatasetCache(datasourceName, datasetName);
        // Changing field definitions changes what queries return, so cached results for the
        // dataset are emptied before the delegate updates the fields.
        delegate.updateFieldInfos(datasourceName, datasetName, newFiledInfos);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) throws DataException {
        return delegate.statistic(datasourceName, datasetName, fieldIndex, statisticMode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) throws DataException {
        return delegate.statistic(datasourceName, datasetName, fieldName, statisticMode);
    }

    @Override
    public void dispose() {
        synchronized (disposeLock) {
            if (disposed) {
                return;
            }

            disposed = true;

            // The delegate is released before any cache is touched.
            delegate.dispose();

            // A cache shared by joined datasets appears in several lists. This set of handled
            // names makes sure each cache is emptied and removed from the manager only once.
            final HashSet<String> removedNames = new HashSet<String>();
            IterableUtil.Visitor<List<Ehcache>> visitor = new IterableUtil.Visitor<List<Ehcache>>() {
                @Override
                public boolean visit(List<Ehcache> element) {
                    for (Ehcache ehcache : element) {
                        // Ehcache throws IllegalStateException on a cache that is no longer alive;
                        // the exception is logged at debug level and the loop moves on to the next
                        // cache.
                        try {
                            final String name = ehcache.getName();
                            if (!removedNames.contains(name)) {
                                ehcache.removeAll();
                                removedNames.add(name);
                                cacheManager.removeCache(name);
                            }
                        } catch (IllegalStateException e) {
                            logger.debug(e.getMessage());
                        }
                    }
                    // Each list is emptied as it is visited, and the map itself is cleared after
                    // the walk.
                    element.clear();
                    return false;
                }
            };
            IterableUtil.iterate(datasetCaches.values(), visitor);

            datasetCaches.clear();

            // The manager is shut down last, after every registered cache has been removed from
            // it.
            cacheManager.shutdown();
        }
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        // The context is passed straight to the delegate; this class keeps no copy.
        delegate.setComponentContext(context);
    }

    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId) {
        return delegate.getAttachmentInfos(datasourceName, datasetName, featureId);
    }

    @Override
    public boolean supportAttachments(String datasourceName, String datasetName) {
        return delegate.supportAttachments(datasourceName, datasetName);
    }

    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int id) {
        return delegate.getAttachement(datasourceName, datasetName, featureId, id);
    }

    @Override
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment) {
        return delegate.addAttachment(datasourceName, datasetName, featureId, attachment);
    }

    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int id) {
        return delegate.deleteAttachment(datasourceName, datasetName, featureId, id);
    }

    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
        return delegate.supportFeatureMetadatas(datasourceName, datasetName);
    }

    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId) {
        return delegate.getFeatureMetadata(datasourceName, datasetName, featureId);
    }

    /**
     * Combines every interface DataImpl implements, so the delegate can answer each forwarded call
     * as well as isDisableQueryCache.
     */
    interface DataComponent extends AttachmentAndMetadata, ComponentContextAware, Data, Disposable, VectorTileSupportedComponent {

    }

    /**
     * Value object used as the Ehcache key. equals and hashCode cover all its criteria, so two
     * queries with equal criteria against the same cache hit the same entry.
     */
    static class CacheKey {
        /**
         * Set only from ID parameters with a non-empty array, so a null and an empty sIds both
         * leave this null and give equal keys.
         */
        private String[] sIds;

        /**
         * Fields are set first. A branch runs only when both the type enum and the runtime class
         * match; a mismatched pair, such as type BOUNDS on an IDParameters object, sets only the
         * fields and the trailing common values.
         */
        public CacheKey(GetFeatureParameters getFeatureParameters) {
            setFields(getFeatureParameters.fields);
            if (GetFeatureParameters.Type.ID.equals(getFeatureParameters.type) &&
                getFeatureParameters instanceof GetFeatureParameters.IDParameters) {
                GetFeatureParameters.IDParameters parameters = (GetFeatureParameters.IDParameters) getFeatureParameters;
                // Unlike the int[] constructor, this stores the caller's ids array itself rather
                // than a copy.
                queryParameter.ids = parameters.ids;
                if (ArrayUtils.isNotEmpty(parameters.sIds)) {
                    sIds = parameters.sIds;
                }
            } else if (GetFeatureParameters.Type.SQL.equals(getFeatureParameters.type) &&
                getFeatureParameters instanceof GetFeatureParameters.SQLParameters) {
                GetFeatureParameters.SQLParameters parameters = (GetFeatureParameters.SQLParameters) getFeatureParameters;
                queryParameter.attributeFilter = parameters.queryParam.attributeFilter;
                copyQueryParameterFields(parameters.queryParam);
            } else if (GetFeatureParameters.Type.BOUNDS.equals(getFeatureParameters.type) &&
                getFeatureParameters instanceof GetFeatureParameters.BoundsParameters) {
                GetFeatureParameters.BoundsParameters parameters = (GetFeatureParameters.BoundsParameters) getFeatureParameters;
                // The bounds are copied so that later changes to the parameters cannot change a
                // stored key; null bounds stay null.
                bounds = parameters.bounds == null ? null : new Rectangle2D(parameters.bounds);
                queryParameter.attributeFilter = parameters.attributeFilter;
                if (parameters.sourcePrj != null) {
                    this.sourcePrj = parameters.sourcePrj;
                }
            } else if (GetFeatureParameters.Type.BUFFER.equals(getFeatureParameters.type) &&
                getFeatureParameters instanceof GetFeatureParameters.BufferParameters) {
                GetFeatureParameters.BufferParameters parameters = (GetFeatureParameters.BufferParameters) getFeatureParameters;
                distance = parameters.bufferDistance;
                // The geometry is copied for the same reason as the bounds; a null geometry stays
                // null.
                geometry = parameters.geometry == null ? null : new Geometry(parameters.geometry);
                queryParameter.attributeFilter = parameters.attributeFilter;
            } else if (GetFeatureParameters.Type.SPATIAL.equals(getFeatureParameters.type) &&
                getFeatureParameters instanceof GetFeatureParameters.SpatialParameters) {
                GetFeatureParameters.SpatialParameters parameters = (GetFeatureParameters.SpatialParameters) getFeatureParameters;
                queryParameter.attributeFilter = parameters.attributeFilter;
                spatialQueryMode = parameters.spatialQueryMode;
                geometry = parameters.geometry == null ? null : new Geometry(parameters.geometry);
                if (StringUtils.isNotEmpty(parameters.orderBy)) {
                    queryParameter.orderBy = parameters.orderBy;
                }
            }
            // These values are set for every parameter type. Paging and target projection always
            // separate entries; for example, fromIndex 0 to 9 and 10 to 19 are cached apart.
            maxFeatures = getFeatureParameters.maxFeatures;
            fromIndex = getFeatureParameters.fromIndex;
            toIndex = getFeatureParameters.toIndex;
            // This overrides the "List<Features>" default, so a GetFeatureResult is never returned
            // where a List is expected, or the reverse.
            returnContent = "GetFeatureResult";
            targetPrj = getFeatureParameters.targetPrj;
        }

        /**
         * Copies only non-empty values, so an empty orderBy or a zero-length ids array leaves the
         * QueryParameter default and matches a key where the value was never given. The arrays are
         * shared with the caller, not copied.
         */
        private void copyQueryParameterFields(QueryParameter queryParam) {
            if (StringUtils.isNotEmpty(queryParam.orderBy)) {
                this.queryParameter.orderBy = queryParam.orderBy;
            }
            if (StringUtils.isNotEmpty(queryParam.groupBy)) {
                this.queryParameter.groupBy = queryParam.groupBy;
            }
            if (ArrayUtils.isNotEmpty(queryParam.ids)) {
                this.queryParameter.ids = queryParam.ids;
            }
            if (ArrayUtils.isNotEmpty(queryParam.joinItems)) {
                this.queryParameter.joinItems = queryParam.joinItems;
            }
            if (ArrayUtils.isNotEmpty(queryParam.linkItems)) {
                this.queryParameter.linkItems = queryParam.linkItems;
            }
        }

        /**
         * fromIndex and toIndex stay 0 unless the GetFeatureParameters constructor or the paged ID
         * query sets them.
         */
        private int fromIndex;
        private int toIndex;
        private PrjCoordSys targetPrj;
        private PrjCoordSys sourcePrj;
        public QueryParameter queryParameter = new QueryParameter();
        public int maxFeatures;

        /**
         * NONE is the value for every non-spatial key, so those keys agree on this field.
         */
        public SpatialQueryMode spatialQueryMode = SpatialQueryMode.NONE;
        public Geometry geometry;
        /**
         * -1 is kept by every key other than the buffer key, so non-buffer keys agree on distance.
         */
        public double distance = -1;

        /**
         * Set only by bounds queries; null otherwise.
         */
        public Rectangle2D bounds;

        // 返回内容的类型，参与缓存键的比较
        public String returnContent = "List<Features>";

        /**
         * Normalises maxFeatures: 0, -1 and -7 all become -1, while 5 stays 5. A null
         * queryParameter keeps the fresh default instance.
         */
        public CacheKey(QueryParameter queryParameter, int maxFeatures) {
            if (queryParameter != null) {
                this.queryParameter = new QueryParameter(queryParameter);
            }
            this.maxFeatures = maxFeatures < 1 ? -1 : maxFeatures;
        }

        public CacheKey(int[] ids, String[] fields) {
            // A null ids array and an empty one are both stored as a new empty array, so they
            // produce the same key contents.
            this.queryParameter.ids = ids == null || ids.length == 0 ? new int[0] : Arrays.copyOf(ids, ids.length);
            setFields(fields);
        }

        private void setFields(String[] fields) {
            // Null and empty fields are stored alike as a new empty array; otherwise the key holds
            // a private copy.
            this.queryParameter.fields = fields == null || fields.length == 0 ? new String[0] : Arrays.copyOf(fields, fields.length);
        }

        public CacheKey(Rectangle2D bounds, String attributeFilter, String[] fields) {
            // The bounds are copied; a null bounds stays null.
            this.bounds = bounds == null ? null : new Rectangle2D(bounds);
            queryParameter.attributeFilter = attributeFilter;
            setFields(fields);
        }

        public CacheKey(Geometry geometry, double distance, String attributeFilter, String[] fields) {
            // The geometry is copied so the stored key cannot change after the call.
            this.geometry = geometry == null ? null : new Geometry(geometry);
            this.distance = distance;
            queryParameter.attributeFilter = attributeFilter;
            setFields(fields);
        }

        /**
         * The given mode replaces the NONE default, even when it is null.
         */
        public CacheKey(Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
            this.geometry = geometry == null ? null : new Geometry(geometry);
            this.spatialQueryMode = spatialQueryMode;
            queryParameter.attributeFilter = attributeFilter;
            setFields(fields);
        }

        /**
         * Hashes exactly the fields that equals compares, which Ehcache lookups need for equal
         * keys to find each other. HashCodeBuilder hashes arrays such as sIds by their contents.
         */
        @Override
        public int hashCode() {
            // HashCodeBuilder requires an odd, non-zero initial value and multiplier; both
            // constants are odd.
            final int prime1 = 11207;
            final int prime2 = 11209;
            HashCodeBuilder builder = new HashCodeBuilder(prime1, prime2);
            builder.append(maxFeatures);
            builder.append(spatialQueryMode);
            builder.append(geometry);
            builder.append(distance);
            builder.append(bounds);
            builder.append(queryParameter);
            builder.append(returnContent);
            builder.append(fromIndex);
            builder.append(toIndex);
            builder.append(targetPrj);
            builder.append(sourcePrj);
            builder.append(sIds);
            return builder.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Identity comparison is a shortcut; any other object must pass both the superclass
            // check and the field comparison.
            return obj == this || (superEquals(obj) && equalsFields(obj));
        }

        private boolean superEquals(Object obj) {
            // CacheKey extends Object directly, so this always returns true. Object.equals, which
            // would make every two distinct keys unequal, is therefore never used.
            if (CacheKey.class.getSuperclass().equals(Object.class)) {
                return true;
            }

            return super.equals(obj);
        }

        private boolean equalsFields(Object obj) {
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey other = (CacheKey) obj;
            // EqualsBuilder compares arrays such as sIds element by element, so keys built from
            // separate but equal arrays match.
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(maxFeatures, other.maxFeatures);
            builder.append(spatialQueryMode, other.spatialQueryMode);
            builder.append(geometry, other.geometry);
            builder.append(distance, other.distance);
            builder.append(bounds, other.bounds);
            builder.append(queryParameter, other.queryParameter);
            builder.append(returnContent, other.returnContent);
            builder.append(this.toIndex, other.toIndex);
            builder.append(this.fromIndex, other.fromIndex);
            builder.append(this.targetPrj, other.targetPrj);
            builder.append(this.sourcePrj, other.sourcePrj);
            builder.append(this.sIds, other.sIds);
            return builder.isEquals();
        }
    }

    /**
     * Fixes the result type to List<Feature> for the list-returning query overloads.
     */
    abstract class CacheTransaction extends AbstractCacheTransaction<List<Feature>> {
        public CacheTransaction(CacheKey cacheKey, String... relatedDatasets) {
            super(cacheKey, relatedDatasets);
        }
    }

    /**
     * An inner class, so it works on the enclosing DataImpl's delegate, cacheManager, cacheLock
     * and datasetCaches. Subclasses supply only doGetFeautre.
     */
    abstract class AbstractCacheTransaction<T> {
        private CacheKey cacheKey;
        private String[] relatedDatasets;

        public AbstractCacheTransaction(CacheKey cacheKey, String... relatedDatasets) {
            this.cacheKey = cacheKey;
            this.relatedDatasets = relatedDatasets;
        }

        /**
         * Lookup flow: check whether caching is switched off, find the cache by its
         * related-datasets name, return any live cached value, or else query, store a soft
         * reference and return the strong result.
         */
        public T excute() throws DataException {
            // With caching disabled, every call queries the delegate path, and no cache is ever
            // created or filled.
            if (delegate.isDisableQueryCache()) {
                return doGetFeautre();
            }

            // getCache returns null until some result for this dataset combination has been
            // stored; in that case getCachedResult reports a miss.
            Ehcache cache = cacheManager.getCache(buildCacheName(relatedDatasets));
            T result = getCachedResult(cache, cacheKey);

            // A null result covers a missing key, an expired entry, and an entry whose soft
            // reference the garbage collector has cleared.
            if (result == null) {
                result = doGetFeautre();
                // Null results are never stored, so a query that returns null runs doGetFeautre on
                // every call.
                if (result != null) {
                    // 返回时用强引用，避免复制，缓存时使用软引用
                    Element element = new Element(cacheKey, new SoftReference<T>(result));
                    // This is the only place a cache is created, so a dataset combination gets a
                    // cache only when its first non-null result is stored.
                    if (cache == null) {
                        cache = getOrCreateCache(relatedDatasets);
                    }
                    // put replaces any earlier element with an equal key, such as one whose soft
                    // reference was cleared.
                    cache.put(element);
                }
            }

            return result;
        }

        /**
         * Runs the actual query on a cache miss, or on every call when caching is disabled.
         */
        protected abstract T doGetFeautre() throws DataException;

        private T getCachedResult(Ehcache cache, CacheKey cacheKey) {
            if (cache == null) {
                return null;
            }
            // An element holding anything other than a SoftReference counts as a miss and is
            // overwritten after the next query.
            Element element = cache.get(cacheKey);
            if (element != null) {
                Object objectValue = element.getObjectValue();
                if (objectValue instanceof SoftReference) {
                    return ((SoftReference<T>) objectValue).get();
                }
            }

            return null;
        }

        /**
         * Double-checked creation: the unlocked check avoids taking cacheLock when the cache
         * already exists, and the locked check stops two threads from both creating and
         * registering it.
         */
        private Ehcache getOrCreateCache(String... relatedDatasets) {
            String cacheName = buildCacheName(relatedDatasets);

            // 双重检查，新建的cache登记到每个相关数据集下
            Ehcache cache = cacheManager.getCache(cacheName);
            if (cache == null) {
                synchronized (cacheLock) {
                    cache = cacheManager.getCache(cacheName);
                    if (cache == null) {
                        // Creating a cache by name makes Ehcache build it from the default cache
                        // configuration chosen in the constructor.
                        cache = cacheManager.addCacheIfAbsent(cacheName);
                        // Registers the new cache under each related dataset. For example, a join
                        // of roads@src with cities@src puts one cache into both lists, so an edit
                        // to either dataset empties it.
                        for (String relatedDataset : relatedDatasets) {
                            List<Ehcache> caches = datasetCaches.get(relatedDataset);
                            if (caches == null) {
                                caches = new ArrayList<Ehcache>();
                            }
                            caches.add(cache);
                            // put is needed for a newly created list, which is not in the map yet;
                            // for an existing list it re-stores the same object.
                            datasetCaches.put(relatedDataset, caches);
                        }
                    }
                }
            }
            return cache;
        }
    }

    /**
     * Removes every cache registered under the dataset from the manager and from every other
     * dataset's list, then drops the key, so no list still refers to a removed cache.
     */
    private void removeCaches(String key) {
        synchronized (cacheLock) {
            List<Ehcache> ehcaches = datasetCaches.get(key);
            if (ehcaches != null) {
                for (Ehcache ehcache : ehcaches) {
                    cacheManager.removeCache(ehcache.getName());
                    for (List<Ehcache> others : datasetCaches.values()) {
                        // The dataset's own list is skipped here because removing from it while it
                        // is being iterated would throw ConcurrentModificationException; it is
                        // cleared after the loop instead.
                        if (others != ehcaches) {
                            others.remove(ehcache);
                        }
                    }
                }
                ehcaches.clear();
                datasetCaches.remove(key);
            }
        }
    }

    /**
     * Empties each registered cache but keeps it registered, so later queries refill the same
     * cache.
     */
    private void clearDatasetCache(String datasourceName, String datasetName) {
        String key = buildDatasetKey(datasourceName, datasetName);
        synchronized (cacheLock) {
            List<Ehcache> ehcaches = datasetCaches.get(key);
            if (ehcaches != null) {
                for (Ehcache ehcache : ehcaches) {
                    ehcache.removeAll();
                }
            }
        }
    }

    /**
     * For example, related keys cities@src and roads@src yield "cities@src^roads@src^" followed by
     * this DataImpl's identity hash. The order of the keys is part of the name.
     */
    private String buildCacheName(String[] relatedDatasets) {
        StringBuilder sb = new StringBuilder();
        for (String name : relatedDatasets) {
            sb.append(name).append('^');
        }
        sb.append(System.identityHashCode(this));
        return sb.toString();
    }

    /**
     * For example, datasource "src" and dataset "roads" give "roads@src"; note that the dataset
     * name comes first.
     */
    private String buildDatasetKey(String datasourceName, String datasetName) {
        return datasetName + '@' + datasourceName;
    }

    /**
     * Runs dispose if it was never called; the disposed flag makes it a no-op otherwise.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();

        super.finalize();
    }

    private String[] getRelatedDatasets(String datasourceName, QueryParameter queryParam) {
        String[] relatedDatasets;
        // 关联查询时采用dataset@datasource的形式
        // 如果没有关联查询其关联的表只有自己
        if (queryParam.joinItems != null && queryParam.joinItems.length != 0) {
            // Foreign tables are listed first and the main table last. Because the order feeds the
            // cache name, the same join listed in a different order gets a separate cache.
            List<String> relatedTemp = new ArrayList<String>();

            for (JoinItem joinItem : queryParam.joinItems) {
                relatedTemp.add(buildDatasetKey(datasourceName, joinItem.foreignTableName));
            }
            relatedTemp.add(buildDatasetKey(datasourceName, queryParam.name));

            relatedDatasets = relatedTemp.toArray(new String[relatedTemp.size()]);
        } else {
            // Without joins, the query reads only its own table.
            relatedDatasets = new String[]{buildDatasetKey(datasourceName, queryParam.name)};
        }
        return relatedDatasets;
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) throws DataException {
        return delegate.getDatasetNames(datasourceName);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final int[] ids, final String[] fields, final int fromIndex, final int toIndex) throws DataException {
        // The ids and fields constructor has no slots for the range, so it is set afterwards;
        // without this step, every page of the same ids would share one entry.
        final CacheKey key = new CacheKey(ids, fields);
        key.fromIndex = fromIndex;
        key.toIndex = toIndex;
        return new DataImplClosure8(this, key, new String[]{buildDatasetKey(datasourceName, datasetName)}, datasourceName,
                datasetName, ids, fields, fromIndex, toIndex).excute();
    }

    @Override
    public List<Geometry> coordtransfer(Geometry[] geometry, PrjCoordSys sourcePrjCoorSys, PrjCoordSys targetPrjCoordSys) throws DataException {
        return delegate.coordtransfer(geometry, sourcePrjCoorSys, targetPrjCoordSys);
    }

    @Override
    public boolean isDisableQueryCache() {
        // excute reads this same value from the delegate to decide whether to bypass the cache.
        return delegate.isDisableQueryCache();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields) throws DataException {
        // Queries by string IDs go straight to the delegate; they build no key and store nothing.
        return delegate.getFeature(datasourceName, datasetName, ids, fields);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) throws DataException {
        // Deleting by string IDs empties the dataset's caches in the same way as deleting by
        // integer IDs.
        clearDatasetCache(datasourceName, datasetName);
        return delegate.deleteFeatures(datasourceName, datasetName, ids);
    }

    /**
     * @param vectorTileParameter VectorTileParameter 包含获取矢量瓦片所需要的参数。
     * @return VectorTileData 返回VectorTileData。
     * @throws DataException
     */
    @Override
    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws DataException {
        // Vector tiles are forwarded to the delegate without passing through the query cache.
        return delegate.getVectorTile(vectorTileParameter);
    }
}
