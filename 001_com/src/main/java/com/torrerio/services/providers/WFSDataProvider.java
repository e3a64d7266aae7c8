/*
 * Exposes a read-only WFS 1.0 service as one datasource through the DataProvider interface. On
 * first use, ensureInitialized fetches the capabilities and builds the maps between WFS type names
 * and underscore-only safe names. Each query then checks the datasource and dataset names, builds
 * a request with QueryParameterConverter, sends GetFeature through WFSClient and converts the
 * returned collection with WFSConverter. Dataset descriptions, feature types and field-name maps
 * are loaded lazily for each type and cached in shared synchronized maps. Settings come from a
 * constructor or from setProviderContext and are read only at the first initialization; editing
 * and statistics methods throw NotSupportedException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.providers.wfs.convert.FeatureIDMapping;
import com.torrerio.services.providers.wfs.convert.InvalidExpressionException;
import com.torrerio.services.providers.wfs.convert.QueryParameterConverter;
import com.torrerio.services.providers.wfs.convert.WFSConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 符合OGC WFS 1.0规范的WFS数据提供者。<br/>
 * 以下为部分重要方法的实现。
 */
public class WFSDataProvider implements DataProvider, ProviderContextAware {
	/**
	 * Message bundle for every localized error and log text of this provider; shared by all
	 * instances.
	 */
	static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");
	static LocLogger logger = LogUtil.getLocLogger(WFSDataProvider.class, resourceManager);
    /**
     * Replacement character used by toSafeName for colons and spaces; iServerIDMapping uses
     * COLON_CHAR to turn qualified type names into dotted ones.
     */
    private static final char UNDERSCORE_CHAR = '_';
    private static final char SPACE_CHAR = ' ';
    private static final char COLON_CHAR = ':';


    /**
     * Keyed by WFS type name. Initialization adds each key with a null value, and
     * getDatasetVectorInfo fills the value on first access, so a null value means the type is
     * known but not yet described.
     */
    private final Map<String, DatasetVectorInfo> datasetInfoCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set by the first initialize call and never reset, so setup is attempted only once, even when
     * it throws.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Becomes true only after initialize has completed every step; checkInitialized reads it to
     * tell an unfinished initialization apart from a wrong name.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Created in initialize from serviceUrl, userName and password; every server request made by
     * this class goes through it.
     */
    private WFSClient client;
    /**
     * Kept after initialization because getDatasetPrjCoordSys reads the SRS of each feature type
     * from it on every dataset lookup.
     */
    private WFSCapabilities capabilities = null;
    // 安全名称转WFS名称
    private Map<String, String> safeNameToTypeName = new HashMap<>();
    // WFS名称转安全名称
    private Map<String, String> typeNameToSafeName = new HashMap<>();
    /**
     * Its name is converted to a safe name during initialization, and checkDatasource compares
     * callers' datasource names against that form.
     */
    private DatasourceInfo datasourceInfo = null;
    /**
     * Filled by loadDatasetInfoFromServer with the DescribeFeatureType result for each type name;
     * read by loadFieldInfos and handed to every QueryParameterConverter.
     */
    private Map<String, FeatureType> featureTypes = Collections.synchronizedMap(new HashMap<>());
    /**
     * The mapping in use between WFS feature IDs and integer IDs: either the configured one or the
     * one chosen by detectIdMapping.
     */
    private FeatureIDMapping idMapping;
    // 安全名称字符串转 Property 的映射
    private Map<String, Map<String, Property>> propertiesByType = Collections.synchronizedMap(new HashMap<>());
    // WFS名称转字段的安全名称字符串的映射
    private Map<String, Map<String, String>> fieldNameMappings = Collections.synchronizedMap(new HashMap<>());

    private String serviceUrl;
    private String userName;
    private String password;
    /**
     * Default cap on returned features. setProviderContext replaces it with the configured value,
     * and normalizeMaxFeatures uses it whenever a caller passes zero or less.
     */
    private int maxFeatures = 2000;
    /**
     * Mapping supplied by a constructor or by setProviderContext; null makes initialize pick one
     * through detectIdMapping.
     */
    private FeatureIDMapping configuredIdMapping;

    /**
     * 构造一个 WFSDataProvider。
     *
     * <pre class="prettyprint lang-java">
     * WFSDataProvider dataProvider = new WFSDataProvider();
     * </pre>
     */
    public WFSDataProvider() {
    }

    /**
     * 构造一个 WFSDataProvider。
     *
     * <pre class="prettyprint lang-java">
     * WFSDataProvider dataProvider = new WFSDataProvider("WFS服务地址","用户名","密码", new MyFeatureIdMapping());
     * </pre>
     * @param serviceURL WFS 服务地址
     * @param userName WFS 服务用户名
     * @param password WFS 服务用户密码
     * @param idMapping WFS数据要素的要素 ID 与整数 ID 映射的实现类
     * @throws WFSServiceException 服务异常
     */
    public WFSDataProvider(String serviceURL, String userName, String password, FeatureIDMapping idMapping) throws WFSServiceException {
        // Values are stored as given and only setProviderContext runs the URL through
        // normalizeServiceUrl. No connection is made here; the service is contacted by the first
        // call that needs it.
        this.serviceUrl = serviceURL;
        this.userName = userName;
        this.password = password;
        this.configuredIdMapping = idMapping;
    }

    /**
     * 构造一个 WFSDataProvider
     *
     * <pre class="prettyprint lang-java">
     * WFSDataProvider dataProvider = new WFSDataProvider("WFS服务地址","用户名","密码");
     * </pre>
     * @param serviceURL WFS 服务地址
     * @param userName WFS 服务用户名
     * @param password WFS 服务用户密码
     */
    public WFSDataProvider(String serviceURL, String userName, String password) {
        this(serviceURL, userName, password, null);
    }

    /**
     * 构造一个 WFSDataProvider。
     *
     * <pre class="prettyprint lang-java">
     * WFSDataProvider dataProvider = new WFSDataProvider("WFS服务地址");
     * </pre>
     * @param serviceURL WFS 服务地址。
     */
    public WFSDataProvider(String serviceURL) {
        this(serviceURL, null, null, null);
    }

    /**
     * Datasets are defined by the remote service, so creating one is rejected; each editing method
     * below fails the same way.
     */
    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * Names are matched against safe names, so a caller must pass the underscore form, e.g.
     * "topp_roads" rather than "topp:roads".
     */
    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        ensureInitialized();
        checkDatasource(datasourceName);
        return containsDatasetName(datasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String oldName, String newName) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * Bounds query capped by the configured maxFeatures.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) {
        return queryFeaturesByBounds(datasourceName, datasetName, bounds, attributeFilter, fields, this.maxFeatures);
    }

    /**
     * 根据指定的范围、属性过滤条件和要素类别查询数据集中的要素。<br>
     * 目前属性过滤条件和要素类别是与的关系。
     *
     * @param datasourceName            数据源名称
     * @param datasetName               数据集名称
     * @param bounds                    查询结果的范围
     * @param attributeFilter           属性查询过滤条件
     * @param fields                    查询结果要素包含的字段。
     *                                  当``fields`` 长度为空时，
     *                                  返回与查询设置中一致的字段（ {@link DatasetInfo.writeFieldNames} ），
     *                                  如果 {@link DatasetInfo.writeFieldNames} 也为空，则不返回任何字段；
     *                                  当``fields`` 长度不为空时，返回指定的字段；
     *                                  不设置或者将 ``fields`` 设置为 null 则返回数据集中的所有字段。
     * @param maxFeatures               查询结果返回的最大要素个数
     * @return 查询得到的要素
     * @throws IllegalArgumentException 服务内部错误，其他错误
     */
    private List<Feature> queryFeaturesByBounds(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures) {
        // The order matters: ensureInitialized fills the name maps that checkDatasource and
        // checkDatasetExists read.
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);

        // The caller's safe name is turned back into the WFS type name, because the caches and the
        // server use that form.
        String typeName = safeNameToTypeName.get(datasetName);
        DatasetInfo datasetInfo = getDatasetVectorInfo(typeName);
        // The converter receives the properties that loadFieldInfos cached for this dataset,
        // together with all described feature types and the active ID mapping.
        QueryParameterConverter parameterConverter = new QueryParameterConverter(this.featureTypes,
                this.idMapping,
                this.propertiesByType.get(datasetInfo.name));
        // Errors thrown while building the request are not caught here and reach the caller
        // unchanged; only the request and the result conversion below are wrapped.
        WFSQueryParameter wfsQueryParameter = parameterConverter.convert(datasetInfo, bounds, attributeFilter, fields,
                normalizeMaxFeatures(maxFeatures));
        try {
            // Any failure of the request or of the conversion, checked or unchecked, is rethrown
            // as WFSServiceException with the original as its cause.
            FeatureCollection featureCollection = this.client.getFeature(wfsQueryParameter);
            return WFSConverter.convert(featureCollection, this.idMapping, this.fieldNameMappings.get(typeName), fields);
        } catch (Exception e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_OGCEXCEPTION), e);
        }
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        return queryFeaturesByIds(datasourceName, datasetName, ids, fields, this.maxFeatures);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields) {
        return queryFeaturesByGeometryBuffer(datasourceName, datasetName, geometry, bufferDistance, attributeFilter, fields, this.maxFeatures);
    }

    /**
     * 根据指定的用于空间查询的几何对象及其缓冲距离、属性过滤条件和要素类别查询数据集中的要素。<br>
     * 支持的几何对象为点、线、面对象。
     *
     * @param datasourceName            数据源名称
     * @param datasetName               数据集名称
     * @param geometry                  指定提供空间查询的几何对象（目前只支持点、线、面对象）
     * @param bufferDistance            用于空间查询的几何对象的缓冲距离
     * @param attributeFilter           属性查询过滤条件
     * @param fields                    查询结果要素包含的字段。
     *                                  当``fields`` 长度为空时，
     *                                  返回与查询设置中一致的字段（ {@link DatasetInfo.writeFieldNames} ），
     *                                  如果 {@link DatasetInfo.writeFieldNames} 也为空，则不返回任何字段；
     *                                  当``fields`` 长度不为空时，返回指定的字段；
     *                                  不设置或者将 ``fields`` 设置为 null 则返回数据集中的所有字段。
     * @param maxFeatures               查询结果返回的最大要素个数
     * @return 查询得到的要素
     * @throws IllegalArgumentException 服务内部错误，其他错误
     */
    private List<Feature> queryFeaturesByGeometryBuffer(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields, int maxFeatures) {
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);
        // validateGeometry returns a copy, so filling in missing parts never changes the caller's
        // geometry; a null geometry passes through and means no spatial condition.
        geometry = validateGeometry(geometry);

        String typeName = safeNameToTypeName.get(datasetName);
        DatasetInfo datasetInfo = getDatasetVectorInfo(typeName);


        QueryParameterConverter parameterConverter = new QueryParameterConverter(this.featureTypes,
                this.idMapping,
                this.propertiesByType.get(datasetInfo.name));

        WFSQueryParameter wfsQueryParameter = null;
        try {
            // InvalidExpressionException from the converter is reported with the
            // invalid-expression message, separately from request failures.
            wfsQueryParameter = parameterConverter.convert(datasetInfo, geometry, bufferDistance, attributeFilter, fields, normalizeMaxFeatures(maxFeatures));
        } catch (InvalidExpressionException e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_INVALIDEXPRESSION), e);
        }
        try {
            FeatureCollection featureCollection = this.client.getFeature(wfsQueryParameter);
            return WFSConverter.convert(featureCollection, this.idMapping, this.fieldNameMappings.get(typeName), fields);
        } catch (Exception e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_OGCEXCEPTION), e);
        }

    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        return queryFeaturesBySpatialMode(datasourceName, datasetName, geometry, spatialQueryMode, attributeFilter, fields, this.maxFeatures);
    }

    /**
     * Applies the configured maxFeatures cap.
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {
        return getFeature(datasourceName, queryParam, this.maxFeatures);
    }

    /**
     * 根据指定的查询参数查询数据集中的要素。
     *
     * @param datasourceName 数据源名称
     * @param queryParam     查询参数，包括查询模式及其参数设置
     * @param maxFeatures    查询结果返回的最大要素个数
     * @return 查询得到的要素
     * @throws IllegalArgumentException 服务内部错误，其他错误
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
        // Only one query runs: ids take precedence, then an attribute filter without geometry;
        // otherwise every feature of the dataset is returned up to the cap. For example, ids {3,
        // 4} plus a filter run only the ID query. A null queryParam yields an empty immutable
        // list.
        ensureInitialized();
        List<Feature> features = Collections.emptyList();
        if (queryParam != null) {
            if (queryParam.ids != null) {
                features = queryFeaturesByIds(datasourceName, queryParam.name, queryParam.ids, queryParam.fields, normalizeMaxFeatures(maxFeatures));
            } else if (queryParam.attributeFilter != null) {
                features = queryFeaturesBySpatialMode(datasourceName, queryParam.name, null, SpatialQueryMode.NONE, queryParam.attributeFilter, queryParam.fields, normalizeMaxFeatures(maxFeatures));
            } else {
                features = queryFeaturesByBounds(datasourceName, queryParam.name, null, null, queryParam.fields, normalizeMaxFeatures(maxFeatures));
            }
        }
        return features;
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        // The type tag and the runtime class must agree; when no branch matches, the method
        // returns null rather than an empty result. The ID branch goes through the six-argument
        // getFeature and so uses the configured cap. The other branches pass the request's
        // maxFeatures, where zero or less falls back to the configured cap.
        GetFeatureResult result = null;
        if (GetFeatureParameters.Type.ID.equals(parameters.type) && parameters instanceof GetFeatureParameters.IDParameters) {
            GetFeatureParameters.IDParameters param = (GetFeatureParameters.IDParameters) parameters;
            result = new GetFeatureResult(this.getFeature(param.datasourceName, param.datasetName, param.ids, param.fields, param.fromIndex,
                    param.toIndex));
        } else if (GetFeatureParameters.Type.SQL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SQLParameters) {
            GetFeatureParameters.SQLParameters param = (GetFeatureParameters.SQLParameters) parameters;
            result = new GetFeatureResult(getFeature(param.datasourceName, param.queryParam, parameters.maxFeatures));
        } else if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type) && parameters instanceof GetFeatureParameters.BoundsParameters) {
            GetFeatureParameters.BoundsParameters param = (GetFeatureParameters.BoundsParameters) parameters;
            result = new GetFeatureResult(queryFeaturesByBounds(param.datasourceName, param.datasetName, param.bounds, param.attributeFilter, param.fields, param.maxFeatures));
        } else if (GetFeatureParameters.Type.BUFFER.equals(parameters.type) && parameters instanceof GetFeatureParameters.BufferParameters) {
            GetFeatureParameters.BufferParameters param = (GetFeatureParameters.BufferParameters) parameters;
            result = new GetFeatureResult(queryFeaturesByGeometryBuffer(param.datasourceName, param.datasetName, param.geometry, param.bufferDistance, param.attributeFilter,
                    param.fields, param.maxFeatures));
        } else if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SpatialParameters) {
            GetFeatureParameters.SpatialParameters param = (GetFeatureParameters.SpatialParameters) parameters;
            result = new GetFeatureResult(this.queryFeaturesBySpatialMode(param.datasourceName, param.datasetName, param.geometry, param.spatialQueryMode, param.attributeFilter, param.fields, parameters.maxFeatures));
        }
        return result;
    }

    /**
     * 返回数据源信息。
     *
     * @return 数据源信息
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        ensureInitialized();
        //初始化未完成
        if (null == this.datasourceInfo) {
            checkInitialized();
        }
        List<DatasourceInfo> datasourceInfos = new ArrayList<>();
        datasourceInfos.add(new DatasourceInfo(this.datasourceInfo));
        return datasourceInfos;
    }

    /**
     * 返回指定数据源的信息。
     *
     * @param datasourceName 数据源名称
     * @return 数据源信息。
     */
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        ensureInitialized();
        checkDatasource(datasourceName);
        return new DatasourceInfo(this.datasourceInfo);
    }

    /**
     * @param datasourceName      数据源名称
     * @param newDatasourceInfo 新的数据源信息
     */
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        ensureInitialized();
        checkDatasource(datasourceName);
        List<DatasetInfo> datasetInfos = new ArrayList<>();
        // Iterating under the map's own lock keeps concurrent puts out. getDatasetVectorInfo
        // re-enters the same lock and only replaces values of keys already present, which HashMap
        // does not treat as a structural change. As a result, the first call describes every type
        // on the server, sending one DescribeFeatureType and one count request per type.
        synchronized (this.datasetInfoCache) {
            for (Map.Entry<String, DatasetVectorInfo> entry : this.datasetInfoCache.entrySet()) {
                DatasetVectorInfo datasetInfo = getDatasetVectorInfo(entry.getKey());
                DatasetInfo datasetInfo1 = datasetInfo.copy();
                // The cached info carries the WFS type name; the copy is renamed to the safe name
                // that callers use everywhere else.
                mapDatasetInfoName(datasetInfo1);
                datasetInfos.add(datasetInfo1);
            }
        }
        return datasetInfos;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);
        // The caller's safe name is turned back into the WFS type name before the cache is read.
        DatasetInfo tmpDatasetInfo = getDatasetVectorInfo(this.safeNameToTypeName.get(datasetName));
        DatasetInfo datasetInfo = tmpDatasetInfo.copy();
        return mapDatasetInfoName(datasetInfo);
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * 获取字段信息。
     *
     * @param datasourceName    数据源名称
     * @param datasetName 数据集名称
     * @return 指定数据集的字段信息列表
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);
        // The list is rebuilt on every call, and the cached property and field-name maps for this
        // type are replaced each time.
        return loadFieldInfos(this.safeNameToTypeName.get(datasetName));
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // In the sole-extension start mode configuration is refused, so such a provider never
        // contacts a service.
        if(StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)){
            throw new IllegalArgumentException("The License of " +ProductTypeUtil.getProductType().name()+" is not found. Please makde sure the license is correctly configured");
        }
        WFSDataProviderSetting setting = context.getConfig(WFSDataProviderSetting.class);

        // 根据 id 映射的实现类名称实例化这个类
        FeatureIDMapping featureIdMapping = null;
        // An absent or empty class name leaves featureIdMapping null, and initialize then falls
        // back to detectIdMapping.
        String idMappingClassName = setting.getIdMappingClassName();
        if (null != idMappingClassName && !idMappingClassName.equals("")) {
            // The class needs a public no-argument constructor and must implement
            // FeatureIDMapping. Each reflection failure below is only logged as a warning, and the
            // provider continues with automatic detection.
            try {
                Class<?> idMappingClass = Class.forName(idMappingClassName);
                Constructor<?> constructor = idMappingClass.getConstructor();
                featureIdMapping = (FeatureIDMapping)constructor.newInstance();
            } catch (ClassNotFoundException e) {
                logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_CLASS_FORNAME_FAILED,idMappingClassName),e));
            } catch (InstantiationException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_EXCEPTION,idMappingClassName,e.getClass().getName()),e));
            } catch (IllegalAccessException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_EXCEPTION,idMappingClassName,e.getClass().getName()),e));
            } catch (InvocationTargetException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_EXCEPTION,idMappingClassName,e.getClass().getName()),e));
            } catch (SecurityException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_EXCEPTION,idMappingClassName,e.getClass().getName()),e));
            } catch (NoSuchMethodException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_GETCONSTRUCTOR_FAILED, idMappingClassName), e));
            } catch(ClassCastException e) {
            	logger.warn(Tool.getExceptionMsg(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_CLASSCASTEXCEPTION, idMappingClassName), e));
            	
            }
        }
        // normalizeServiceUrl throws IllegalArgumentException for a missing or malformed root URL,
        // so a bad setting fails here rather than at the first query. These values only apply if
        // no earlier call has already started initialization.
        this.serviceUrl = normalizeServiceUrl(setting.getServiceRootURL());
        this.userName = setting.getUserName();
        this.password = setting.getPassword();
        this.configuredIdMapping = featureIdMapping;
        this.maxFeatures = setting.getMaxFeatures();
    }

    /**
     * ID mapping for feature IDs that end in ".number". The optional prefix is the sample feature
     * ID that detectIdMapping saw.
     */
    private static class DefaultIDMap implements FeatureIDMapping {

        private String prefix = "";

        public DefaultIDMap(String id) {
            this.prefix = id;
        }

        public DefaultIDMap() {

        }

        @Override
        public int feautureID2Int(String featureTypeName, String wfsFeatureID) {
            // The look-behind takes the digits that end the ID and directly follow a dot.
            // "roads.12" gives 12, while "roads.x12" or an ID without a dot gives -1. A digit run
            // too large for int makes Integer.valueOf throw NumberFormatException.
            Pattern idRex = Pattern.compile("(?<=\\.)\\d+$");
            Matcher idNumbers = idRex.matcher(wfsFeatureID);
            int id = -1;
            if (idNumbers.find()) {
                id = Integer.valueOf(idNumbers.group());
            }
            return id;
        }

        @Override
        public String[] ints2WFSFeatureIDs(String featureTypeName, int[] featureID) {
            // Drops any namespace before the first colon. When the sample ID holds an underscore,
            // the text before its first underscore plus a double underscore is inserted. Type
            // "ns:roads", prefix "x_y" and id 5 give "roads.x__5"; with no underscore in the
            // prefix they give "roads.5".
            int colonPos = featureTypeName.indexOf(':');
            String type = colonPos == -1 ? featureTypeName : featureTypeName.substring(colonPos + 1);
            String ftID = type + '.';

            if (StringUtils.contains(prefix, "_")) {
                String suffix = prefix.split("_")[0] + "__";
                ftID += suffix;
            }
            String[] id = new String[featureID.length];
            for (int i = 0; i < featureID.length; i++) {
                id[i] = ftID + String.valueOf(featureID[i]);
            }
            return id;
        }

    }

    /**
     * Mapping chosen when sample IDs have three dot-separated parts. The colon of the qualified
     * type name becomes a dot, so type "ns:roads" and id 7 give "ns.roads.7". The reverse
     * direction reads the trailing digits the same way as DefaultIDMap.
     */
    private static class iServerIDMapping implements FeatureIDMapping {

        @Override
        public String[] ints2WFSFeatureIDs(String featureTypeName, int[] featureID) {
            featureTypeName = featureTypeName.replace(COLON_CHAR, '.');
            String ftID = featureTypeName + '.';
            String[] id = new String[featureID.length];
            for (int i = 0; i < featureID.length; i++) {
                id[i] = ftID + String.valueOf(featureID[i]);
            }
            return id;
        }

        @Override
        public int feautureID2Int(String featureTypeName, String wfsFeatureID) {
            Pattern idRex = Pattern.compile("(?<=\\.)\\d+$");
            Matcher idNumbers = idRex.matcher(wfsFeatureID);
            int id = -1;
            if (idNumbers.find()) {
                id = Integer.valueOf(idNumbers.group());
            }
            return id;
        }
    }


    private void initialize(String serviceUrl, String userName, String password, FeatureIDMapping featureIdMapping) {
        // The check-and-set under the lock lets exactly one caller run the setup. Others return at
        // once without waiting, and later meet checkInitialized if they reach state that is not
        // ready. An exception leaves initStarted true and initialized false, so the setup is not
        // retried.
        synchronized (initStarted) {
            if (initStarted.get()) {
                return;
            }
            initStarted.set(true);
        }
        try {
            this.client = new WFSClient(serviceUrl, userName, password);
            this.capabilities = client.getCapabilities();
            this.datasourceInfo = WFSConverter.convert(this.capabilities);
            // The datasource name gets the same colon and space replacement as dataset names,
            // matching what checkDatasource later compares against.
            this.datasourceInfo.name = toSafeName(this.datasourceInfo.name);
            //缓存数据集信息
            for (int i = 0; i < this.capabilities.featureTypeList.size(); i++) {
                FeatureType featureType = this.capabilities.featureTypeList.get(i);
                // The name normalized by WFSConverter.getTypeName becomes the key of
                // datasetInfoCache and of both name maps, and detectIdMapping sends it as the
                // request type name.
                String typeName = WFSConverter.getTypeName(featureType.name);
                this.datasetInfoCache.put(typeName, null);
                String safeName = toSafeName(typeName);
                // Two type names that differ only by ':' or ' ' versus '_' share one safe name,
                // and the later one wins in safeNameToTypeName.
                this.safeNameToTypeName.put(safeName, typeName);
                this.typeNameToSafeName.put(typeName, safeName);
            }
        } catch (NoSupportedVersionException e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_CONSTRUCTOR_NOSUPPORTEDVERSION), e);
        } catch (OGCException e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_CONSTRUCTOR_OGCEXCEPTION), e);
        }
        // Detection needs the client and the name maps built above, so it runs after them; it
        // sends sample GetFeature requests to the server.
        if (featureIdMapping == null) {
            this.idMapping = this.detectIdMapping();
            logger.info(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_INIT_FEATUREIDMAPPING_NULL));
        } else {
            this.idMapping = featureIdMapping;
        }
        // Set last, so checkInitialized succeeds only once the client, the maps and the ID mapping
        // are all in place.
        initialized.set(true);
    }

    /**
     * 从缓存中获取指定数据集的投影坐标系统。
     *
     * @param datasetName 数据集名称。
     * @return 指定数据集的投影坐标系统。
     */
    private PrjCoordSys getDatasetPrjCoordSys(String datasetName) {
        // Receives a WFS type name and converts it to a safe name for the lookup. WGS 1984 is
        // returned when the name is unknown, capabilities are missing, no type matches, or decode
        // yields null.
        PrjCoordSys wgs84PrjCoordSys = PrjCoordSysConversionTool.getWGS1984();
        String safeName = toSafeName(datasetName);
        if (!this.safeNameToTypeName.containsKey(safeName)) {
            return wgs84PrjCoordSys;
        }
        String typeName = this.safeNameToTypeName.get(safeName);
        if (this.capabilities == null || this.capabilities.featureTypeList == null) {
            return wgs84PrjCoordSys;
        }

        for (FeatureType type : this.capabilities.featureTypeList) {
            String name = WFSConverter.getTypeName(type.name);
            //根据图层名称获取坐标系统
            if (name.equals(typeName)) {
                String srs = type.srs;
                PrjCoordSys prjCoordSys = null;
                // An "EPSG:0" SRS, in any letter case and with surrounding spaces, yields a
                // coordinate system with code 0 instead of going through decode.
                if (srs.trim().equalsIgnoreCase("epsg:0")) {
                    prjCoordSys = new PrjCoordSys();
                    prjCoordSys.epsgCode = 0;
                } else {
                    prjCoordSys = PrjCoordSysConversionTool.decode(type.srs);
                }
                if (null == prjCoordSys) {
                    return wgs84PrjCoordSys;
                }
                return prjCoordSys;
            }
        }
        return wgs84PrjCoordSys;
    }

    /**
     * 自动发现
     *
     * @return FeatureIDMapping
     */
    private FeatureIDMapping detectIdMapping() {
        // The keys of typeNameToSafeName are WFS type names; HashMap order decides which type is
        // sampled first.
        Object[] datasetsWithoutSpace = this.typeNameToSafeName.keySet().toArray();
        FeatureIDMapping mapping = null;
        WFSQueryParameter queryParameter = new WFSQueryParameter();
        // One feature per type is enough to see the ID format.
        queryParameter.maxFeatures = 1;
        for (int i = 0; mapping == null && i < datasetsWithoutSpace.length; i++) {
            queryParameter.typeName = (String) datasetsWithoutSpace[i];
            FeatureCollection featureCollection = null;
            try {
                // A type whose request fails is skipped, as is one that returns no feature; the
                // loop stops at the first type that returns a feature.
                featureCollection = this.client.getFeature(queryParameter);
            } catch (Exception e) {
                // 查询失败时尝试下一个要素类型
                continue;
            }
            if (featureCollection.size() < 1) {
                continue;
            }
            String id = featureCollection.get(0).id;
            // Splitting the sample ID on dots chooses the mapping. "ns.roads.12" has three parts
            // and selects iServerIDMapping, while "roads.12" has two and selects DefaultIDMap with
            // that ID as prefix. If every type fails or is empty, the default mapping with an
            // empty prefix is used.
            mapping = id.split("\\.").length == 3 ? new iServerIDMapping() : new DefaultIDMap(featureCollection
                    .memberList.get(0).id);
        }
        return null == mapping ? new DefaultIDMap() : mapping;
    }

    /**
     * 处理响应的服务地址。
     *
     * @param serviceUrl 服务地址。
     * @return 完整的请求服务的地址。
     */
    private String normalizeServiceUrl(String serviceUrl) {
        String s = null;
        if (null == serviceUrl) {
            throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL,"serviceURL"));
        } else if (serviceUrl.endsWith("?") || serviceUrl.endsWith("&")) {
            s = serviceUrl;
        }
        if (serviceUrl.indexOf('?') == -1) {
            serviceUrl = serviceUrl + '?';
        } else {
            serviceUrl = serviceUrl + '&';
        }
        try {
            URL url = new URL(serviceUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return serviceUrl;
    }

    /**
     * 初始化连接WFS服务端
     */
    private void ensureInitialized() {
        // Unlocked fast check; initialize repeats it under the lock, so concurrent first callers
        // still run the setup only once.
        if (!initStarted.get()) {
            initialize(serviceUrl, userName, password, configuredIdMapping);
        }
    }

    private String toSafeName(String name) {
        // Colons and spaces both become underscores: "topp:road network" becomes
        // "topp_road_network".
        return name.replace(WFSDataProvider.COLON_CHAR, WFSDataProvider.UNDERSCORE_CHAR).replace(WFSDataProvider.SPACE_CHAR, WFSDataProvider.UNDERSCORE_CHAR);
    }

    /**
     * 加载数据集信息。
     *
     * @param typeName 数据集名称
     * @return 数据集信息
     */
    private DatasetVectorInfo loadDatasetInfoFromServer(String typeName) {
        FeatureType featureType = null;
        try {
            // Only the first type in the DescribeFeatureType answer is used; its name is
            // normalized with WFSConverter.getTypeName before being stored in featureTypes.
            featureType = this.client.describeFeatureType(typeName)[0];
        } catch (OGCException e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETDATASETINFOFROMSERVER_OGCEXCEPTION), e);
        }
        typeName = WFSConverter.getTypeName(featureType.name);
        this.featureTypes.put(typeName, featureType);
        DatasetVectorInfo datasetInfo = WFSConverter.convert(featureType, this.datasourceInfo.name);
        // The record count comes from a separate count request. If that request fails, the error
        // is only logged and recordCount keeps whatever WFSConverter set.
        WFSQueryParameter wfsQueryParameter = new WFSQueryParameter();
        wfsQueryParameter.maxFeatures = this.maxFeatures;
        wfsQueryParameter.typeName = datasetInfo.name;
        try {
            datasetInfo.recordCount = this.client.getFeatureCount(wfsQueryParameter);
        } catch (OGCException e) {
            logger.error(e.getMessage());
        }
        return datasetInfo;
    }

    private DatasetVectorInfo getDatasetVectorInfo(String typeName) {
        DatasetVectorInfo datasetInfo = this.datasetInfoCache.get(typeName);
        // The cache entry is stored before loadFieldInfos runs because loadFieldInfos calls back
        // into this method; with the entry present, that inner call takes the cached path instead
        // of loading again.
        if (null == datasetInfo) {
            datasetInfo = loadDatasetInfoFromServer(typeName);
            synchronized (this.datasetInfoCache) {
                this.datasetInfoCache.put(typeName, datasetInfo);
            }
            // 获取一次就缓存了字段信息
            loadFieldInfos(typeName);
        }
        //坐标系统每次即时读取
        PrjCoordSys prjCoordSys = getDatasetPrjCoordSys(typeName);
        datasetInfo.prjCoordSys = prjCoordSys;
        return datasetInfo;
    }

    private void checkDatasource(String datasourceName) {
        // Before an unknown name is reported, checkInitialized turns the error into
        // IllegalStateException when initialization has not completed; only after a successful
        // initialization does it become IllegalArgumentException.
        if (datasourceName == null || !datasourceName.equals(this.datasourceInfo.name)) {
            checkInitialized();
            throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.DATASOURCE_NOT_EXIST, datasourceName));
        }
    }

    private void checkInitialized() {
        if (!this.initialized.get()) {
            throw new IllegalStateException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_INITING));
        }
    }

    /**
     * Unlike the other query paths, maxFeatures reaches the converter unchanged; its callers pass
     * either the configured cap or a value already normalized.
     */
    private List<Feature> queryFeaturesByIds(String datasourceName, String datasetName, int[] ids, String[] fields, int maxFeatures) {
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);

        String typeName = this.safeNameToTypeName.get(datasetName);
        DatasetInfo datasetInfo = getDatasetVectorInfo(typeName);

        QueryParameterConverter parameterConverter = new QueryParameterConverter(this.featureTypes, this.idMapping,
                this.propertiesByType.get(datasetInfo.name));
        WFSQueryParameter wfsQueryParameter;
        wfsQueryParameter = parameterConverter.convert(datasetInfo, ids, fields, maxFeatures);
        try {
            FeatureCollection featureCollection = this.client.getFeature(wfsQueryParameter);
            return WFSConverter.convert(featureCollection, this.idMapping, this.fieldNameMappings.get(typeName), fields);
        } catch (Exception e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_OGCEXCEPTION), e);
        }
    }

    /**
     * 确认Geometry的有效性。允许传递的几何对象为 null，此时不进行空间几何查询。
     *
     * @param geometry 指定空间查询的几何面对象
     * @return 有效的Geometry
     */
    private Geometry validateGeometry(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        //得到副本，进行参数判断
        Geometry checkedGeo = new Geometry(geometry);
        // Only point, line and region geometries pass; any other type, including a null type, is
        // rejected with IllegalArgumentException.
        List<GeometryType> validGeometryType = Arrays.asList(GeometryType.POINT, GeometryType.LINE, GeometryType.REGION);
        if (validGeometryType.contains(checkedGeo.type)) {
            if (checkedGeo.points == null || checkedGeo.points.length == 0) {
                throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_CHECKGEOMETRY_GEOMETRY_POINTS_NULL));
            }
            // A geometry without parts is treated as one part holding all its points: five points
            // give parts {5}.
            if (checkedGeo.parts == null || checkedGeo.parts.length == 0) {
                checkedGeo.parts = new int[]{checkedGeo.points.length};
            }
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_CHECKGEOMETRY_GEOMETRYTYPE_UNVALID));
        }
        return checkedGeo;
    }

    /**
     * 根据设置的空间几何条件返回数据集中的要素。<br>
     * 支持点、线、面几何对象作为查询条件。
     *
     * @param datasourceName            数据源名称。
     * @param datasetName               数据集名称。
     * @param geometry                  指定提供空间查询的几何对象（目前只支持点、线、面对象）。
     * @param spatialQueryMode          空间查询的模式，可选值见 {@link com.torrerio.services.components.commontypes.SpatialQueryMode}，
     *                                   为 null 时按 {@link SpatialQueryMode#NONE} 处理。
     * @param attributeFilter           属性过滤条件。合法的属性过滤条件包括SQL子句条件（如 "COLUMN NAME"='code'），缺省则忽略属性查询过滤条件。
     * @param fields                    查询结果要素包含的字段。
     *                                  当``fields`` 长度为空时，
     *                                  返回与查询设置中一致的字段（ {@link DatasetInfo.writeFieldNames} ），
     *                                  如果 {@link DatasetInfo.writeFieldNames} 也为空，则不返回任何字段；
     *                                  当``fields`` 长度不为空时，返回指定的字段；
     *                                  不设置或者将 ``fields`` 设置为 null 则返回数据集中的所有字段。
     * @param maxFeatures               指定查询结果返回的最大要素个数
     * @return                          返回查询的要素
     * @throws IllegalArgumentException 服务内部错误，其他错误
     */
    private List<Feature> queryFeaturesBySpatialMode(String datasourceName, String datasetName, Geometry geometry,
                                                             SpatialQueryMode spatialQueryMode, String attributeFilter, String[]
                                                                     fields, int maxFeatures) {
        // Also serves pure attribute queries from getFeature(QueryParameter), which passes a null
        // geometry and SpatialQueryMode.NONE.
        ensureInitialized();
        checkDatasource(datasourceName);
        checkDatasetExists(datasetName);
        geometry = validateGeometry(geometry);

        String typeName = this.safeNameToTypeName.get(datasetName);
        DatasetInfo datasetInfo = getDatasetVectorInfo(typeName);

        QueryParameterConverter parameterConverter = new QueryParameterConverter(this.featureTypes, this.idMapping,
                this.propertiesByType.get(datasetInfo.name));

        WFSQueryParameter wfsQueryParameter;
        try {
            // A null mode is replaced by NONE before conversion.
            wfsQueryParameter = parameterConverter.convert(datasetInfo, geometry, spatialQueryMode == null ? SpatialQueryMode.NONE : spatialQueryMode, attributeFilter, fields,
                    normalizeMaxFeatures(maxFeatures));
        } catch (InvalidExpressionException e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_INVALIDEXPRESSION), e);
        }
        try {
            FeatureCollection featureCollection = this.client.getFeature(wfsQueryParameter);
            return WFSConverter.convert(featureCollection, this.idMapping, this.fieldNameMappings.get(typeName), fields);
        } catch (Exception e) {
            throw new WFSServiceException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_GETFEATURE_OGCEXCEPTION), e);
        }
    }

    /**
     * 判断此数据源下是否包含指定的数据集名称。
     *
     * @param datasetName 数据集名称
     * @return 数据集存在时返回 ``true`` ，否则返回 ``false`` 。
     */
    private boolean containsDatasetName(String datasetName) {
        // Only safe names are recognized, the same keys that checkDatasetExists uses.
        return this.safeNameToTypeName.containsKey(datasetName);
    }

    /**
     * 加载数据集的字段信息。
     */
    private List<FieldInfo> loadFieldInfos(String typeName) {
        // This call makes sure the type has been described and stored in featureTypes, which the
        // loop below reads.
        getDatasetVectorInfo(typeName);

        List<FieldInfo> fieldInfos = new ArrayList<>();
        FeatureType featureType = this.featureTypes.get(typeName);
        // 保存安全名称字符串到 Property 的映射
        Map<String, Property> properties = new HashMap<>();
        Map<String, String> fieldNameMap = new HashMap<>();
        // GML-typed properties and properties whose type WFSConverter cannot map are left out of
        // the field list and of both maps.
        for (int i = 0; i < featureType.propertyList.size(); i++) {
            Property property = featureType.propertyList.get(i);
            if (property.type.isGMLType()) {
                continue;
            }
            FieldType fieldType = WFSConverter.convert(property.type);
            if (null == fieldType) {
                continue;
            }
            FieldInfo fieldInfo = new FieldInfo();
            // Field names are upper-case local names made unique within the type. fieldNameMap
            // links each WFS local name to that field name and is passed to WFSConverter.convert
            // with every query result.
            fieldInfo.name = uniqueFieldName(properties, property);
            properties.put(fieldInfo.name, new Property(property));
            fieldNameMap.put(property.name.getLocalPart(), fieldInfo.name);
            fieldInfo.type = fieldType;
            fieldInfo.caption = fieldInfo.name;
            // A maxLength of -1 is stored as 0, and a field allows empty values exactly when the
            // property's minLength is 0.
            fieldInfo.maxLength = property.maxLength == -1 ? 0 : property.maxLength;
            fieldInfo.defaultValue = property.defaultValue;
            fieldInfo.isZeroLengthAllowed = property.minLength == 0;
            fieldInfos.add(fieldInfo);
        }
        // Properties are stored under the given type name, while the field-name map is stored
        // under the name normalized by WFSConverter.getTypeName; queries read it back with the
        // type name taken from safeNameToTypeName.
        this.propertiesByType.put(typeName, properties);
        this.fieldNameMappings.put(WFSConverter.getTypeName(featureType.name), fieldNameMap);
        return fieldInfos;
    }

    private String uniqueFieldName(Map<String, Property> properties, Property property) {
        // Upper-casing uses the English locale, so the result does not depend on the default
        // locale. A clash appends a counter starting at 1: "name", "Name" and "NAME" become
        // "NAME", "NAME1" and "NAME2".
        String baseName = property.name.getLocalPart().toUpperCase(Locale.ENGLISH);
        int sequennce = 1;
        String safeName = baseName;
        while (properties.containsKey(safeName)) {
            safeName = baseName + String.valueOf(sequennce++);
        }
        return safeName;
    }

    private DatasetInfo mapDatasetInfoName(DatasetInfo datasetInfo) {
        // A type name missing from typeNameToSafeName leaves the name null.
        datasetInfo.name = this.typeNameToSafeName.get(datasetInfo.name);
        return datasetInfo;
    }

    private void checkDatasetExists(String datasetName) {
        // Expects the safe name; an unknown one gives IllegalArgumentException naming it.
        if (!this.safeNameToTypeName.containsKey(datasetName)) {
            throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.DATASET_NOT_EXIST, datasetName));
        }
    }

    /**
     * 返回数据集中指定字段的详细信息。目前不支持
     *
     * @param datasourceName 数据源名称。
     * @param datasetName    数据集名称。
     * @return 数据集中指定字段的详细信息。
     * @throws UnsupportedOperationException
     */
    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        // Throws UnsupportedOperationException, unlike the other unsupported methods, which throw
        // NotSupportedException.
        throw new UnsupportedOperationException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED,datasetName));
    }

    /**
     * 当``maxFeatures`` 大于零时使用 ``maxFeatures`` ，
     * 否则使用 WFSProvider 配置文件中指定的返回结果最大要素数量 :obj:`WFSDataProviderSetting.maxFeatures` 。
     *
     * @param maxFeatures 用户指定的返回结果最大要素数量
     * @return 查询结果要素数量的设置值以 ``maxFeatures`` 为主
     */
    private int normalizeMaxFeatures(int maxFeatures) {
        // 50 stays 50, while 0 or -1 becomes the configured cap, which is 2000 unless the setting
        // changed it.
        return maxFeatures > 0 ? maxFeatures : this.maxFeatures;
    }

    /**
     * 根据查询参数对象删除要素的方法，服务端直接抛异常。
     * @param datasourceName 数据源名称。
     * @param parameters 查询参数对象。
     * @return 更改要素失败 抛异常
     */

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter parameters) {
        throw new NotSupportedException(resourceManager.getMessage(WFSDataProviderResource.WFSDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * 获得数据集名称列表
     * @param datasourceName 数据源名称。
     * @return 数据集名称列表。
     */
    public List<String> getDatasetNames(String datasourceName) {
        // Like getDatasetInfos, listing names first describes every type not yet loaded, one
        // server round trip each. An unknown datasource gives IllegalArgumentException without the
        // initialization check that checkDatasource makes.
        ensureInitialized();
        if (datasourceName != null && datasourceName.equals(this.datasourceInfo.name)) {
            List<String> datasetNames = new ArrayList<>();
            synchronized (this.datasetInfoCache) {
                for (Map.Entry<String, DatasetVectorInfo> entry : this.datasetInfoCache.entrySet()) {
                    DatasetVectorInfo datasetInfo = getDatasetVectorInfo(entry.getKey());
                    DatasetInfo derivedData = datasetInfo.copy();
                    mapDatasetInfoName(derivedData);
                    datasetNames.add(derivedData.name);
                }
            }
            return datasetNames;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.DATASOURCE_NOT_EXIST,datasourceName));
        }
    }

    /**
     * 根据 ID 查询数据集中的要素，起止索引不参与查询。
     *
     * @param datasourceName 数据源名称。
     * @param datasetName    数据集名称。
     * @param ids            要素 ID。
     * @param fields      要查询的字段。
     *                       当``fields`` 长度为空时，
     *                       返回与查询设置中一致的字段（ {@link DatasetInfo.writeFieldNames} ），
     *                       如果 {@link DatasetInfo.writeFieldNames} 也为空，则不返回任何字段；
     *                       当``fields`` 长度不为空时，返回指定的字段；不设置或者将 ``fields`` 设置为 null 则返回数据集中的所有字段。
     * @param fromIndex      查询数据的起始编号，未使用。
     * @param toIndex        查询数据的结束编号，未使用。
     * @return 查询得到的要素
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
        // Delegates to the four-argument form, so the configured maxFeatures cap applies.
        return getFeature(datasourceName, datasetName, ids, fields);
    }
}
