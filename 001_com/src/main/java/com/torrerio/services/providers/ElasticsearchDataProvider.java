/*
 * Exposes Elasticsearch indices as datasources and their mapping types as datasets, talking to the
 * cluster through an ElasticsearchHelper that wraps a transport client. Setup through the setting
 * constructor or setProviderContext must run first, because it fills indexInfos and
 * datasetInfosByDatasource, which every lookup and query reads. Edits turn each Feature into a
 * JSON document, adding its geometry in the layout the dataset's geo field uses. They send all
 * documents as one bulk request under a lock and map the bulk items back to per-feature string
 * IDs, with "-1" for failures. Queries dispatch on the parameter type to ID, spatial, bounds or
 * SQL searches in the helper, and turn the hits back into features or aggregation results.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.AggregationParameter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.StringIDEditResult;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.GeoJsonParser;
import com.torrerio.services.providers.es.ElasticsearchHelper;
import com.torrerio.services.providers.es.EsClientContainer;
import com.torrerio.services.providers.es.EsConnectionInfo;
import com.torrerio.services.providers.es.EsFieldInfo;
import com.torrerio.services.providers.es.EsFieldType;
import com.torrerio.services.providers.es.EsIndexInfo;
import com.torrerio.services.providers.es.EsTypeInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.Strings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.search.SearchHit;
import org.slf4j.cal10n.LocLogger;

public class ElasticsearchDataProvider implements BatchEditCapability, DataProvider, Disposable, ProviderContextAware, StringIDGetFeatureEnabled {
    /**
     * Shared WGS 84 system; datasource and dataset infos each receive their own copy of it, so
     * changes to one info do not reach the others or this constant.
     */
    private static final PrjCoordSys wgs84PrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
    private static final Converter geoJsonConverter = new Converter();
    private static final String coordinatesKey = "coordinates";
    private static final String typeKey = "type";
    /**
     * Sample document source per "datasource.dataset" key, read by writeGeoPointField to learn how
     * a geo_point value is laid out; initClient clears it so a new connection re-reads the
     * samples.
     */
    private Map<String, Map<String, Object>> fieldMappingCache = Maps.newConcurrentMap();

    private static final ResourceManager resourceManager =
        new ResourceManager(" com.torrerio.services.providers.ElasticSearchDataProvider");
    private static final LocLogger logger = LogUtil.getLocLogger(ElasticsearchDataProvider.class, resourceManager);
    /**
     * Serializes addFeatures, updateFeatures and deleteByIds so their bulk requests do not run at
     * the same time; batchAddFeatures and the queries do not take it.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set in initClient and null before it, so every data method needs setup to have run; dispose
     * closes it.
     */
    private ElasticsearchHelper esHelper;
    // index 和 indexInfo 的映射关系
    private Map<String, EsIndexInfo> indexInfos = Maps.newConcurrentMap();
    // datasetInfos 和 datasource 的映射关系
    private Map<String, List<DatasetInfo>> datasetInfosByDatasource = Maps.newConcurrentMap();
    /**
     * Used by getFeature(GetFeatureParameters) when the caller's maxFeatures is zero or negative;
     * initClient resets it from the setting, falling back to 1000.
     */
    private int maxFeatureCount = 1000;

    /**
     * Streams the features through a BulkProcessor instead of one synchronous bulk request,
     * returns no per-feature result and does not hold the lock.
     */
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        addFeaturesBulk(datasourceName, datasetName, targetFeatures);
    }

    /**
     * Reads a bulk item's write result for handleDeleteResponses; the instance is replaceable so
     * the checks can be made without a real response.
     */
    protected interface CheckResultFactory {
        boolean checkNotNull(BulkItemResponse bulkItemResponse);

        boolean checkNotFound(BulkItemResponse bulkItemResponse);
    }

    /**
     * The default checks read the item's DocWriteResponse result, where "not_found" is the
     * lowercase name Elasticsearch gives a delete of a missing document.
     */
    protected CheckResultFactory checkResultFactory = new CheckResultFactory() {
        @Override
        public boolean checkNotNull(BulkItemResponse bulkItemResponse) {
            return bulkItemResponse.getResponse().getResult() != null;
        }

        @Override
        public boolean checkNotFound(BulkItemResponse bulkItemResponse) {
            return bulkItemResponse.getResponse().getResult().getLowercase().equals("not_found");
        }
    };

    /**
     * Extracts a hit's source map, used both by toFeature and by the sample lookup in
     * getOneHitSource; replaceable through setGetSourceAsMapFactory.
     */
    public interface GetSourceAsMapFactory {
        Map<String, Object> getSourceAsMapFactory(SearchHit hit);
    }

    protected GetSourceAsMapFactory getSourceAsMapFactory = new GetSourceAsMapFactory() {
        @Override
        public Map<String, Object> getSourceAsMapFactory(SearchHit hit) {
            return hit.getSourceAsMap();
        }
    };

    /**
     * Replaces how hit sources are read; it affects every later query and geo_point write.
     */
    public void setGetSourceAsMapFactory(GetSourceAsMapFactory getSourceAsMapFactory) {
        this.getSourceAsMapFactory = getSourceAsMapFactory;
    }

    /**
     * Replaces the delete-result checks used by handleDeleteResponses.
     */
    protected void setCheckResultFactory(CheckResultFactory checkResultFactory) {
        this.checkResultFactory = checkResultFactory;
    }

    /**
     * Validates the setting and connects immediately, so an instance built this way is ready to
     * use without setProviderContext.
     */
    public ElasticsearchDataProvider(ElasticsearchDataProviderSetting setting) {
        checkSetting(setting);
        initClient(setting);
    }

    /**
     * Leaves esHelper and indexInfos unset; setProviderContext has to run before any data method
     * is called.
     */
    public ElasticsearchDataProvider() {

    }

    /**
     * Supplies the container that builds the transport client in initClient; the default creates a
     * new EsClientContainer each time.
     */
    public interface EsClientContainerFactory {
        EsClientContainer getInstance();
    }

    private EsClientContainerFactory esClientContainerFactory = new EsClientContainerFactory() {
        @Override
        public EsClientContainer getInstance() {
            return new EsClientContainer();
        }
    };

    /**
     * Must be called before setProviderContext to affect which client is built, because initClient
     * reads the factory only then.
     */
    public void setEsClientContainerFactory(EsClientContainerFactory _esClientContainerFactory) {
        this.esClientContainerFactory = _esClientContainerFactory;
    }

    /**
     * Supplies the helper instance created in initClient; like the container factory it has to be
     * swapped before setup to take effect.
     */
    public interface EsHelperFactroy {
        ElasticsearchHelper getInstance();
    }

    private EsHelperFactroy esHelperFactory = new EsHelperFactroy() {
        @Override
        public ElasticsearchHelper getInstance() {
            return new ElasticsearchHelper();
        }
    };

    public void setElasticSearchHelperFactory(EsHelperFactroy _esHelperFactory) {
        this.esHelperFactory = _esHelperFactory;
    }

    /**
     * Refuses to start when the process runs in SOLE_EXTEND_MODULE mode, then reads the
     * ElasticsearchDataProviderSetting from the context and connects as the constructor does.
     */
    @Override
    public void setProviderContext(ProviderContext providerContext) {
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
                + " is not found. Please makde sure the license is correctly configured");
        }
        ElasticsearchDataProviderSetting setting = providerContext
            .getConfig(ElasticsearchDataProviderSetting.class);
        checkSetting(setting);
        initClient(setting);
    }

    /**
     * Both the setting and its connection info are required; everything else in the setting is
     * optional.
     */
    private void checkSetting(ElasticsearchDataProviderSetting setting) {
        if (setting == null || setting.connInfo == null) {
            throw new IllegalArgumentException("setting and connInfo can not be null");
        }
    }

    /**
     * Connects and loads index metadata, replacing any earlier state: field-mapping cache, helper,
     * index infos and dataset infos. The client container receives this provider along with the
     * connection info. A blank index name loads every index on the cluster as a datasource; a
     * named index must already exist and becomes the only entry added.
     */
    private void initClient(ElasticsearchDataProviderSetting setting) {
        // For example getMaxFeatures() of 0 or -5 gives 1000, while 200 gives 200.
        maxFeatureCount = setting.getMaxFeatures() > 0 ? setting.getMaxFeatures() : 1000;
        this.fieldMappingCache.clear();
        EsConnectionInfo connInfo = setting.connInfo;
        TransportClient client = esClientContainerFactory.getInstance().get(connInfo, this);
        if (client == null) {
            throw new IllegalArgumentException("build EsClient failed!");
        }
        esHelper = esHelperFactory.getInstance();
        esHelper.setTransportClient(client);
        String indexName = connInfo.indexName;
        // 如果索引为空，则将所有的索引名复制在 indexInfos 中
        if (StringUtils.isBlank(indexName)) {

            // The full index list is fetched once; blank names are skipped before each index's
            // metadata is read.
            String[] indexs = esHelper.getIndexs();
            if (indexs != null) {
                List<String> strings = Arrays.asList(indexs);
                // Cleared only in this branch, just before repopulating, so a failed index listing
                // leaves the previous entries in place.
                indexInfos.clear();
                // 设置 indexInfos
                strings.stream().filter(StringUtils::isNotBlank).forEach(index -> {
                    EsIndexInfo indexInfo = esHelper.getIndexInfo(index);
                    indexInfos.put(index, indexInfo);
                });
            }
        } else {
            // 如果索引已经配置好则判断索引存在不存在
            if (!esHelper.indexsExist(indexName)) {
                throw new IllegalStateException("index " + indexName + " does not exists");
            }
            // Added without clearing the map, so entries loaded earlier remain alongside the
            // configured index.
            indexInfos.put(indexName, esHelper.getIndexInfo(indexName));
        }
        // 设置 datasetInfos
        this.datasetInfosByDatasource = buildDatasetInfos(indexInfos);

    }

    /**
     * Turns each index into a datasource name and each of its mapping types into a DatasetInfo. An
     * index with no types still gets an entry with an empty list, so getDatasetInfos returns an
     * empty list for it rather than null.
     */
    private Map<String, List<DatasetInfo>> buildDatasetInfos(Map<String, EsIndexInfo> indexInfos) {
        Map<String, List<DatasetInfo>> infoMap = Maps.newConcurrentMap();
        if (indexInfos == null) {
            return infoMap;
        }
        Set<Map.Entry<String, EsIndexInfo>> entries = indexInfos.entrySet();
        for (Map.Entry<String, EsIndexInfo> entry : entries) {
            String datasource = entry.getKey();
            EsIndexInfo esIndexInfo = entry.getValue();
            EsTypeInfo[] types = esIndexInfo.typeInfos;
            List<DatasetInfo> datasetInfos = Lists.newArrayList();
            if (ArrayUtils.isEmpty(types)) {
                infoMap.put(datasource, datasetInfos);
                continue;
            }

            for (EsTypeInfo type : types) {
                // The dataset type comes from the type's first geo field, see inferDatasetType.
                DatasetType datasetType = inferDatasetType(type);
                DatasetInfo datasetInfo = new DatasetInfo();
                // Spatial types get a DatasetVectorInfo so getDatasetInfo can fill in a record
                // count; tabular types keep the plain DatasetInfo.
                if (DatasetType.POINT.equals(datasetType) || DatasetType.LINE.equals(datasetType) || DatasetType.REGION.equals(datasetType)) {
                    datasetInfo = new DatasetVectorInfo();
                }
                datasetInfo.name = type.typeName;
                datasetInfo.dataSourceName = datasource;
                datasetInfo.isReadOnly = false;
                // Every dataset is reported in WGS 84 because geo_point and geo_shape values are
                // written and read as longitude and latitude.
                datasetInfo.prjCoordSys = new PrjCoordSys(wgs84PrjCoordSys);
                datasetInfo.type = datasetType;
                datasetInfos.add(datasetInfo);
            }
            infoMap.put(datasource, datasetInfos);
        }
        return infoMap;
    }

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
        //es 通过 index 找到数据集
        return false;
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        //es 通过 index 找到数据集
        return false;
    }

    /**
     * Goes through getDatasetInfo, so for vector datasets this also issues a record-count request
     * to the cluster.
     */
    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        return getDatasetInfo(datasourceName, datasetName) != null;
    }

    @Override
    public boolean renameDataset(String datasourceName, String oldDatasetName, String newDatasetName) {
        //es 通过 index 找到数据集
        return false;
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
        //es 通过 index 找到数据集
        return false;
    }

    /**
     * Validates the names before taking the lock. A null list yields an empty plain EditResult
     * without contacting the cluster; otherwise the result is a StringIDEditResult.
     */
    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        checkDatasetName(datasourceName, datasetName);
        EditResult result;
        lock.lock();
        try {
            if (targetFeatures != null) {
                result = addFeaturesInternal(datasourceName, datasetName, targetFeatures);
            } else {
                result = new EditResult();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Indexes each feature as a new document with no ID set, so Elasticsearch assigns the IDs that
     * come back in the result. Any conversion failure throws before the bulk request is sent, so
     * nothing is written.
     */
    private EditResult addFeaturesInternal(String datasourceName, String datasetName, List<Feature> features) {
        StringIDEditResult result = new StringIDEditResult();
        // Sized to the feature count so slot i lines up with bulk item i, which follows the order
        // the requests were added.
        String[] stringIds = new String[features.size()];
        // Resolved once for the whole batch, since every feature goes to the same dataset.
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        BulkRequestBuilder bulkRequestBuilder = esHelper.getBulkRequestBuilder();
        features.stream().forEach(feature -> {
            IndexRequestBuilder indexRequestBuilder = esHelper.getIndexRequestBuilder();
            indexRequestBuilder.setIndex(datasourceName);
            indexRequestBuilder.setType(datasetName);
            String json = null;
            try {
                json = featureToJson(datasourceName, datasetName, feature, geoshapeField);
            } catch (Exception e) {
                throw new IllegalArgumentException("failed to convert feature to geoJson", e);
            }
            indexRequestBuilder.setSource(json, XContentType.JSON);
            bulkRequestBuilder.add(indexRequestBuilder);
        });
        // get() waits for the whole bulk request to finish before the responses are mapped.
        BulkResponse bulkItemResponses = bulkRequestBuilder.get();
        handleBulkResponse(bulkItemResponses, stringIds, result);
        return result;
    }

    /**
     * Each feature becomes an IndexRequest handed to the processor, which groups and sends them on
     * its own schedule.
     */
    private void addFeaturesBulk(String datasourceName, String datasetName, List<Feature> features) {
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        BulkProcessor bulkProcessor = esHelper.getBulkProcessor();
        try {
            features.stream().forEach(feature -> {
                String json = null;
                try {
                    json = featureToJson(datasourceName, datasetName, feature, geoshapeField);
                } catch (Exception e) {
                    throw new IllegalArgumentException("failed to convert feature to geoJson", e);
                }
                bulkProcessor.add(new IndexRequest(datasourceName, datasetName).source(json, XContentType.JSON));
            });
        } finally {
            // Closing in finally sends what the processor still holds and releases it, even when a
            // conversion failure aborts the loop partway.
            bulkProcessor.close();
        }
    }

    /**
     * Builds one JSON object whose attribute fields are written as the feature's string values,
     * followed by the geometry field when the dataset has one.
     */
    private String featureToJson(String datasourceName, String datasetName, Feature feature, EsFieldInfo geoshapeField) throws IOException {
        XContentBuilder xContentBuilder = esHelper.getXContentBuilder();
        String[] fieldNames = feature.fieldNames;
        String[] fieldValues = feature.fieldValues;
        xContentBuilder.startObject();
        // fieldNames and fieldValues are read as parallel arrays, so fieldValues needs at least as
        // many entries as fieldNames.
        for (int i = 0; i < fieldNames.length; i++) {
            xContentBuilder.field(fieldNames[i], fieldValues[i]);
        }
        writeGeometryField(xContentBuilder, geoshapeField, feature, datasourceName, datasetName);
        xContentBuilder.endObject();
        return Strings.toString(xContentBuilder);
    }

    /**
     * Does nothing for a null or empty response, leaving result with its defaults.
     */
    private void handleBulkResponse(BulkResponse bulkItemResponses, String[] stringIds, StringIDEditResult result) {
        if (bulkItemResponses != null) {
            BulkItemResponse[] items = bulkItemResponses.getItems();
            if (ArrayUtils.isNotEmpty(items)) {
                // The first item's operation decides the handler for the whole batch; each bulk
                // request built here holds only one kind of operation.
                DocWriteRequest.OpType opType = items[0].getOpType();
                switch (opType) {
                    case INDEX:
                        handleIndexResponses(items, stringIds, result);
                        break;
                    case UPDATE:
                        handleUpdateResponses(items, stringIds, result);
                        break;
                    case DELETE:
                        handleDeleteResponses(items, stringIds, result);
                        break;
                    default:
                        throw new IllegalArgumentException("not support " + opType.name());
                }
            }
        }
    }

    /**
     * An updated item's slot gets the document ID; a failed item gets "-1" and a warning. succeed
     * is true when at least one item was updated, e.g. three items with one failure give succeed
     * true and one "-1" slot.
     */
    private void handleUpdateResponses(BulkItemResponse[] items, String[] stringIds, StringIDEditResult result) {
        boolean anySucceeded = false;
        for (int i = 0; i < items.length; i++) {
            BulkItemResponse item = items[i];
            if (!(item.isFailed())) {
                stringIds[i] = item.getResponse().getId();
                anySucceeded = true;
            } else {
                String id = item.getFailure().getId();
                stringIds[i] = "-1";
                logger.warn("failed to update feature id is " + id + " caused by " + item.getFailure().getMessage());
            }
        }
        result.stringIds = stringIds;
        if (anySucceeded) {
            result.succeed = true;
        } else {
            result.succeed = false;
        }
    }

    /**
     * Failed items and deletes whose result is not_found get "-1"; only items whose result is
     * something else (a real deletion) count toward success and record their ID.
     */
    private void handleDeleteResponses(BulkItemResponse[] items, String[] stringIds, StringIDEditResult result) {
        boolean anySucceeded = false;
        for (int i = 0; i < items.length; i++) {
            BulkItemResponse item = items[i];
            if (item.isFailed()) {
                stringIds[i] = "-1";
                logger.warn("failed to delete feature id is " + item.getFailure().getId() + " caused by " + item.getFailure().getMessage());
                continue;
            }
            // An item that did not fail but carries no result leaves its slot untouched (null in a
            // fresh array) and does not count as a success.
            String id = item.getResponse().getId();
            // 未删除成功 返回的检索结果为null
            if (checkResultFactory.checkNotNull(item)) {
                // 删除不存在的要素
                if (checkResultFactory.checkNotFound(item)) {
                    stringIds[i] = "-1";
                    logger.warn("failed to delete feature id is " + id + " caused by " + item.getResponse()
                        .getResult());
                } else {
                    stringIds[i] = id;
                    anySucceeded = true;
                }
            }
        }
        result.stringIds = stringIds;
        if (anySucceeded) {
            result.succeed = true;
        } else {
            result.succeed = false;
        }
    }

    /**
     * Fills the IDs that Elasticsearch generated for newly indexed documents, in request order;
     * succeed is true when at least one document was added.
     */
    private void handleIndexResponses(BulkItemResponse[] items, String[] stringIds, StringIDEditResult result) {
        boolean anySucceeded = false;
        for (int i = 0; i < items.length; i++) {

            // Any failed item marks the slot "-1". Only a successful item reaches the else branch,
            // which reads the response id.
            if (items[i].getFailure() != null) {
                String id = items[i].getFailure().getId();
                stringIds[i] = "-1";
                logger.warn("failed to add feature id is " + id + " caused by " + items[i].getFailure()
                    .getMessage());
            } else {
                stringIds[i] = items[i].getResponse().getId();
                anySucceeded = true;
            }
        }
        result.stringIds = stringIds;
        if (anySucceeded) {
            result.succeed = true;
        } else {
            result.succeed = false;
        }
    }

    /**
     * Adds the feature's geometry under the dataset's geo field name, using a layout that suits
     * the field's mapping type.
     */
    private void writeGeometryField(XContentBuilder xContentBuilder, EsFieldInfo geoshapeField, Feature feature, String datasourceName, String datasetName) throws IOException {
        // A dataset with no geo field has a null geoshapeField, and no geometry is written.
        if (geoshapeField == null) {
            return;
        }
        // A GEO_POINT field is written in the layout the dataset's stored documents already use; a
        // GEO_SHAPE field is written as a GeoJSON-style object with "type" and "coordinates".
        switch (geoshapeField.type) {
            case GEO_POINT:
                writeGeoPointField(xContentBuilder, geoshapeField, feature.geometry.points, datasourceName, datasetName);
                break;
            case GEO_SHAPE:
                // 坐标系 wgs84
                com.torrerio.services.ietf.geojson.Feature feature1 = geoJsonConverter.fromiServerFeature(feature);
                // When the converter yields no GeoJSON feature, the geometry field is simply left
                // out of the document.
                if (feature1 != null) {
                    Map<String, Object> geometry = Maps.newHashMap();
                    geometry.put(coordinatesKey, feature1.geometry.coordinates);
                    geometry.put(typeKey, feature1.geometry.type.name());
                    xContentBuilder.field(geoshapeField.name, geometry);
                }
            default:
                break;
        }
    }

    /**
     * Copies the layout of the geo_point value in an existing document of the dataset, writing
     * only the first point. A map becomes an object keyed lon/lat or x/y, a list becomes [x, y]
     * and a string becomes "y,x". For the point (116.4, 39.9) the three forms are {lon:116.4,
     * lat:39.9}, [116.4, 39.9] and "39.9,116.4".
     */
    private void writeGeoPointField(XContentBuilder xContentBuilder, EsFieldInfo geoshapeField, Point2D[] points,String datasourceName,String datasetName) throws IOException {
        // One cache entry per dataset, e.g. "cities.poi", so the sample search runs only on the
        // first write to that dataset after initClient.
        String key = datasourceName+"."+datasetName;
        Map<String, Object> sourceAsMap = null;
        if (!fieldMappingCache.containsKey(key)) {
            sourceAsMap = getOneHitSource(datasourceName, datasetName);
            fieldMappingCache.put(key, sourceAsMap);
        } else {
            sourceAsMap = fieldMappingCache.get(key);
        }
        // With no sample source the layout is unknown and no geometry field is written.
        if (sourceAsMap != null) {
            Object fieldValue = getFieldValue(sourceAsMap, geoshapeField);

            // A map value could use either lat/lon or x/y keys, so the keys are taken from the
            // sample itself.
            if (fieldValue instanceof Map) {
                Map<String, String> latlonKeys = resolveLatLonKeys(sourceAsMap, geoshapeField);
                Map<String, Object> geometry = Maps.newHashMap();
                geometry.put(latlonKeys.get("lon"), points[0].x);
                geometry.put(latlonKeys.get("lat"), points[0].y);
                xContentBuilder.field(geoshapeField.name, geometry);
            }
            if (fieldValue instanceof List) {
                List<Double> geometry = Lists.newArrayList();
                geometry.add(points[0].x);
                geometry.add(points[0].y);
                xContentBuilder.field(geoshapeField.name, geometry);
            }
            // The string form puts latitude first, so y is appended before x.
            if (fieldValue instanceof String) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(points[0].y).append(",").append(points[0].x);
                xContentBuilder.field(geoshapeField.name, stringBuilder.toString());
            }
        }

    }

    /**
     * Maps the logical "lat" and "lon" to the key names used in the sample's geo_point object.
     * When both key pairs appear, x and y win because they are checked second.
     */
    private Map<String, String> resolveLatLonKeys(Map<String, Object> sourceAsMap, EsFieldInfo geoshapeField) {
        Map<String, String> latlonKeys = Maps.newHashMap();
        Object fieldValue = sourceAsMap.get(geoshapeField.name);
        String json = JsonConverter.toJson(fieldValue);
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject.containsKey("lat") && jsonObject.containsKey("lon")) {
            latlonKeys.put("lat", "lat");
            latlonKeys.put("lon", "lon");
        }
        if (jsonObject.containsKey("x") && jsonObject.containsKey("y")) {
            latlonKeys.put("lon", "x");
            latlonKeys.put("lat", "y");
        }
        return latlonKeys;

    }

    private Object getFieldValue(Map<String, Object> sourceAsMap, EsFieldInfo geoshapeField) {
        return sourceAsMap.get(geoshapeField.name);
    }

    /**
     * Fetches one document of the dataset through the helper and returns its source as the layout
     * sample for writeGeoPointField.
     */
    private Map<String, Object> getOneHitSource(String datasourceName, String datasetName) {
        SearchResponse searchResponse = esHelper.getOneHits(datasourceName, datasetName);
        if (searchResponse == null) {
            return null;
        }
        SearchHit[] hits = searchResponse.getHits().getHits();
        return getSourceAsMapFactory.getSourceAsMapFactory(hits[0]);
    }

    /**
     * Checks the dataset name first and then that the datasource is a loaded index, so a blank
     * dataset name is reported before an unknown datasource.
     */
    private void checkDatasetName(String datasourceName, String datasetName) {
        if (StringUtils.isBlank(datasetName)) {
            throw new IllegalArgumentException("datasetName is null");
        } else {
            checkDatasource(datasourceName);
        }
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        return null;
    }

    /**
     * Sends one bulk request with a delete per ID under the lock and maps each item back to its ID
     * or "-1" through handleDeleteResponses.
     */
    private EditResult deleteByIds(String datasourceName, String datasetName, String[] ids, StringIDEditResult result) {
        int length = ids.length;
        String[] stringIds = new String[length];
        lock.lock();
        try {
            BulkResponse bulkItemResponses = null;
            BulkRequestBuilder bulkRequestBuilder = esHelper.getBulkRequestBuilder();
            for (int i = 0; i < length; i++) {
                DeleteRequestBuilder deleteRequestBuilder = esHelper.buildDeleteRequestBuilder();
                deleteRequestBuilder.setId(ids[i]);
                deleteRequestBuilder.setIndex(datasourceName);
                deleteRequestBuilder.setType(datasetName);
                bulkRequestBuilder.add(deleteRequestBuilder);
            }
            // Blocks until every delete in the batch has been answered.
            bulkItemResponses = bulkRequestBuilder.get();
            handleBulkResponse(bulkItemResponses, stringIds, result);
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Finds the matching features first (at most 1000) and deletes them by their string IDs. It
     * returns null for a null parameter and an empty result when nothing matches.
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter parameter) {
        StringIDEditResult editResult = null;
        if (parameter != null) {
            editResult = new StringIDEditResult();
            checkDatasetName(datasourceName, parameter.name);
            List<Feature> features = searchFeatures(datasourceName, parameter);
            if (features != null && features.size() > 0) {
                List<Feature> newFeatures = new ArrayList<>(features.size());
                features.stream().forEach(feature -> newFeatures.add(feature));
                // The IDs are joined and then split again, e.g. features "a1" and "b2" give
                // "a1,b2" and then ["a1", "b2"].
                String ids = newFeatures.stream().map(feature -> feature.stringID).collect(Collectors.joining(","));
                String[] stringIds = ids.split(",");
                deleteByIds(datasourceName, parameter.name, stringIds, editResult);
            }
        }
        return editResult;
    }

    // maxFeatures default 1000
    private List<Feature> searchFeatures(String datasourceName, QueryParameter parameter) {
        // No target system and no aggregations are passed, so the result always carries a feature
        // list.
        return sqlQuery(datasourceName, parameter, 1000, null, 0, 0, null).features;
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) {
        return null;
    }

    /**
     * Validates the names before taking the lock; a null list gives an empty StringIDEditResult
     * without a request.
     */
    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        checkDatasetName(datasourceName, datasetName);
        StringIDEditResult result = new StringIDEditResult();
        lock.lock();
        try {
            if (targetFeatures == null) {
                return result;
            }
            return updateFeaturesInternal(datasourceName, datasetName, targetFeatures, result);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends one update per feature, addressed by its stringID, with the converted JSON as a
     * partial document merged into the stored one. As in addFeaturesInternal, a conversion failure
     * throws before anything is sent.
     */
    private EditResult updateFeaturesInternal(String datasourceName, String datasetName, List<Feature> features, StringIDEditResult result) {
        String[] stringIds = new String[features.size()];
        BulkRequestBuilder bulkRequestBuilder = esHelper.getBulkRequestBuilder();
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        features.stream().forEach(feature -> {
            UpdateRequestBuilder updateRequestBuilder = esHelper.getUpdateRequestBuilder();
            updateRequestBuilder.setIndex(datasourceName);
            updateRequestBuilder.setType(datasetName);
            updateRequestBuilder.setId(feature.stringID);
            String json = null;
            try {
                json = featureToJson(datasourceName, datasetName, feature, geoshapeField);
            } catch (Exception e) {
                throw new IllegalArgumentException("failed to convert feature to geoJson", e);
            }
            updateRequestBuilder.setDoc(json, XContentType.JSON);
            bulkRequestBuilder.add(updateRequestBuilder);
        });
        BulkResponse bulkItemResponses = bulkRequestBuilder.get();
        handleBulkResponse(bulkItemResponses, stringIds, result);
        return result;
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        return false;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        return null;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
        return null;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields) {
        return null;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        return null;
    }

    @Override
    public List<Feature> getFeature(String dataSourceName, QueryParameter param) {
        return null;
    }

    /**
     * Checks that the datasource exists, then runs the helper's search for the parameter's
     * dataset, capped at maxFeatures.
     */
    @Override
    public List<Feature> getFeature(String dataSourceName, QueryParameter param, int maxFeatures) {
        checkDatasource(dataSourceName);
        return toFeatures(esHelper.getSearchResponse(dataSourceName, param, maxFeatures), dataSourceName, param.name);
    }

    /**
     * Converts every hit using the field list of the dataset's type. It returns an empty list when
     * the index has no types or the response is null.
     */
    private List<Feature> toFeatures(SearchResponse searchResponse, String datasourceName, String datasetName) {
        List<Feature> features = Lists.newArrayList();
        EsTypeInfo[] typeInfos = indexInfos.get(datasourceName).typeInfos;
        if (ArrayUtils.isEmpty(typeInfos) || searchResponse == null) {
            return features;
        }
        // Unlike getDatasetInfo, the type is matched ignoring case, and a matching type has to
        // exist for get() to succeed.
        EsTypeInfo typeInfo = Arrays.asList(typeInfos).stream().filter(typeInfo1 -> typeInfo1.typeName.equalsIgnoreCase(datasetName)).findFirst().get();

        SearchHit[] hits = searchResponse.getHits().getHits();
        for (int i = 0; i < hits.length; i++) {
            SearchHit hit = hits[i];
            Feature feature = toFeature(hit, typeInfo.fields);
            features.add(feature);
        }
        return features;
    }

    /**
     * Dispatches on the parameter type, checking that the object is the matching subclass, to an
     * ID, spatial, bounds or SQL query. It returns null when no branch applies or when an ID
     * request has no IDs.
     */
    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        checkDatasource(parameters.datasourceName);
        DatasetInfo datasetInfo = getDatasetInfo(parameters.datasourceName, parameters.datasetName());
        // Writes the effective limit back into the caller's parameters, e.g. maxFeatures 0 becomes
        // maxFeatureCount.
        parameters.maxFeatures = (parameters.maxFeatures > 0) ? parameters.maxFeatures : maxFeatureCount;
        if (GetFeatureParameters.Type.ID.equals(parameters.type) && parameters instanceof GetFeatureParameters.IDParameters) {
            GetFeatureParameters.IDParameters idParameters = (GetFeatureParameters.IDParameters) parameters;
            // Integer IDs are turned into strings, and string IDs replace them when present.
            String[] idsStr = idsToStrings(idParameters);
            if (idsStr != null) {
                // The page size equals the number of requested IDs, so every listed document can
                // be returned.
                return idsQuery(parameters.datasourceName, idParameters.datasetName, idParameters.fields,
                    idParameters.fromIndex, idsStr.length, idParameters.targetPrj, parameters.aggregations, idsStr);
            }

        } else if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SpatialParameters) {
            GetFeatureParameters.SpatialParameters sParameters = (GetFeatureParameters.SpatialParameters) parameters;
            // 只有POINT 直接调用 geo_point 支持的 地域搜索
            if (DatasetType.POINT.equals(datasetInfo.type)) {
                return geoPointQuery(parameters.datasourceName, sParameters.datasetName, sParameters.geometry, sParameters.spatialQueryMode, sParameters.attributeFilter,
                    sParameters.fields, sParameters.maxFeatures, parameters.targetPrj, sParameters.fromIndex, sParameters.toIndex,
                    parameters.aggregations);
            } else {
                // Shape datasets use the general spatial search with the requested mode.
                return getFeature(parameters.datasourceName, sParameters.datasetName, sParameters.geometry,
                    sParameters.spatialQueryMode, sParameters.attributeFilter, sParameters.fields, sParameters.maxFeatures, parameters.targetPrj,
                    sParameters.fromIndex, sParameters.toIndex, parameters.aggregations);
            }
        } else if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type)
            && parameters instanceof GetFeatureParameters.BoundsParameters) {
            GetFeatureParameters.BoundsParameters bParameters = (GetFeatureParameters.BoundsParameters) parameters;
            // 只有POINT 直接调用 geo_point 支持的 地域搜索
            if (DatasetType.POINT.equals(datasetInfo.type)) {
                // For POINT datasets the rectangle is searched directly against the geo_point
                // field.
                return boundsQuery(parameters.datasourceName, parameters.datasetName(), bParameters.bounds, bParameters.attributeFilter, parameters.fields, parameters.maxFeatures, parameters.targetPrj,
                    parameters.fromIndex, parameters.toIndex, parameters.aggregations);
            } else {
                // 转为空间查询 方式是 intersect 的地域搜索
                Geometry geometry = Geometry.fromRect2D(bParameters.bounds);
                // For other datasets the rectangle becomes a polygon geometry searched with
                // INTERSECT.
                return getFeature(parameters.datasourceName, bParameters.datasetName, geometry,
                    SpatialQueryMode.INTERSECT, bParameters.attributeFilter, parameters.fields, parameters.maxFeatures,
                    parameters.targetPrj, parameters.fromIndex, parameters.toIndex, parameters.aggregations);
            }

        } else if (GetFeatureParameters.Type.SQL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SQLParameters) {
            // SQL queries pass the limit and aggregations to the helper; the target system is used
            // only when aggregation results are built.
            return sqlQuery(parameters.datasourceName, ((GetFeatureParameters.SQLParameters) parameters).queryParam, parameters.maxFeatures
                , parameters.targetPrj, parameters.fromIndex, parameters.toIndex, parameters.aggregations);
        }

        return null;
    }

    /**
     * Searches a geo_point dataset for points inside a polygon-like geometry. When aggregations
     * are requested, aggregation results replace the feature list.
     */
    private GetFeatureResult geoPointQuery(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, AggregationParameter aggregations) {
        // Only CONTAIN is accepted, and POINT or LINE query geometries are rejected, since a point
        // field can only be tested against an area.
        if (!spatialQueryMode.equals(SpatialQueryMode.CONTAIN)) {
            throw new IllegalArgumentException("geoPoint only support contain");
        }
        if (geometry.type.equals(GeometryType.POINT) || geometry.type.equals(GeometryType.LINE)) {
            throw new IllegalArgumentException("geometry not support " + geometry.type.name());
        }
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        List<String> fieldNames = fieldNameList(datasourceName, datasetName);
        // The geo field name is passed as the field to test; it stays null when the dataset has no
        // geo field.
        String relation = null;
        if (geoshapeField != null) {
            relation = geoshapeField.name;
        }
        // E.g. fromIndex 20, toIndex 70 and maxFeatures 1000 give a fetch size of 50, starting at
        // hit 20.
        int compatibilityFetchSize = computeFetchSize(fromIndex, toIndex, maxFeatures);
        SearchResponse searchResponse = esHelper.spatialQueryForGeoPoint(datasourceName, datasetName, relation, geometry,
            spatialQueryMode, aggregations, attributeFilter, fieldNames, fromIndex, compatibilityFetchSize);
        if (aggregations != null) {
            List aggregationResults = esHelper.getAggregationResults(searchResponse, aggregations, targetPrj);
            return new GetFeatureResult(aggregationResults);
        } else {
            List<Feature> features = toFeatures(searchResponse, datasourceName, datasetName);
            return new GetFeatureResult(features);
        }
    }

    /**
     * Searches a geo_point dataset within a rectangle, with the same field resolution, paging and
     * aggregation handling as geoPointQuery.
     */
    private GetFeatureResult boundsQuery(String datasourceName, String datasetName, Rectangle2D bounds,
                                         String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, AggregationParameter aggregations) {
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        List<String> fieldNames = fieldNameList(datasourceName, datasetName);
        String relation = null;
        if (geoshapeField != null) {
            relation = geoshapeField.name;
        }
        // fromIndex 和 toIndex 用于计算compatibilityFetchSize
        int compatibilityFetchSize = computeFetchSize(fromIndex, toIndex, maxFeatures);
        SearchResponse searchResponse = esHelper.boundsQuery(datasourceName, datasetName, relation, bounds, aggregations,
            attributeFilter, fieldNames, fromIndex, compatibilityFetchSize);
        if (aggregations != null) {
            List aggregationResults = esHelper.getAggregationResults(searchResponse,
                aggregations, targetPrj);
            return new GetFeatureResult(aggregationResults);
        } else {
            List<Feature> features = toFeatures(searchResponse, datasourceName, datasetName);
            return new GetFeatureResult(features);
        }
    }

    /**
     * String IDs take precedence: ids {3, 7} give ["3", "7"] only when sIds is empty. It returns
     * null when both arrays are empty or null.
     */
    private String[] idsToStrings(GetFeatureParameters.IDParameters idParameters) {
        String[] ids = null;
        if (ArrayUtils.isNotEmpty(idParameters.ids)) {
            int[] int_ids = idParameters.ids;
            int length = int_ids.length;
            ids = new String[length];
            for (int i = 0; i < length; i++) {
                ids[i] = String.valueOf(int_ids[i]);
            }
        }

        if (ArrayUtils.isNotEmpty(idParameters.sIds)) {
            return idParameters.sIds;
        } else {
            return ids;
        }
    }

    /**
     * Runs the helper's SQL-style search limited to maxFeatures over the dataset's non-geo fields;
     * a non-null aggregations value returns aggregation results, projected to prjCoordSys, instead
     * of features.
     */
    private GetFeatureResult sqlQuery(String datasourceName, QueryParameter param, int maxFeatures, PrjCoordSys prjCoordSys, int fromIndex, int toIndex, AggregationParameter aggregations) {
        List<String> fieldNames = fieldNameList(datasourceName, param.name);
        SearchResponse searchResponse = esHelper.getSearchResponseBySQL(datasourceName, param, maxFeatures,
            fieldNames, aggregations);
        if (aggregations != null) {
            List aggregationResults = esHelper.getAggregationResults(searchResponse, aggregations, prjCoordSys);
            return new GetFeatureResult(aggregationResults);
        } else {
            List<Feature> features = toFeatures(searchResponse, datasourceName, param.name);
            return new GetFeatureResult(features);
        }
    }

    /**
     * A datasource is valid only when it is a non-blank index name loaded by initClient.
     */
    private void checkDatasource(String dataSourceName) {
        if (StringUtils.isBlank(dataSourceName)) {
            throw new IllegalArgumentException("datasource name is null");
        }
        EsIndexInfo esIndexInfo = indexInfos.get(dataSourceName);
        if (esIndexInfo == null) {
            throw new IllegalArgumentException(dataSourceName + " is not exist");
        }

    }

    /**
     * Looks up documents by string ID, returning aggregation results instead of features when
     * aggregations are given.
     */
    private GetFeatureResult idsQuery(String datasourceName, String datasetName, String[] fields, int fromIndex, int maxFeatures, PrjCoordSys targetPrj, AggregationParameter
        aggregations, String[] ids) {
        SearchResponse searchResponse = esHelper.getSearchResponseByIDs(datasourceName, datasetName, ids, fields, fromIndex, maxFeatures, targetPrj, aggregations);
        if (aggregations != null) {
            List aggregationResults = esHelper.getAggregationResults(searchResponse,
                aggregations, targetPrj);
            return new GetFeatureResult(aggregationResults);
        } else {
            List<Feature> features = toFeatures(searchResponse, datasourceName, datasetName);
            return new GetFeatureResult(features);
        }
    }

    /**
     * General spatial search used for non-point datasets and for bounds turned into INTERSECT
     * geometries; the relation argument is the dataset's geo field name or null.
     */
    public GetFeatureResult getFeature(String datasourceName, String datasetName, Geometry geometry,
                                       SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields,
                                       int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, AggregationParameter aggregations) {
        EsFieldInfo geoshapeField = getGeoshapeField(datasourceName, datasetName);
        List<String> fieldNames = fieldNameList(datasourceName, datasetName);
        String relation = null;
        if (geoshapeField != null) {
            relation = geoshapeField.name;
        }
        int compatibilityFetchSize = computeFetchSize(fromIndex, toIndex, maxFeatures);
        SearchResponse searchResponse = esHelper.spatialQuery(datasourceName, datasetName, relation, geometry,
            spatialQueryMode, aggregations, attributeFilter, fieldNames, fromIndex, compatibilityFetchSize);
        if (aggregations != null) {
            List aggregationResults = esHelper.getAggregationResults(searchResponse,
                aggregations, targetPrj);
            return new GetFeatureResult(aggregationResults);
        } else {
            List<Feature> features = toFeatures(searchResponse, datasourceName, datasetName);
            return new GetFeatureResult(features);
        }
    }

    /**
     * Lists the dataset's non-geo fields in the toString form of each FieldInfo, for the helper to
     * limit the returned source fields.
     */
    private List<String> fieldNameList(String datasourceName, String datasetName) {
        return getFieldInfos(datasourceName, datasetName).stream().map(FieldInfo::toString).collect(Collectors.toList());
    }

    /**
     * The page size is toIndex minus fromIndex, capped at maxFeatures, and 0 is replaced by 1000.
     * For example (0, 5000, 1000) gives 1000, (10, 60, 1000) gives 50 and (0, 0, 500) gives 1000.
     */
    private int computeFetchSize(int fromIndex, int toIndex, int maxFeatures) {
        int compatibilityFetchSize = toIndex - fromIndex;
        if (compatibilityFetchSize > maxFeatures) {
            compatibilityFetchSize = maxFeatures;
        }
        if (compatibilityFetchSize == 0) {
            compatibilityFetchSize = 1000;
        }
        return compatibilityFetchSize;
    }


    /**
     * One datasource per loaded index, carrying only its name.
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        if (indexInfos.isEmpty()) {
            return Lists.newArrayList();
        }
        Set<String> strings = indexInfos.keySet();
        List<DatasourceInfo> infos = Lists.newArrayList();
        for (String datasource : strings) {
            DatasourceInfo info = new DatasourceInfo();
            info.name = datasource;
            infos.add(info);
        }
        return infos;
    }

    /**
     * Returns null for a name that is not a loaded index; known names also report the ES engine
     * type and a WGS 84 copy.
     */
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        Set<String> strings = indexInfos.keySet();
        if (strings.contains(datasourceName)) {
            DatasourceInfo info = new DatasourceInfo();
            info.name = datasourceName;
            info.engineType = EngineType.ES;
            info.prjCoordSys = new PrjCoordSys(wgs84PrjCoordSys);
            return info;
        }
        return null;
    }

    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {

    }

    /**
     * Returns null for an unknown datasource, since it is a plain map lookup.
     */
    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        return datasetInfosByDatasource.get(datasourceName);
    }

    /**
     * The first geo field in mapping order decides the type: GEO_POINT gives POINT and GEO_SHAPE
     * gives REGION. For example the fields [name, area(geo_shape), center(geo_point)] give REGION,
     * and types without geo fields stay TABULAR.
     */
    private DatasetType inferDatasetType(EsTypeInfo typeInfo) {

        DatasetType datasetType = DatasetType.TABULAR;
        if (ArrayUtils.isEmpty(typeInfo.fields)) {
            return datasetType;
        }
        // 如果含空间字段，则数据集的datasetType 必须设为 空间类型
        for (EsFieldInfo field : typeInfo.fields) {
            if (EsFieldType.GEO_POINT.equals(field.type)) {
                datasetType = DatasetType.POINT;
                break;
            }
            if (EsFieldType.GEO_SHAPE.equals(field.type)) {
                datasetType = DatasetType.REGION;
                break;
            }
        }
        return datasetType;
    }

    /**
     * Returns an empty list, not null, for an unknown datasource.
     */
    public List<String> getDatasetNames(String datasourceName) {
        List<String> results = Lists.newArrayList();
        List<DatasetInfo> datasetInfos = datasetInfosByDatasource.get(datasourceName);
        if (datasetInfos == null) {
            return results;
        }
        return datasetInfos.stream().map(datasetInfo -> datasetInfo.name).collect(Collectors.toList());
    }

    /**
     * Matches the dataset name exactly and returns the first match or null. For vector datasets it
     * queries and stores the current document count on the cached info each call, narrowed to int.
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        DatasetInfo datasetInfo = null;
        List<DatasetInfo> datasetInfos = getDatasetInfos(datasourceName);
        if (datasetInfos != null && datasetInfos.size() != 0) {
            List<DatasetInfo> infos = datasetInfos.stream().filter(info -> info != null && info.name != null)
                .filter(info -> datasetName.equals(info.name)).collect(Collectors.toList());
            if (infos.size() != 0) {
                datasetInfo = infos.get(0);
                if (datasetInfo instanceof DatasetVectorInfo) {
                    ((DatasetVectorInfo) datasetInfo).recordCount = (int) esHelper.getRecordCount(datasourceName, datasetName);
                }
                return datasetInfo;
            }
        }
        return datasetInfo;
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {

    }

    @Override
    public List<DomainInfo> getDomainInfos(String dataSourceName, String datasetName) {
        // domain 暂不支持
        return null;
    }

    /**
     * Collects non-geo fields of the type whose name equals datasetName exactly. It returns an
     * empty list for an unknown datasource or dataset.
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        List<FieldInfo> fieldInfos = Lists.newArrayList();
        EsIndexInfo esIndexInfo = indexInfos.get(datasourceName);
        if (esIndexInfo == null) {
            return fieldInfos;
        }
        EsTypeInfo[] typeInfos = esIndexInfo.typeInfos;
        if (ArrayUtils.isEmpty(typeInfos)) {
            return fieldInfos;
        }
        // Fields are collected from the type named datasetName only.
        for (EsTypeInfo esTypeInfo : typeInfos) {
            if (!esTypeInfo.typeName.equals(datasetName)) {
                continue;
            }
            EsFieldInfo[] fields = esTypeInfo.fields;
            if (ArrayUtils.isEmpty(fields)) {
                return fieldInfos;
            }
            for (EsFieldInfo field : fields) {
                // Geo fields are left out because their values travel as the feature geometry, not
                // as attributes.
                if (!(EsFieldType.GEO_POINT == field.type) && !(EsFieldType.GEO_SHAPE == field.type)) {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.name = field.name;
                    // The field is added before its type is resolved, so it is listed even when
                    // its type has no matching FieldType.
                    fieldInfos.add(fieldInfo);
                    try {
                        // Works only when FieldType has a constant with the same name as the
                        // Elasticsearch type; otherwise valueOf throws, the exception is swallowed
                        // and type stays unset.
                        fieldInfo.type = FieldType.valueOf(field.type.name());
                    } catch (Exception e) {

                    }
                }
            }
        }
        return fieldInfos;
    }

    /**
     * Returns null for an unknown datasource or a type with no geo field; geo_shape and geo_point
     * fields are treated alike, so whichever comes first in the mapping is returned.
     */
    public EsFieldInfo getGeoshapeField(String datasourceName, String datasetName) {
        EsIndexInfo esIndexInfo = indexInfos.get(datasourceName);
        if (esIndexInfo == null) {
            return null;
        }
        EsTypeInfo[] typeInfos = esIndexInfo.typeInfos;
        if (ArrayUtils.isEmpty(typeInfos)) {
            return null;
        }
        // Only the named dataset's type is scanned, and its first geo field is returned. It
        // returns null when that type has no fields.
        for (EsTypeInfo esTypeInfo : typeInfos) {
            if (!esTypeInfo.typeName.equals(datasetName)) {
                continue;
            }
            EsFieldInfo[] fields = esTypeInfo.fields;
            if (ArrayUtils.isEmpty(fields)) {
                return null;
            }
            for (EsFieldInfo field : fields) {
                if (EsFieldType.GEO_SHAPE == field.type || EsFieldType.GEO_POINT == field.type) {
                    return field;
                }
            }
        }
        return null;
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {

    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        return 0;
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        return 0;
    }

    /**
     * Closing the helper ends use of the client it was given; without setup there is nothing to
     * close.
     */
    @Override
    public void dispose() {
        if (esHelper != null) {
            esHelper.close();
        }
    }

    /**
     * Builds a Feature from one hit: non-geo fields become JSON-encoded string values in mapping
     * order, the geometry comes from the first geo_shape field or else the first geo_point field,
     * and the hit ID becomes stringID.
     */
    private Feature toFeature(SearchHit hit, EsFieldInfo[] fields) {
        Map<String, Object> sourceAsMap = getSourceAsMapFactory.getSourceAsMapFactory(hit);
        Feature feature = new Feature();
        List<String> fieldNames = Lists.newArrayList();
        List<String> fieldValues = Lists.newArrayList();
        for (EsFieldInfo field : fields) {
            if (field.type == EsFieldType.GEO_SHAPE || field.type == EsFieldType.GEO_POINT) {
                continue;
            }
            fieldNames.add(field.name);
            // A field missing from the source is still listed, with the JSON encoding of null as
            // its value.
            String fieldValue = JsonConverter.toJson(sourceAsMap.get(field.name));
            fieldValues.add(fieldValue);
        }
        feature.fieldNames = fieldNames.toArray(new String[fieldNames.size()]);
        feature.fieldValues = fieldValues.toArray(new String[fieldValues.size()]);

        // A geo_shape field takes precedence, so a type with both kinds of geo field always reads
        // its geometry from the shape.
        List<EsFieldInfo> geoShapeFieldList = filterFieldsByType(fields, EsFieldType.GEO_SHAPE);
        if (geoShapeFieldList != null && !geoShapeFieldList.isEmpty()) {
            JSONObject jsonObject = JSON.parseObject(JsonConverter
                .toJson(sourceAsMap.get(geoShapeFieldList.get(0).name)));
            feature.geometry = toGeometry(jsonObject, EsFieldType.GEO_SHAPE);
        } else {
            List<EsFieldInfo> geoPointFieldList = filterFieldsByType(fields, EsFieldType.GEO_POINT);
            if (geoPointFieldList != null && !geoPointFieldList.isEmpty()) {
                Object fieldValue = sourceAsMap.get(geoPointFieldList.get(0).name);
                // Object form, e.g. {"lat":39.9,"lon":116.4}, is read by toPoint2D.
                if (fieldValue instanceof Map) {
                    JSONObject jsonObject = JSON.parseObject(JsonConverter.toJson(fieldValue));
                    feature.geometry = toGeometry(jsonObject, EsFieldType.GEO_POINT);
                }
                // Array form is [lon, lat], so element 0 becomes x directly.
                if (fieldValue instanceof List) {
                    Object lists = sourceAsMap.get(geoPointFieldList.get(0).name);
                    feature.geometry = listToPointGeometry((List<Double>) lists);
                }
                if (fieldValue instanceof String) {
                    String stringField = (String) sourceAsMap.get(geoPointFieldList.get(0).name);
                    // A string geo_point is stored as "lat,lon". Splitting it gives [lat, lon],
                    // so the parts are reversed before listToPointGeometry, which uses element 0
                    // as x, so x receives the longitude as in the array form [lon, lat].
                    String[] split = stringField.split(",");
                    if (ArrayUtils.isEmpty(split)) {
                        throw new IllegalArgumentException(geoPointFieldList.get(0).name + "is illegal");
                    }
                    List<String> strings = Arrays.asList(split[1], split[0]);
                    feature.geometry = listToPointGeometry(strings);
                }
            }
        }
        if (feature != null) {
            feature.stringID = hit.getId();
        }
        return feature;
    }

    /**
     * Builds a one-point geometry from the first two elements, read as x and then y. Going through
     * String.valueOf accepts both numbers and numeric strings, e.g. ["116.4", "39.9"] gives
     * (116.4, 39.9).
     */
    private Geometry listToPointGeometry(List<?> lists) {
        Geometry geometry = new Geometry();
        com.torrerio.services.components.commontypes.Point2D point2D = new Point2D(Double.parseDouble(String.valueOf(lists.get(0))), Double.parseDouble(String.valueOf(lists.get(1))));
        Point2D[] point2Ds = {point2D};
        geometry.type = GeometryType.POINT;
        geometry.points = point2Ds;
        // One part that contains the single point.
        geometry.parts = new int[]{1};
        return geometry;
    }

    /**
     * Keeps the mapping order, so the first element is the field declared first.
     */
    private List<EsFieldInfo> filterFieldsByType(EsFieldInfo[] fields, EsFieldType type) {
        return Arrays.asList(fields).stream().filter(field -> type == field.type).collect(Collectors.toList());
    }

    /**
     * GEO_POINT objects become a one-point geometry; GEO_SHAPE objects are parsed as GeoJSON and
     * converted only when they are a geometry, otherwise an empty Geometry is returned.
     */
    private Geometry toGeometry(JSONObject jsonObject, EsFieldType type) {
        Geometry geometry = new Geometry();
        switch (type) {

            case GEO_POINT:
                Point2D point2D = toPoint2D(jsonObject);
                geometry.type = GeometryType.POINT;
                geometry.points = new Point2D[]{point2D};
                geometry.parts = new int[]{1};
                break;
            case GEO_SHAPE:
                BaseObject baseObject = GeoJsonParser.parse(jsonObject);
                if (baseObject != null) {
                    if (baseObject instanceof com.torrerio.services.ietf.geojson.Geometry) {
                        com.torrerio.services.ietf.geojson.Geometry baseGeom = (com.torrerio.services.ietf.geojson.Geometry) baseObject;
                        geometry = geoJsonConverter.toIserverGeometry(baseGeom);
                    }
                }
            default:
                break;
        }
        return geometry;
    }

    /**
     * Keys lat/lon are preferred over x/y; with neither pair present it returns null, which
     * toGeometry stores as the only point.
     */
    private Point2D toPoint2D(JSONObject jsonObject) {
        String x = "";
        String y = "";
        if (jsonObject.containsKey("lat") && jsonObject.containsKey("lon")) {
            x = jsonObject.get("lon").toString();
            y = jsonObject.get("lat").toString();
            return new Point2D(Double.parseDouble(x), Double.parseDouble(y));
        }
        if (jsonObject.containsKey("x") && jsonObject.containsKey("y")) {
            x = jsonObject.get("x").toString();
            y = jsonObject.get("y").toString();
            return new Point2D(Double.parseDouble(x), Double.parseDouble(y));
        }
        return null;
    }

    /**
     * Fetches by string ID with a page size equal to the number of IDs and no target system or
     * aggregations, so the result is always a feature list.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields) {
        return idsQuery(datasourceName, datasetName, fields, 0, ids.length, null,
            null, ids).features;
    }

    /**
     * Checks the names first; a null or empty ID array returns an empty result without sending a
     * request.
     */
    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) {
        checkDatasetName(datasourceName, datasetName);
        StringIDEditResult result = new StringIDEditResult();
        if (ArrayUtils.isNotEmpty(ids)) {
            return deleteByIds(datasourceName, datasetName, ids, result);
        }
        return result;
    }
}
