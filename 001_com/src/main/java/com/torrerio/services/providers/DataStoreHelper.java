/*
 * Stores, reads and lists GeoMesa-style HBase data through GeoTools DataStores. Each imported
 * dataset's description is saved as UTF-8 JSON bytes in one shared metadata feature type and read
 * back as RsDataInfo. Vector datasets can be listed with their bounds, projection, geometry kind
 * and fields, and schemas can be removed. DataStores and GeoTrellis attribute stores are opened
 * from connection info. Writes go through createMetaDataFeature and GeoToolsQueryHelper; reads go
 * through buildQuery, getFeatures, toRsDataInfo and parseRsDataInfo. Field lists are cached per
 * type name in an instance map shared by all calls on one helper, and feature and DataStore
 * creation go through two replaceable factory interfaces.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.HBaseDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.HadoopDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImportDataInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.HuaweiHadoopLoginUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorPyramidUtils;

import geotrellis.store.AttributeStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.security.User;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.Hints;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureTypes;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.json.JSONArray;
import org.json.JSONObject;
import org.locationtech.geomesa.features.ScalaSimpleFeature;
import org.locationtech.geomesa.utils.geotools.SimpleFeatureTypes;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.cal10n.LocLogger;

/**
 * Geotools 通用 DataStore 的辅助类
 */
public class DataStoreHelper {

    /**
     * createDataStore hands these three values to the login util, only when the Kerberos
     * environment variables are set and HBase security is on: the JAAS section name, and the
     * system property key and value for the ZooKeeper server principal.
     */
    private static final String JAAS_CLIENT_SECTION = "Client";
    private static final String ZOOKEEPER_SERVER_PRINCIPAL_KEY = "zookeeper.server.principal";
    private static final String ZOOKEEPER_SERVER_PRINCIPAL = "zookeeper/hadoop.hadoop.com";
    //字段信息缓存
    private Map<String, List<FieldInfo>> fieldInfoCache = Maps.newHashMap();
    /**
     * 用于存储大数据切片数据关联的元数据集合名称
     */
    public static final String DATASETNAME_METADATA = "packet_metadatas";
    /**
     * Both the write path (createMetaDataFeature) and the read path (toRsDataInfo) encode with
     * this charset, so changing it on one side alone would garble stored records.
     */
    private static final String UTF8_CHARSET_NAME = "utf-8";
    private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataStoreHelper.class, resourceManager);

    // RsDataInfo 中的几个字段解析
    private static final String DATASOURCE_INFOS_KEY = "datasoruceInfos";
    /**
     * These keys are looked up inside each datasource entry: connInfo is parsed on its own, and a
     * non-empty hbaseKerberosSetting inside it selects the HBase connection class.
     */
    private static final String CONN_INFO_KEY = "connInfo";
    private static final String HBASE_KERBEROS_SETTING_KEY = "hbaseKerberosSetting";

    // 方便测试时进行mock
    private SimpleFeatureFactory simpleFeatureFactory = (s, type) -> new ScalaSimpleFeature(type, s, ScalaSimpleFeature.$lessinit$greater$default$3(), ScalaSimpleFeature.$lessinit$greater$default$4());
    /**
     * By default DataStoreFinder picks a DataStore from the parameter map; createDataStore fills
     * that map with the catalog and either ZooKeeper servers or config file paths.
     */
    private DataStoreFactory dataStoreFactory = map -> DataStoreFinder.getDataStore(map);
    /**
     * Builds GeoTrellis attribute stores and loads raster dataset metadata for
     * getGeoTrellisHBaseAttributeStore and getGridDatasetInfos.
     */
    private AttributeStoreHelper attributeStoreHelper = new AttributeStoreHelper();

    /**
     * Only features created after this call use the new factory; createMetaDataFeature is its only
     * caller here.
     */
    protected void setSimpleFeatureFactory(SimpleFeatureFactory simpleFeatureFactory) {
        this.simpleFeatureFactory = simpleFeatureFactory;
    }

    /**
     * Replaces the factory used by both lookups in createDataStore; stores opened earlier are not
     * affected.
     */
    protected void setDataStoreFactory(DataStoreFactory dataStoreFactory) {
        this.dataStoreFactory = dataStoreFactory;
    }

    /**
     * 保存元数据到 HBase 表中,如果表不存在则先创建该表
     *
     * @param importDataInfo 待存入元数据集合的数据信息
     * @param targetDataStore 保存数据的目标 DataStore
     * @return 表元数据的记录 Id
     */
    public String saveMetaDataToHBase(ImportDataInfo importDataInfo, DataStore targetDataStore) throws IOException {

        //判断是否有元数据集合，有就直接保存元数据到指定元数据集合中
        //没有就创建元數據集合
        boolean contains = ArrayUtils.contains(targetDataStore.getTypeNames(), DATASETNAME_METADATA);
        // The metadata type is created lazily on the first save to a store. Later saves reuse the
        // existing schema, so editing the spec below does not change stores that already have it.
        if (!contains) {
            //创建一个元数据集合
            SimpleFeatureType simpleFeatureType = SimpleFeatureTypes.createType(DATASETNAME_METADATA, "dataId:String:index=true,metainfo:byte[]");
            targetDataStore.createSchema(simpleFeatureType);
        }

        SimpleFeatureStore featureStore = ((SimpleFeatureStore) targetDataStore.getFeatureSource(DATASETNAME_METADATA));
        GeoToolsQueryHelper helper = new GeoToolsQueryHelper(targetDataStore);
        SimpleFeatureType schema = targetDataStore.getSchema(DATASETNAME_METADATA);
        // The feature uses dataId as its feature id. Only one feature is added, so ids.get(0) is
        // that feature's id, and an empty id list would throw IndexOutOfBoundsException.
        SimpleFeature feature = createMetaDataFeature(importDataInfo, schema);
        DefaultFeatureCollection features = new DefaultFeatureCollection();
        features.add(feature);
        List<FeatureId> ids = helper.addFeatures(featureStore, features);
        String hbaseDataId = ids.get(0).getID();
        return hbaseDataId;
    }

    /**
     * Deletes the metadata record whose feature id is dataId. A store without the metadata type is
     * left untouched, and any failure is rethrown as IllegalArgumentException with the cause kept.
     */
    public void removeDataId(DataStore targetDataStore, String dataId) {
        try {
            boolean contains = ArrayUtils.contains(targetDataStore.getTypeNames(), DATASETNAME_METADATA);
            if (!contains) {
                //不存在元数据集合就返回
                return;
            }
            GeoToolsQueryHelper helper = new GeoToolsQueryHelper(targetDataStore);
            helper.removeFeatures(DATASETNAME_METADATA, new String[]{dataId});
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 获取符合指定数据集 Id 列表的元数据信息，若需获得全部元数据信息，ids 可传空或者 null
     *
     * @param targetDataStore 获取元数据的目标 datastore
     * @param ids 指定需要查询的数据集的 id 列表
     * @return 数据集的元数据信息
     */
    public List<RsDataInfo> getMetaDataFromHBase(DataStore targetDataStore, String[] ids) {
        // An IOException while opening or reading the metadata type is logged as a warning. The
        // list gathered so far is then returned, and it is empty if the failure came before the
        // loop.
        List<RsDataInfo> dataInfos = Lists.newArrayList();
        try {
            SimpleFeatureStore featureStore = ((SimpleFeatureStore) targetDataStore.getFeatureSource(DATASETNAME_METADATA));
            // Null or empty ids give an unfiltered query, so every stored metadata record is
            // returned.
            Query query = buildQuery(DATASETNAME_METADATA, ids);
            List<Feature> features = getFeatures(featureStore, query);
            for (Feature feature : features) {
                // A record whose metadata bytes are empty converts to null, and that null is added
                // to the list as is.
                RsDataInfo rsDataInfo = toRsDataInfo((SimpleFeature) feature);
                dataInfos.add(rsDataInfo);
            }
        } catch (IOException e) {
            logger.warn(DATASETNAME_METADATA + " is not exists", e.getMessage());
        }
        return dataInfos;
    }

    /**
     * 从查询出的结果集中获取查询结果列表
     *
     * @param featureStore
     * @return
     */
    public List<Feature> getFeatures(SimpleFeatureStore featureStore, Query query) throws IOException {
        // Copies every matching feature into a list, so all matches are held in memory at once.
        // The iterator is closed after the loop.
        List<Feature> features = Lists.newArrayList();

        SimpleFeatureCollection collection = featureStore.getFeatures(query);
        SimpleFeatureIterator iterator = collection.features();
        while (iterator.hasNext()) {
            SimpleFeature feature = iterator.next();
            features.add(feature);
        }
        iterator.close();
        return features;
    }

    /**
     * With null or empty ids no filter is set. Otherwise results are restricted to those feature
     * ids; for example, ids {"a","b"} match only features with id a or b.
     */
    public Query buildQuery(String typeName, String[] ids) {
        Query query = new Query(typeName);
        if (!ArrayUtils.isEmpty(ids)) {
            query.setFilter(buildIdFilter(ids));
        }
        return query;
    }

    /**
     * Wraps each id string in a FeatureIdImpl and combines them into one id filter. It returns
     * null for null or empty input, though buildQuery never calls it that way.
     */
    private Filter buildIdFilter(String[] ids) {
        Filter filter = null;
        FilterFactory2 filterFactory2 = CommonFactoryFinder.getFilterFactory2();
        if (ArrayUtils.isEmpty(ids)) {
            return null;
        }
        FeatureIdImpl[] fids = new FeatureIdImpl[ids.length];
        for (int i = 0; i < ids.length; i++) {
            fids[i] = new FeatureIdImpl(ids[i]);
        }
        filter = filterFactory2.id(fids);
        return filter;
    }

    /**
     * 将数据元数据从 SimpleFeature 转换为 RsDataInfo
     */
    private RsDataInfo toRsDataInfo(SimpleFeature simpleFeature) {
        // Position 1 holds the metainfo byte array written by createMetaDataFeature.
        byte[] metaInfoBuf = (byte[]) simpleFeature.getAttribute(1);
        if (ArrayUtils.isEmpty(metaInfoBuf)) {
            return null;
        }
        String metaInfoJson = null;
        // UTF-8 is a standard charset every JVM must support, so the platform-charset fallback
        // only satisfies the checked exception.
        try {
            metaInfoJson = new String(metaInfoBuf, UTF8_CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            metaInfoJson = new String(metaInfoBuf);
        }

        return parseRsDataInfo(metaInfoJson);
    }

    /**
     * 解析出 RsDataInfo
     * connInfo 按是否包含 hbaseKerberosSetting 分别解析为 DatasourceConnectionInfo 或 HBaseDatasourceConnectionInfo，
     * 以免丢失子类的成员字段
     */
    private RsDataInfo parseRsDataInfo(String metaInfoJson) {
        // The JSON is parsed twice: once into RsDataInfo by the generic converter, and once as a
        // JSONObject so that datasoruceInfos can be rebuilt by hand with each connInfo in its
        // concrete class.
        JSONObject resultJsonObj = new JSONObject(metaInfoJson);
        RsDataInfo result = JsonConverter.parseJson(metaInfoJson, RsDataInfo.class);

        if (!resultJsonObj.has(DATASOURCE_INFOS_KEY)) {
            return result;
        }

        JSONArray datasourceInfoJsonArr = resultJsonObj.getJSONArray(DATASOURCE_INFOS_KEY);
        // When the datasource array is missing or empty, the converter's result is returned
        // untouched.
        if (datasourceInfoJsonArr ==null || datasourceInfoJsonArr.length() < 1) {
            return result;
        }

        // 清空并重新构造 datasoruceInfos 集合
        result.datasoruceInfos.clear();

        // Each entry is parsed on its own. getJSONObject throws if an entry, or its connInfo, is
        // not a JSON object.
        for (int i = 0; i < datasourceInfoJsonArr.length(); i++) {
            JSONObject infoJsonObj = datasourceInfoJsonArr.getJSONObject(i);

            // 解析出不包含 connInfo 的 RsDatasourceInfo
            RsDatasourceInfo curRsDatasourceInfo = JsonConverter.parseJson(infoJsonObj.toString(), RsDatasourceInfo.class);
            // 获取 connInfo 字段并进行解析，分为非 HBase 和 HBase 的数据源类型解析
            JSONObject connInfoJsonObj = infoJsonObj.getJSONObject(CONN_INFO_KEY);
            // Example: a connInfo holding a non-empty hbaseKerberosSetting is parsed as
            // HBaseDatasourceConnectionInfo. When the value read here is empty, it becomes a plain
            // DatasourceConnectionInfo.
            String hbaseKerberosSettingStr = Tool.safeGetString(connInfoJsonObj, HBASE_KERBEROS_SETTING_KEY);
            DatasourceConnectionInfo datasourceConnectionInfo = null;

            if (StringUtils.isEmpty(hbaseKerberosSettingStr)) {
                datasourceConnectionInfo = JsonConverter.parseJson(connInfoJsonObj.toString(), DatasourceConnectionInfo.class);
            } else {
                // Hbase 类型的数据源，还需要解析出 HBaseKerberosSetting 类型的 hbaseKerberosSetting
                datasourceConnectionInfo = JsonConverter.parseJson(connInfoJsonObj.toString(), HBaseDatasourceConnectionInfo.class);
            }

            // Replaces whatever connInfo the generic parse produced for this entry.
            curRsDatasourceInfo.connInfo = datasourceConnectionInfo;
            result.datasoruceInfos.add(curRsDatasourceInfo);
        }
        return result;
    }

    //构造元数据实体
    private SimpleFeature createMetaDataFeature(ImportDataInfo importDataInfo, SimpleFeatureType schema) {
        // The factory receives dataId as the feature id, and USE_PROVIDED_FID asks the store to
        // keep that id rather than generate one. This is what lets buildIdFilter find records by
        // dataId later.
        ScalaSimpleFeature feature = simpleFeatureFactory.getNewInstance(importDataInfo.dataId, schema);
        feature.getUserData().put(Hints.USE_PROVIDED_FID, java.lang.Boolean.TRUE);

        // The whole ImportDataInfo is stored as JSON, and parseRsDataInfo reads the same bytes
        // back as RsDataInfo. The JSON field names of the two classes must therefore stay
        // compatible.
        String jsonInfo = JsonConverter.toJson(importDataInfo);
        byte[] dataInfo = null;
        try {
            dataInfo = jsonInfo.getBytes(UTF8_CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            dataInfo = jsonInfo.getBytes();
        }
        // Attribute positions follow the schema spec: 0 is dataId and 1 is metainfo.
        feature.setAttribute(0, importDataInfo.dataId);
        feature.setAttribute(1, dataInfo);
        return feature;
    }

    /**
     * 获取对应类型的数据集信息
     *
     * @param kdbDs
     * @param datasourceName 数据源信息
     * @param datasourceConnectionInfo 数据源连接信息
     * @return 数据集信息
     */
    public List<DatasetInfo> getDatasetInfos(DataStore kdbDs, String datasourceName,
                                             DatasourceConnectionInfo datasourceConnectionInfo) {
        // Skips the metadata type and vector pyramid types, so only user datasets are listed. Any
        // failure is rethrown as IllegalArgumentException that carries only the message.
        List<DatasetInfo> result = Lists.newArrayList();
        try {
            for (String typeName : kdbDs.getTypeNames()) {
                if (!StringUtils.equals(typeName, DATASETNAME_METADATA) && !VectorPyramidUtils.isPyramidDataset(typeName)) {
                    result.add(getDatasetInfo(kdbDs.getFeatureSource(typeName), datasourceName, datasourceConnectionInfo));
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 获取数据集的基础信息
     *
     * @param simpleFeatureSource 数据源信息
     * @param datasourceName 数据源信息
     * @param datasourceConnectionInfo 数据源连接信息
     * @return 数据集信息
     */
    public DatasetInfo getDatasetInfo(SimpleFeatureSource simpleFeatureSource, String datasourceName,
                                      DatasourceConnectionInfo datasourceConnectionInfo) {
        // The dataset's name and its table name are both taken from the schema's type name.
        DatasetInfo datasetInfo = new DatasetInfo();
        try {
            String typeName = simpleFeatureSource.getSchema().getTypeName();
            datasetInfo.dataSourceName = datasourceName;

            datasetInfo.name = typeName;
            datasetInfo.tableName = typeName;

            // The bounds are read once and serve as the fallback for both the projection and the
            // rectangle.
            ReferencedEnvelope bounds = simpleFeatureSource.getBounds();
            datasetInfo.prjCoordSys = resolveProjection(simpleFeatureSource, bounds);
            datasetInfo.bounds = resolveBounds(simpleFeatureSource, bounds);
            datasetInfo.isReadOnly = false;
            datasetInfo.encodeType = EncodeType.BYTE;

            //获取图层的类型；图层类型的获取：从字段信息获取Geometry类型，再根据Geometry类型获取图层类型；默认图层类型为 UNDEFINED
            GeometryDescriptor geometryDescriptor = simpleFeatureSource.getSchema()
                    .getGeometryDescriptor();
            if (geometryDescriptor != null) {
                datasetInfo.type = toDatasetType(geometryDescriptor.getType());
            } else {
                datasetInfo.type = DatasetType.UNDEFINED;
            }
            if (datasourceConnectionInfo != null) {
                // Stores the new object built by getConnectionInfo rather than the caller's
                // instance.
                datasetInfo.datasourceConnectionInfo = getConnectionInfo(datasourceConnectionInfo);
            }

            /** 描述信息 */
            String description = simpleFeatureSource.getInfo().getDescription();
            // A null description becomes an empty string.
            datasetInfo.description = description == null ? "" : description;

            return datasetInfo;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * The schema's geomesa.srid user data takes priority. When it is absent or empty, the
     * envelope's CRS is converted to WKT and parsed, and a missing CRS yields a default
     * PrjCoordSys.
     */
    private PrjCoordSys resolveProjection(SimpleFeatureSource simpleFeatureSource, ReferencedEnvelope bounds) {
        SimpleFeatureType schema = simpleFeatureSource.getSchema();
        String prjCoordSysId = (String) schema.getUserData().get("geomesa.srid");
        PrjCoordSys prjCoordSys = null;
        if (StringUtils.isEmpty(prjCoordSysId)) {
            CoordinateReferenceSystem coordinateReferenceSystem = bounds.getCoordinateReferenceSystem();
            String wkt = null;
            if (coordinateReferenceSystem != null) {
                wkt = coordinateReferenceSystem.toWKT();
            }
            PrjCoordSys prjCoordSys1 = null;
            if (StringUtils.isNotBlank(wkt)) {
                prjCoordSys1 = PrjCoordSysConversionTool.parseWKT(wkt);
            } else {
                prjCoordSys1 = new PrjCoordSys();
            }
            return prjCoordSys1;
        }
        // Example: "4326" parses as an integer and is looked up by code. Text that is not an
        // integer, or any value whose lookup throws, is parsed as WKT instead.
        try {
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(prjCoordSysId));
        } catch (Exception e) {
            prjCoordSys = PrjCoordSysConversionTool.parseWKT(prjCoordSysId);
        }
        return prjCoordSys;
    }

    /**
     * Builds a new DatasourceConnectionInfo through its copy constructor, so a subclass instance
     * such as the Hadoop variant comes back as the base type.
     */
    public DatasourceConnectionInfo getConnectionInfo(DatasourceConnectionInfo connectionInfo) {
        return new DatasourceConnectionInfo(connectionInfo);
    }

    /**
     * Starts from the feature source envelope. It is overridden by the schema's geomesa.bounds
     * user data when that holds exactly four comma-separated numbers, read in minX, minY, maxX,
     * maxY order.
     */
    private Rectangle2D resolveBounds(SimpleFeatureSource simpleFeatureSource, ReferencedEnvelope bounds) {
        Rectangle2D result = new Rectangle2D(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());
        SimpleFeatureType simpleFeatureType = simpleFeatureSource.getSchema();
        Map<Object, Object> userData = simpleFeatureType.getUserData();
        String extension = (String) userData.get("geomesa.bounds");
        if (StringUtils.isEmpty(extension)) {
            return result;
        }
        // StringUtils.split drops empty tokens. Example: "0,0,10,5" gives Rectangle2D(0,0,10,5),
        // while "0,0,10" or a non-number keeps the envelope.
        String[] extensions = StringUtils.split(extension, ",");
        if (extensions.length != 4) {
            return result;
        }
        try {
            return new Rectangle2D(Double.parseDouble(extensions[0]), Double.parseDouble(extensions[1]), Double.parseDouble(extensions[2]), Double.parseDouble(extensions[3]));
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * 获取图层的类型
     *
     * @param geometryType 字段对应的Gemery类型
     * @return 类型
     */
    private DatasetType toDatasetType(GeometryType geometryType) {
        // Point and MultiPoint map to POINT, LineString and MultiLineString to LINE, and Polygon
        // and MultiPolygon to REGION. Any other binding, such as a generic Geometry, is UNDEFINED.
        DatasetType datasetType = null;
        Class<?> binding = geometryType.getBinding();
        if (Point.class.equals(binding) || MultiPoint.class.equals(binding)) {
            datasetType = DatasetType.POINT;
        } else if (MultiLineString.class.equals(binding) || LineString.class.equals(binding)) {
            datasetType = DatasetType.LINE;
        } else if (Polygon.class.equals(binding) || MultiPolygon.class.equals(binding)) {
            datasetType = DatasetType.REGION;
        } else {
            datasetType = DatasetType.UNDEFINED;
        }
        return datasetType;
    }

    /**
     * 删除对应的图层
     *
     * @param keysDataStore 对应DataStore
     * @param schemas 图层名称
     * @return
     */
    public List<String> removeSchemas(DataStore keysDataStore, List<String> schemas) {
        // Each name is tried independently. A name whose removal throws IOException is logged and
        // left out, so the result holds only the names removed without error, in input order.
        List<String> existsNames = Lists.newArrayList();
        for (int i = 0; i < schemas.size(); i++) {
            try {
                keysDataStore.removeSchema(schemas.get(i));
                existsNames.add(schemas.get(i));
            } catch (IOException e) {
                logger.warn("failed to remove " + schemas.get(i) + " dataset");
            }
        }
        return existsNames;
    }


    /**
     * 获取指定type的图层字段信息
     *
     * @param dataStore
     * @param typeName
     * @return
     */
    public List<FieldInfo> getFieldInfos(DataStore dataStore, String typeName) {
        // The cache key is the type name only, not the DataStore, so within one helper two stores
        // with the same type name share one entry.
        List<FieldInfo> fieldInfos = Lists.newArrayList();
        FieldInfo fieldInfo;
        /** 缓存查询结果，命中缓存时直接返回其副本 */
        List<FieldInfo> fieldInfoList = fieldInfoCache.get(typeName);
        // An empty cached list counts as a miss, so a type with no mappable fields is reread on
        // every call. A hit returns a new list holding the same FieldInfo objects.
        if (fieldInfoList != null && !fieldInfoList.isEmpty()) {
            return new ArrayList<>(fieldInfoList);
        }

        try {
            SimpleFeatureType schema = dataStore.getFeatureSource(typeName).getSchema();
            List<AttributeDescriptor> descriptors = schema.getAttributeDescriptors();
            for (AttributeDescriptor descriptor : descriptors) {
                fieldInfo = new FieldInfo();
                fieldInfo.caption = descriptor.getLocalName();
                // The default value is kept as its JSON text form.
                fieldInfo.defaultValue = JsonConverter.toJson(descriptor.getDefaultValue());
                // A minOccurs above zero marks the field required, and nillable is reported as
                // zero length allowed.
                fieldInfo.isRequired = descriptor.getMinOccurs() > 0;
                fieldInfo.isSystemField = false;
                fieldInfo.isZeroLengthAllowed = descriptor.isNillable();
                fieldInfo.name = descriptor.getLocalName();
                fieldInfo.type = GeoToolsCommontypesConversion.getFieldType(descriptor.getType().getBinding());
                // Attributes whose binding has no FieldType mapping are left out of the list.
                if (fieldInfo.type == null) {
                    continue;
                }
                if (fieldInfo.type.equals(FieldType.TEXT)) {
                    // Text fields without a positive length restriction get 255. For example, a
                    // declared length of 50 stays 50, while 0 or -1 becomes 255.
                    fieldInfo.maxLength = FeatureTypes.getFieldLength(descriptor) <= 0 ? 255 : FeatureTypes.getFieldLength(descriptor);
                }
                fieldInfos.add(fieldInfo);
            }
            // The cache holds the very list that is returned here.
            fieldInfoCache.put(typeName, fieldInfos);
            return fieldInfos;
        } catch (IOException e) {
            // On IOException the stack trace is printed and the list is returned without being
            // cached.
            e.printStackTrace();
        }
        return fieldInfos;
    }


    /**
     * 创建DataStore对象
     *
     * @param connectionInfo
     * @return
     */
    DataStore createDataStore(DatasourceConnectionInfo connectionInfo) throws IOException {
        // Chooses one of three parameter sets. Non-Hadoop info, or Hadoop info without
        // authentication, gets plain ZooKeeper servers. Environment-driven Kerberos login is used
        // when the user name and keytab are set and the config files enable security. Otherwise,
        // authentication passes config file paths alone.
        DataStore kdbDs = null;
        Map<String, Object> params = new HashMap<>();
        // Every path sets the catalog from dataBase.
        params.put("hbase.catalog", connectionInfo.dataBase);
        if (connectionInfo instanceof HadoopDatasourceConnectionInfo) {
            HadoopDatasourceConnectionInfo hadoopDatasourceConnectionInfo = (HadoopDatasourceConnectionInfo) connectionInfo;

            String userName = System.getenv("KERBEROS_ISERVER_USERNAME");
            String userKeytabFile = System.getenv("KERBEROS_ISERVER_USERKEYTABFILE");
            logger.info("KERBEROS_ISERVER_USERNAME is " + userName);
            logger.info("KERBEROS_ISERVER_USERKEYTABFILE is " + userKeytabFile);
            // Login from the environment runs only when both variables are non-empty; the JAAS
            // config path is optional.
            if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(userKeytabFile)) {
                String jaasconfPath = System.getenv("KERBEROS_ISERVER_JAAS_CONF");
                logger.warn("KERBEROS_ISERVER_JAAS_CONF is " + jaasconfPath);
                if (!StringUtils.isEmpty(jaasconfPath)) {
                    System.setProperty("java.security.auth.login.config", jaasconfPath);
                }
                // These are JVM-wide system properties, so they affect every later Kerberos use in
                // the process, not just this store.
                System.setProperty("java.security.krb5.conf", hadoopDatasourceConnectionInfo.hbaseKerberosSetting.krb5ConfPath);
                Configuration conf = HBaseConfiguration.create();
                conf.addResource(new Path(hadoopDatasourceConnectionInfo.hbaseKerberosSetting.coreXml));
                conf.addResource(new Path(hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hdfsXml));
                conf.addResource(new Path(hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hbaseXml));
                // The three XML files are loaded into a fresh HBase configuration to test whether
                // security is on. If it is off, control falls through to the authentication flag
                // below.
                if (User.isHBaseSecurityEnabled(conf)) {
                    HuaweiHadoopLoginUtil.setJaasConf(JAAS_CLIENT_SECTION, userName, userKeytabFile);
                    HuaweiHadoopLoginUtil.setZookeeperServerPrincipal(ZOOKEEPER_SERVER_PRINCIPAL_KEY, ZOOKEEPER_SERVER_PRINCIPAL);
                    // Login happens before the DataStore lookup, so the lookup runs after this
                    // process has authenticated.
                    HuaweiHadoopLoginUtil.login(userName, userKeytabFile, hadoopDatasourceConnectionInfo.hbaseKerberosSetting.krb5ConfPath, conf);
                    logger.warn("login succese");
                    params.put("hbase.zookeepers", connectionInfo.server);
                    // The config paths are joined with commas in core, hdfs, hbase order.
                    params.put("hbase.config.paths", hadoopDatasourceConnectionInfo.hbaseKerberosSetting.coreXml + "," + hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hdfsXml + "," + hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hbaseXml);
                    try {
                        kdbDs = dataStoreFactory.getDataStore(params);
                    } catch (Exception e) {
                        logger.warn(e.getMessage(), e);
                    }
                    // This returns directly, with null if the lookup failed, and never reaches the
                    // lookup at the end.
                    return kdbDs;
                }
            }

            // With authentication but no environment login, only the config paths are passed and
            // no ZooKeeper list; krb5ConfPath is set only when it is non-blank.
            if (hadoopDatasourceConnectionInfo.authentication) {
                if (!StringUtils.isBlank(hadoopDatasourceConnectionInfo.hbaseKerberosSetting.krb5ConfPath)) {
                    System.setProperty("java.security.krb5.conf", hadoopDatasourceConnectionInfo.hbaseKerberosSetting.krb5ConfPath);
                }
                params.put("hbase.config.paths", hadoopDatasourceConnectionInfo.hbaseKerberosSetting.coreXml + "," + hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hdfsXml + "," + hadoopDatasourceConnectionInfo.hbaseKerberosSetting.hbaseXml);
            } else {
                params.put("hbase.zookeepers", connectionInfo.server);
            }
        } else {
            params.put("hbase.zookeepers", connectionInfo.server);
        }
        try {
            // Lookup errors are logged and give null, and the default finder also returns null
            // when no factory accepts the parameters.
            kdbDs = dataStoreFactory.getDataStore(params);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return kdbDs;
    }


    /**
     * 获取geotrellis对应的attribute store
     *
     * @param connectionInfo
     * @return
     */
    public AttributeStore getGeoTrellisHBaseAttributeStore(DatasourceConnectionInfo connectionInfo) {
        // For Hadoop info, the configuration is replaced by the one the login util returns after
        // authenticating. A GEOTRELLISHDFS engine gets an HDFS store from server, and any other
        // engine gets an HBase store from dataBase and server. Any exception is logged and null is
        // returned.
        AttributeStore as = null;
        try {
            Configuration configuration = new Configuration();
            if (connectionInfo instanceof HadoopDatasourceConnectionInfo) {
                configuration = HuaweiHadoopLoginUtil.authenticationByHadoopDatasourceConnectionInfo((HadoopDatasourceConnectionInfo) connectionInfo, configuration);
            }
            if (EngineType.GEOTRELLISHDFS.equals(connectionInfo.engineType)) {
                //获取HDFS的attribute store
                as = attributeStoreHelper.attributeStore(connectionInfo.server, configuration);
            } else {
                //获取HBase的attribute store
                as = attributeStoreHelper.attributeStore(connectionInfo.dataBase, connectionInfo.server, configuration);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return as;
    }

    /**
     *   针对HBase和HDFS对应的栅格查询对应的HBase相关数据集
     * @param as
     * @param name
     * @param connectionInfo
     * @return
     */
    public Collection<? extends DatasetInfo> getGridDatasetInfos(AttributeStore as, String name, DatasourceConnectionInfo connectionInfo) {
        // Delegates to the attribute store helper; as comes from the caller and may be the null
        // that getGeoTrellisHBaseAttributeStore returns on failure.
        List<DatasetInfo> datasetInfos = attributeStoreHelper.loadMetaData(as, name, connectionInfo);
        return datasetInfos;
    }


    /**
     * 主要用于测试时进行简单的mock
     */
    interface SimpleFeatureFactory {
        /**
         * The default builds a ScalaSimpleFeature with the given id and type, using the
         * constructor's default trailing arguments.
         */
        ScalaSimpleFeature getNewInstance(String dataId, SimpleFeatureType simpleFeatureType);
    }

    interface DataStoreFactory {

        /**
         * createDataStore logs any exception thrown here and returns null in its place.
         */
        DataStore getDataStore(Map<String, Object> params) throws Exception;
    }
}
