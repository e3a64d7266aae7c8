/*
 * Wraps a data-access delegate with a per-instance Ehcache result cache. Each query builds a
 * CacheKey from its parameters and runs an AbstractCacheTransaction, which returns a cached result
 * or calls the delegate and stores the result under a SoftReference. Caches are named after the
 * dataset keys ("dataset@datasource") a query touches, and cachesByDataset maps each key to every
 * cache that involves it, so an edit to one dataset can empty all of them, including join caches
 * shared with other tables. Edit methods clear the dataset's caches before delegating, delete and
 * rename also unregister those caches, and other calls pass straight through. dispose releases the
 * delegate, drops every cache and shuts the cache manager down, once only.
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
import com.torrerio.services.components.commontypes.GetFeatureParameters.BoundsParameters;
import com.torrerio.services.components.commontypes.GetFeatureParameters.BufferParameters;
import com.torrerio.services.components.commontypes.GetFeatureParameters.SQLParameters;
import com.torrerio.services.components.commontypes.GetFeatureParameters.SpatialParameters;
import com.torrerio.services.components.commontypes.GetFeatureParameters.Type;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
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
import java.util.Set;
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
import org.slf4j.cal10n.LocLogger;

/**
 * DataImpl增加缓存机制
 */
@Component(providerTypes = { DataProvider.class }, nameMapping = DatasourceNameMaping.class, type = "Data")
public class DataImpl implements AttachmentAndMetadata, ComponentContextAware, Data, Disposable {
    // region 成员变量

    /** DataImpl数据缓存配置文件路径 */
    private static final String cacheConfigPath = "WEB-INF/iserver-datacacheconfig.xml";
    /** 资源管理器 */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.DataImplResource");
    /** 日志对象 */
    private static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resourceManager);

    /** 内部实现 */
    DataComponent component;
    // 线程安全对象锁
    private final Object disposeLock = new Object();
    // Guards the ArrayLists held in cachesByDataset and the check-then-create of caches; the map
    // itself is concurrent, but its lists are not.
    private final Object cacheLock = new Object();
    // 是否已释放
    private boolean disposed = false;
    // One manager per DataImpl instance, built in the constructor and shut down in dispose.
    private CacheManager cacheManager = null;
    // Maps a dataset key such as "roads@ds" to every cache whose name includes that key; a join
    // cache appears in the list of each table it joins.
    private ConcurrentHashMap<String, List<Ehcache>> cachesByDataset = new ConcurrentHashMap<String, List<Ehcache>>();

    // endregion

    private static Configuration createDefaultCacheConfiguration() {
        // Fallback settings used when neither the application file nor the classpath file is
        // found.
        Configuration configuration = new Configuration();

        CacheConfiguration defaultCacheConfig = new CacheConfiguration();
        // Entries live at most 3 seconds, or 3 seconds idle, and each cache holds at most 100 keys
        // on the heap, so results may be up to 3 seconds stale.
        defaultCacheConfig.setMaxEntriesLocalHeap(100);
        defaultCacheConfig.setEternal(false);
        defaultCacheConfig.setTimeToIdleSeconds(3);
        defaultCacheConfig.setTimeToLiveSeconds(3);
        // 配置撤销策略为最近最少使用。 还有最先使用（FIFO）,以及使用频率（LFU）
        defaultCacheConfig.setMemoryStoreEvictionPolicy("LRU");
        // 不使用磁盘存储
        PersistenceConfiguration persistenceConfiguration = new PersistenceConfiguration();
        persistenceConfiguration.strategy(PersistenceConfiguration.Strategy.NONE);
        defaultCacheConfig.addPersistence(persistenceConfiguration);
        // Per-dataset caches are later made with addCacheIfAbsent(name), which in Ehcache copies
        // this default cache configuration, so these settings apply to every dataset cache.
        configuration.addDefaultCache(defaultCacheConfig);
        return configuration;
    }

    // region 构造函数

    public DataImpl() {
        // The no-argument form uses DefaultDataImpl as the delegate.
        this(new DefaultDataImpl());
    }

    // Picks the cache configuration in order: the application's WEB-INF file if it exists, else
    // default-DataImpl-cache.xml on the context classpath, else the built-in defaults.
    DataImpl(DataComponent component) {
        this.component = component;
        URL cacheConfig = null;
        Configuration confCache;
        String cacheConfigFullPath = Tool.getApplicationPath(cacheConfigPath);
        File cacheConfigFile = new File(cacheConfigFullPath);
        // The classpath lookup runs even when the application file exists; its result is only used
        // in the second branch.
        cacheConfig = this.getClasspathResource("default-DataImpl-cache.xml");
        if (cacheConfigFile.exists()) {
            logger.debug("data cache config file:{}", cacheConfigFullPath);
            confCache = ConfigurationFactory.parseConfiguration(cacheConfigFile);
        } else if (cacheConfig != null) {
            confCache = ConfigurationFactory.parseConfiguration(cacheConfig);
        } else {
            confCache = createDefaultCacheConfiguration();
        }
        // Gives the manager a name unique to this instance (identity hash), so several DataImpl
        // objects in one JVM each get their own CacheManager instead of sharing one name.
        confCache.setName("DataImplCache-" + System.identityHashCode(this));
        this.cacheManager = CacheManager.newInstance(confCache);
    }

    private URL getClasspathResource(String path) {
        // Returns null when the resource is missing, which sends the constructor to the built-in
        // configuration.
        return Thread.currentThread().getContextClassLoader().getResource(path);
    }

    public DataImpl(DataContext dataContext) throws DataException {
        this(new DefaultDataImpl(dataContext));
    }

    // endregion

    // region 缓存处理类

    /** 查询条件的缓存键 */
    static class CacheKey {
        /**
         * Starts as an empty QueryParameter so constructors that only set a filter or fields can
         * write into it directly.
         */
        public QueryParameter queryParameter = new QueryParameter();
        public int maxFeatures;

        /**
         * Fields not set by a constructor keep these defaults (NONE, null, -1, null), which still
         * take part in hashCode and equals, so keys from different query kinds stay distinct.
         */
        public SpatialQueryMode spatialQueryMode = SpatialQueryMode.NONE;
        public Geometry geometry;
        public double distance = -1;
        public Rectangle2D bounds;

        /**
         * Marks which kind of value the entry holds. List queries and GetFeatureParameters queries
         * share the same dataset cache, so without this a cached List could be returned to a
         * caller expecting a GetFeatureResult.
         */
        public String returnContent = "List<Features>";

        /**
         * The key copies its inputs, so a caller changing the QueryParameter later cannot alter a
         * key already stored in the cache.
         */
        public CacheKey(QueryParameter param, int maxFeatures) {
            if (null != param) {
                this.queryParameter = new QueryParameter(param);
            }
            // Any value below 1 becomes -1, so maxFeatures 0, -5 and the -1 passed by
            // getFeature(datasourceName, parameter) all share one cache entry.
            this.maxFeatures = maxFeatures < 1 ? -1 : maxFeatures;
        }

        public CacheKey(int[] iDs, String[] fields) {
            // Null and empty id arrays both map to an empty array, so they produce equal keys.
            this.queryParameter.ids = null == iDs || iDs.length == 0 ? new int[0] : Arrays.copyOf(iDs, iDs.length);
            this.setFields(fields);
        }

        /**
         * Used for bounds queries; a null attributeFilter is stored as null, so the overload
         * without a filter shares entries with an explicit null.
         */
        public CacheKey(Rectangle2D bounds, String attributeFilter, String[] fields) {
            this.bounds = null == bounds ? null : new Rectangle2D(bounds);
            this.queryParameter.attributeFilter = attributeFilter;
            this.setFields(fields);
        }

        /**
         * Only buffer queries set distance, so any distance, even -1, is part of the key here.
         */
        public CacheKey(Geometry geometry, double distance, String attributeFilter, String[] fields) {
            this.geometry = null == geometry ? null : new Geometry(geometry);
            this.distance = distance;
            this.queryParameter.attributeFilter = attributeFilter;
            this.setFields(fields);
        }

        public CacheKey(Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
            this.geometry = null == geometry ? null : new Geometry(geometry);
            this.spatialQueryMode = spatialQueryMode;
            this.queryParameter.attributeFilter = attributeFilter;
            this.setFields(fields);
        }

        /**
         * fields and maxFeatures come from the common part; the per-type fields are read only when
         * both the type tag and the runtime class match, otherwise the key carries just fields and
         * maxFeatures.
         */
        public CacheKey(GetFeatureParameters getFeatureParameters) {
            // 提取公有成员
            this.setFields(getFeatureParameters.fields);
            if (Type.SQL.equals(getFeatureParameters.type) && getFeatureParameters instanceof SQLParameters) {
                SQLParameters specParam = (SQLParameters) getFeatureParameters;
                this.queryParameter = new QueryParameter(specParam.queryParam);
                // The SQL branch replaced queryParameter with a copy of specParam.queryParam,
                // which overwrote the fields set above; this reapplies the outer fields.
                this.setFields(getFeatureParameters.fields);
            } else if (Type.BOUNDS.equals(getFeatureParameters.type) && getFeatureParameters instanceof BoundsParameters) {
                BoundsParameters specParam = (BoundsParameters) getFeatureParameters;
                this.bounds = null == specParam.bounds ? null : new Rectangle2D(specParam.bounds);
                this.queryParameter.attributeFilter = specParam.attributeFilter;
            } else if (Type.BUFFER.equals(getFeatureParameters.type) && getFeatureParameters instanceof BufferParameters) {
                BufferParameters specParam = (BufferParameters) getFeatureParameters;
                this.distance = specParam.bufferDistance;
                this.geometry = null == specParam.geometry ? null : new Geometry(specParam.geometry);
                this.queryParameter.attributeFilter = specParam.attributeFilter;
            } else if (Type.SPATIAL.equals(getFeatureParameters.type) && getFeatureParameters instanceof SpatialParameters) {
                SpatialParameters specParam = (SpatialParameters) getFeatureParameters;
                this.queryParameter.attributeFilter = specParam.attributeFilter;

                this.spatialQueryMode = specParam.spatialQueryMode;
                this.geometry = null == specParam.geometry ? null : new Geometry(specParam.geometry);
            }
            // Taken as given here, not mapped to -1 as in the QueryParameter constructor.
            this.maxFeatures = getFeatureParameters.maxFeatures;
            this.returnContent = "GetFeatureResult";
        }

        /**
         * Hashes the same seven fields that equalsFields compares, keeping hashCode consistent
         * with equals; nested objects contribute through their own hashCode.
         */
        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11207, 11209);
            hashCodeBuilder.append(this.maxFeatures);
            hashCodeBuilder.append(this.spatialQueryMode);
            hashCodeBuilder.append(this.geometry);
            hashCodeBuilder.append(this.distance);
            hashCodeBuilder.append(this.bounds);
            hashCodeBuilder.append(this.queryParameter);
            hashCodeBuilder.append(this.returnContent);
            return hashCodeBuilder.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality in practice rests on equalsFields, because equalsSuper is true whenever the
            // superclass is Object.
            return obj == this || equalsSuper(obj) && equalsFields(obj);
        }

        private void setFields(String[] fields) {
            // Null and empty field lists both become an empty array, so "no fields" gives one key
            // whichever way it is passed.
            this.queryParameter.fields = null == fields || fields.length == 0 ? new String[0] : Arrays.copyOf(fields, fields.length);
        }

        private boolean equalsSuper(Object obj) {
            // CacheKey extends Object, so this is always true and Object's identity equals is
            // never consulted.
            return CacheKey.class.getSuperclass().equals(Object.class) || super.equals(obj);
        }

        /**
         * A non-CacheKey, including null, is never equal; nested objects are compared through
         * their own equals.
         */
        private boolean equalsFields(Object obj) {
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey rhs = (CacheKey) obj;
            EqualsBuilder eb = new EqualsBuilder();
            eb.append(this.maxFeatures, rhs.maxFeatures);
            eb.append(this.spatialQueryMode, rhs.spatialQueryMode);
            eb.append(this.geometry, rhs.geometry);
            eb.append(this.distance, rhs.distance);
            eb.append(this.bounds, rhs.bounds);
            eb.append(this.queryParameter, rhs.queryParameter);
            eb.append(this.returnContent, rhs.returnContent);
            return eb.isEquals();
        }
    }

    // 事务
    abstract class CacheTransaction extends AbstractCacheTransaction<List<Feature>> {
        /**
         * Fixes the value type to List<Feature> for the list-returning getFeature overloads.
         */
        public CacheTransaction(CacheKey cacheKey, String... cacheNames) {
            super(cacheKey, cacheNames);
        }
    }

    // Runs one cached query: look up cacheKey in the cache named after cacheNames, and on a miss
    // call doGetFeautre and store the result. Subclasses supply only doGetFeautre.
    abstract class AbstractCacheTransaction<T> {
        private CacheKey cacheKey;
        private String[] cacheNames;

        public AbstractCacheTransaction(CacheKey cacheKey, String... cacheNames) {
            super();
            this.cacheKey = cacheKey;
            this.cacheNames = cacheNames;
        }

        @SuppressWarnings("unchecked")
        public T excute() throws DataException {
            T result = null;
            // The name must be built the same way as in getOrCreateCache, or lookups would miss
            // caches created there.
            String cacheName = buildCacheName(cacheNames);
            // May be null when no query has yet touched this dataset combination; getCachedValue
            // then reports a miss.
            Ehcache ehcache = cacheManager.getCache(cacheName);
            // 获取缓存数据
            result = this.getCachedValue(ehcache, cacheKey);
            if (null == result) {
                // A null result is not cached, so a query that yields null goes to the delegate on
                // every call.
                result = doGetFeautre();
                if (null != result) {
                    // Stored as a SoftReference so the garbage collector can reclaim large feature
                    // lists under memory pressure; a reclaimed value reads as a miss in
                    // getCachedValue.
                    Element ele = new Element(cacheKey, new SoftReference<T>(result));
                    if (null == ehcache) {
                        // The cache is created lazily only when there is something to store.
                        ehcache = getOrCreateCache(cacheNames);
                    }
                    ehcache.put(ele);
                }
            }
            return result;
        }

        /** 查询数据集元素时调用，不一定发生 */
        protected abstract T doGetFeautre() throws DataException;

        /** 获取缓存数据 */
        @SuppressWarnings("unchecked")
        private T getCachedValue(Ehcache ehcache, CacheKey cacheKey) {
            // Returns null for a missing cache, a missing entry, a value that is not a
            // SoftReference, or a reference already cleared by the collector; the caller treats
            // all of these as a miss.
            T result = null;
            if (null == ehcache) {
                return null;
            }

            Element ele = ehcache.get(cacheKey);
            if (null != ele) {
                Object value = ele.getObjectValue();
                if (value instanceof SoftReference<?>) {
                    SoftReference<T> softRef = (SoftReference<T>) value;
                    result = softRef.get();
                }
            }
            return result;
        }

        /**
         * Uses double-checked creation under cacheLock so that two threads missing at once
         * register the cache in cachesByDataset only once. Example: keys {"b@ds","a@ds"} create
         * cache "b@ds^a@ds^<id>" and add it to the lists of both "b@ds" and "a@ds".
         */
        private Ehcache getOrCreateCache(String... datasetKeysName) {
            String cacheName = buildCacheName(datasetKeysName);
            Ehcache cache = cacheManager.getCache(cacheName);
            if (null == cache) {
                synchronized (cacheLock) {
                    cache = cacheManager.getCache(cacheName);
                    if (null == cache) {
                        // Ehcache's addCacheIfAbsent builds the cache from the manager's default
                        // cache settings.
                        cache = cacheManager.addCacheIfAbsent(cacheName);
                        for (String keyName : datasetKeysName) {
                            List<Ehcache> caches = cachesByDataset.get(keyName);
                            if (null == caches) {
                                caches = new ArrayList<Ehcache>();
                                cachesByDataset.put(keyName, caches);
                            }
                            caches.add(cache);
                        }
                    }
                }
            }
            return cache;
        }
    }

    // Unregisters every cache tied to a dataset key. A join cache is also removed from the other
    // tables' lists, so those lists hold no cache the manager has dropped.
    private void removeCaches(String datasetKey) {
        synchronized (cacheLock) {
            List<Ehcache> datasetCaches = cachesByDataset.get(datasetKey);
            if (null != datasetCaches) {
                for (Ehcache cache : datasetCaches) {
                    cacheManager.removeCache(cache.getName());
                    for (List<Ehcache> others : cachesByDataset.values()) {
                        // Skips the list being iterated; changing it inside its own for-each loop
                        // would throw ConcurrentModificationException.
                        if (others != datasetCaches) {
                            others.remove(cache);
                        }
                    }
                }
                datasetCaches.clear();
                // After this the key has no list; the next query for the dataset starts a fresh
                // cache through getOrCreateCache.
                cachesByDataset.remove(datasetKey);
            }
        }
    }

    // This only empties the entries. The caches stay registered so later queries reuse them. It
    // takes cacheLock, as the lists are plain ArrayLists changed under that lock.
    private void clearDatasetCache(String datasourceName, String datasetName) {
        String datasetKey = buildDatasetKey(datasourceName, datasetName);
        synchronized (cacheLock) {
            List<Ehcache> datasetCaches = cachesByDataset.get(datasetKey);
            if (null != datasetCaches) {
                for (Ehcache ehcache : datasetCaches) {
                    ehcache.removeAll();
                }
            }
        }
    }

    // Joins the dataset keys with '^' and appends this instance's identity hash. Example:
    // ["roads@ds"] with hash 12345 gives "roads@ds^12345". The order of keys matters, so the same
    // tables listed in another order name a different cache.
    private String buildCacheName(String[] datasetKeysName) {
        StringBuilder result = new StringBuilder();
        for (String keyName : datasetKeysName) {
            result.append(keyName).append('^');
        }
        result.append(System.identityHashCode(this));
        return result.toString();
    }

    // Example: dataset "roads" in datasource "ds" gives "roads@ds". The query methods build the
    // same "dataset@datasource" text inline, and both must stay in this format for edits to find
    // the caches.
    private String buildDatasetKey(String datasourceName, String datasetName) {
        return datasetName + '@' + datasourceName;
    }

    /** 数据集查询结构缓存集合 */
    private String[] getCacheNames(String datasourceName, QueryParameter queryParam) {
        // A plain query depends on one table. A join query lists every foreign table first and the
        // main table last. Example: name "a" joined to "b" in "ds" gives ["b@ds", "a@ds"], so an
        // edit to either table clears the shared cache.
        if (null == queryParam.joinItems || queryParam.joinItems.length == 0) {
            return new String[] { this.buildDatasetKey(datasourceName, queryParam.name) };
        } else {
            List<String> caches = new ArrayList<String>();
            for (JoinItem item : queryParam.joinItems) {
                caches.add(item.foreignTableName + '@' + datasourceName);
            }
            caches.add(queryParam.name + '@' + datasourceName);
            return caches.toArray(new String[caches.size()]);
        }
    }

    // endregion

    @Override
    protected void finalize() throws Throwable {
        // Runs dispose during finalization as well; the disposed flag makes this harmless after an
        // explicit dispose.
        this.dispose();
        super.finalize();
    };

    // region 重写Data接口

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) throws DataException {
        // Creating a dataset leaves the cache untouched; a new dataset has no caches yet.
        return component.createDataset(datasourceName, datasetInfo);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
        // Cached results are dropped before the delegate runs, so no query can still be served
        // from entries for the removed dataset.
        this.clearDatasetCache(datasourceName, datasetName);
        // Unregisters the caches too, so later queries for this name start from new caches.
        this.removeCaches(buildDatasetKey(datasourceName, datasetName));
        return component.deleteDataset(datasourceName, datasetName);
    }

    @Override
    public boolean copyDataset(String sourceDatasourceName, String sourceDatasetName, String destinationDatasourceName, String destinationDatasetName)
            throws DataException {
        // Passed straight to the delegate; the source dataset's cache is not touched.
        boolean result = component
                .copyDataset(sourceDatasourceName, sourceDatasetName, destinationDatasourceName, destinationDatasetName);
        return result;
    }

    @Override
    public boolean renameDataset(String datasourceName, String datasetName, String newDatasetName) throws DataException {
        // Caches under the old name are emptied and unregistered; queries under the new name build
        // their own caches on first use.
        this.clearDatasetCache(datasourceName, datasetName);
        this.removeCaches(buildDatasetKey(datasourceName, datasetName));
        return component.renameDataset(datasourceName, datasetName, newDatasetName);
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
        return component.containsDataset(datasourceName, datasetName);
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException {
        // Each edit below empties the dataset's caches, including join caches shared with other
        // tables, before the delegate changes the data.
        this.clearDatasetCache(datasourceName, datasetName);
        return component.addFeatures(datasourceName, datasetName, features);
    }

    @Override
    public EditResult clearAndAddFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException {
        this.clearDatasetCache(datasourceName, datasetName);
        return component.clearAndAddFeatures(datasourceName, datasetName, features);
    }

    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException {
        this.clearDatasetCache(datasourceName, datasetName);
        component.batchAddFeatures(datasourceName, datasetName, features);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException {
        this.clearDatasetCache(datasourceName, datasetName);
        return component.deleteFeatures(datasourceName, datasetName, ids);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter parameter) throws DataException {
        // The dataset is taken from parameter.name; caches of joined tables are cleared only when
        // they share a cache with this dataset.
        this.clearDatasetCache(datasourceName, parameter.name);
        return component.deleteFeatures(datasourceName, parameter);
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException {
        this.clearDatasetCache(datasourceName, datasetName);
        return component.updateFeatures(datasourceName, datasetName, features);
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) throws DataException {
        this.clearDatasetCache(datasourceName, datasetName);
        return component.clearFeatures(datasourceName, datasetName);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final int[] ids, final String[] fields) throws DataException {
        // The CacheKey copies ids and fields, so the stored key does not change if the caller
        // later edits these arrays.
        CacheKey cacheKey = new CacheKey(ids, fields);
        // The dataset key is built inline in the same "dataset@datasource" form as
        // buildDatasetKey, so edits to this dataset find and clear this cache.
        return new CacheTransaction(cacheKey, datasetName + '@' + datasourceName) {
            @Override
            protected List<Feature> doGetFeautre() throws DataException {
                return component.getFeature(datasourceName, datasetName, ids, fields);
            }
        }.excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields) throws DataException {
        // Passing null as the filter gives the same key as the filter-taking overload called with
        // null, so both share cache entries.
        return this.getFeature(datasourceName, datasetName, bounds, null, fields);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Rectangle2D bounds, final String attributeFilter,
            final String[] fields) throws DataException {
        // Keyed on bounds, filter and fields; any other query on the same dataset uses the same
        // cache with a different key.
        CacheKey cacheKey = new CacheKey(bounds, attributeFilter, fields);
        return new CacheTransaction(cacheKey, datasetName + '@' + datasourceName) {
            @Override
            protected List<Feature> doGetFeautre() throws DataException {
                // A null filter picks the delegate's overload that has no filter.
                List<Feature> result = attributeFilter == null ? component.getFeature(datasourceName, datasetName, bounds, fields) : component.getFeature(
                        datasourceName, datasetName, bounds, attributeFilter, fields);
                return result;
            }
        }.excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String[] fields)
            throws DataException {
        return this.getFeature(datasourceName, datasetName, geometry, bufferDistance, null, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String attributeFilter,
            String[] fields) throws DataException {
        // Keyed on geometry, buffer distance, filter and fields.
        CacheKey cacheKey = new CacheKey(geometry, bufferDistance, attributeFilter, fields);
        return new CacheTransaction(cacheKey, datasetName + '@' + datasourceName) {
            @Override
            protected List<Feature> doGetFeautre() throws DataException {
                List<Feature> result = null;
                // A null filter picks the delegate's overload that has no filter.
                if (attributeFilter == null) {
                    result = component.getFeature(datasourceName, datasetName, geometry, bufferDistance, fields);
                } else {
                    result = component.getFeature(datasourceName, datasetName, geometry, bufferDistance, attributeFilter, fields);
                }
                return result;
            }
        }.excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String[] fields)
            throws DataException {
        return this.getFeature(datasourceName, datasetName, geometry, spatialQueryMode, null, fields);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final String datasetName, final Geometry geometry, final SpatialQueryMode spatialQueryMode,
            final String attributeFilter, final String[] fields) throws DataException {
        // Keyed on geometry, spatial mode, filter and fields.
        CacheKey cacheKey = new CacheKey(geometry, spatialQueryMode, attributeFilter, fields);
        // Takes the result from the excute() of a DataImplClosure4 built with this instance, the
        // key, the single dataset cache name and all query arguments.
        return new DataImplClosure4(this, cacheKey, new String[] { datasetName + '@' + datasourceName }, attributeFilter, datasourceName,
                datasetName, geometry, spatialQueryMode, fields).excute();
    }

    @Override
    public GetFeatureResult getFeature(final GetFeatureParameters getFeatureParameters) throws DataException {
        // This key has returnContent "GetFeatureResult", so it never matches a List-returning
        // query in the same cache.
        CacheKey cacheKey = new CacheKey(getFeatureParameters);
        // SQL parameters may carry joins, so their cache names come from getCacheNames; every
        // other type uses the single dataset key.
        String[] cacheNames = getFeatureParameters instanceof SQLParameters
                ? getCacheNames(getFeatureParameters.datasourceName, ((SQLParameters) getFeatureParameters).queryParam)
                : new String[] { getFeatureParameters.datasetName() + '@' + getFeatureParameters.datasourceName };
        // Takes the result from the excute() of a DataImplClosure5 built with this instance, the
        // key, the cache names and the parameters.
        return new DataImplClosure5(this, cacheKey, cacheNames, getFeatureParameters).excute();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter parameter) throws DataException {
        // -1 means no limit here and matches the key made for any maxFeatures below 1.
        return this.getFeature(datasourceName, parameter, -1);
    }

    @Override
    public List<Feature> getFeature(final String datasourceName, final QueryParameter parameter, final int maxFeatures) throws DataException {
        CacheKey cacheKey = new CacheKey(parameter, maxFeatures);
        // With joins, the cache is named after every joined table, so an edit to any of them
        // clears these results.
        String[] cacheNames = getCacheNames(datasourceName, parameter);
        // Takes the result from the excute() of a DataImplClosure6 built with this instance, the
        // key, the cache names, the limit, the datasource and the parameter.
        return new DataImplClosure6(this, cacheKey, cacheNames, maxFeatures, datasourceName, parameter).excute();
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        return component.getDatasourceInfos();
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException {
        return component.getDatasourceInfo(datasourceName);
    }

    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo datasourceInfo) throws DataException {
        component.updateDatasourceInfo(datasourceName, datasourceInfo);
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        return component.getDatasetInfos(datasourceName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        return component.getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo) throws DataException {
        component.updateDatasetInfo(datasourceName, datasetName, datasetInfo);
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException {
        return component.getDomainInfos(datasourceName, datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
        return component.getFieldInfos(datasourceName, datasetName);
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos) throws DataException {
        // Field definitions change what a query returns, so cached results are cleared first.
        this.clearDatasetCache(datasourceName, datasetName);
        component.updateFieldInfos(datasourceName, datasetName, fieldInfos);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int index, StatisticMode mode) throws DataException {
        return component.statistic(datasourceName, datasetName, index, mode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode mode) throws DataException {
        return component.statistic(datasourceName, datasetName, fieldName, mode);
    }

    // endregion

    @Override
    public void dispose() {
        // Serializes dispose calls, including the one from finalize; only the first call does any
        // work.
        synchronized (this.disposeLock) {
            if (this.disposed) {
                return;
            }

            disposed = true;

            // 释放自己的资源
            this.component.dispose();

            // 释放缓存
            final Set<String> removedCacheNames = new HashSet<String>();
            // A join cache sits in several lists, so removedCacheNames makes sure each cache is
            // emptied and removed from the manager only once.
            IterableUtil.Visitor<List<Ehcache>> visitForRemoveCache = new IterableUtil.Visitor<List<Ehcache>>() {
                @Override
                public boolean visit(List<Ehcache> t) {
                    for (Ehcache ehcache : t) {
                        String cacheName = ehcache.getName();
                        if (!removedCacheNames.contains(cacheName)) {
                            ehcache.removeAll();
                            removedCacheNames.add(cacheName);
                            cacheManager.removeCache(cacheName);
                        }
                    }
                    // Empties each list after its caches are handled; the map itself is cleared
                    // after the walk.
                    t.clear();
                    return false;
                }
            };
            IterableUtil.iterate(this.cachesByDataset.values(), visitForRemoveCache);
            this.cachesByDataset.clear();
            // Shuts the manager down last, after its caches are removed; the instance should not
            // run queries after this.
            cacheManager.shutdown();
        }
    }

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // Context setup is passed to the delegate only; the cache needs none.
        this.component.setComponentContext(componentContext);

    }

    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId) {
        return this.component.getAttachmentInfos(datasourceName, datasetName, featureId);
    }

    @Override
    public boolean supportAttachments(String datasourceName, String datasetName) {
        return component.supportAttachments(datasourceName, datasetName);
    }

    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int attachmentIndex) {
        return this.component.getAttachement(datasourceName, datasetName, featureId, attachmentIndex);
    }

    @Override
    public AttachmentInfo addAttachment(String datasource, String datasetName, int featureID, Attachment attachmentToAdd) {
        return this.component.addAttachment(datasource, datasetName, featureID, attachmentToAdd);
    }

    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int attachmentIndex) {
        return this.component.deleteAttachment(datasourceName, datasetName, featureId, attachmentIndex);
    }

    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
        return component.supportFeatureMetadatas(datasourceName, datasetName);
    }

    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId) {
        return this.component.getFeatureMetadata(datasourceName, datasetName, featureId);
    }

    // The delegate's type: the same four interfaces DataImpl implements, so every call DataImpl
    // forwards is available on the delegate passed to the package-private constructor.
    interface DataComponent extends AttachmentAndMetadata, ComponentContextAware, Data, Disposable { }
}
