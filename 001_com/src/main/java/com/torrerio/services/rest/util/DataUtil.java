/*
 * Resolves datasource, dataset and feature references from REST request paths, and runs feature
 * queries against the data components held in the request's RestContext. A datasource or dataset
 * path segment can be looked up by name or by position. Datasource positions index into the
 * datasource list joined across all components, and dataset positions index into that datasource's
 * dataset names. getFeatureUriList builds one GetFeatureParameters per requested dataset from a
 * parsed parameter map and URL options. It sends each one to the component that owns the
 * datasource and merges the counts, features or feature URIs into one result. Each instance wraps
 * one ResourceBase; its RestContext feeds every component lookup and its request feeds the
 * path-attribute readers. Most lookup failures surface as HttpException with a not-found or
 * bad-request status.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.AggregationParameter;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.GetAggregationResultContent;
import com.torrerio.services.rest.commontypes.GetFeatureMode;
import com.torrerio.services.rest.commontypes.GetFeatureResultContent;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class DataUtil {
    /**
     * URL query option read by returnAllContent; only a value that Boolean.parseBoolean accepts as
     * true (case-insensitive "true") turns it on.
     */
    private static final String RETURN_ALL_PARAM = "returnAll";
    /**
     * The path segment right after /datasources/ or /datasets/ picks the lookup style: these
     * prefixes mean lookup by name or by position, and a bare segment means try the name first,
     * then a position.
     */
    private static final String NAME_PREFIX = "name/";
    private static final String INDEX_PREFIX = "index/";
    /**
     * Localized message bundle used for every HttpException and log message in this class; the
     * logger shares it.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");
    private static final LocLogger logger = LogUtil.getLocLogger(DataUtil.class, resourceManager);
    /** 表示 GetFeatures 的参数名字*/
    // 查询模式
    public static final String PARAM_GETFEATUREMODE = "getFeatureMode";
    // 数据集名称数组
    public static final String PARAM_DATASETNAMES = "datasetNames";
    // 要素 id 数组
    public static final String PARAM_IDS = "ids";
    // 范围
    public static final String PARAM_BOUNDS = "bounds";
    // 空间查询的对象
    public static final String PARAM_GEOMETRY = "geometry";
    // 缓冲区的范围
    public static final String PARAM_BUFFERDISTANCE = "bufferDistance";
    // 属性过滤条件语句
    public static final String PARAM_ATTRIBUTEFILTER = "attributeFilter";
    // 空间查询的模式
    public static final String PARAM_SPATIALQUERYMODE = "spatialQueryMode";
    // 通用的查询参数
    public static final String PARAM_QUERYPARAM = "queryParameter";
    // 要返回的最大要素数目
    public static final String PARAM_MAXFEATURES = "maxFeatures";
    // epsg for source prj
    public static final String PARAM_SOURCE_EPSGCODE = "sourceEpsgCode";
    // prj for source
    public static final String PARAM_SOURCE_PRJCOORDSYS = "sourcePrj";
    // prj for target
    public static final String PARAM_TARGET_PRJCOORDSYS = "targetPrj";
    // epsg code for target prj
    public static final String PARAM_TARGET_EPSGCODE = "targetEpsgCode";
    //关联统计
    public static final String PARAM_AGGREGATIONS = "aggregations";
    // 不查询几何对象
    public static final String PARAM_HASGEOMETRY = "hasGeometry";
    /**
     * Source of the request and the RestContext; set once by the constructor and never reassigned.
     */
    private ResourceBase resourceBase;

    /**
     * 创建 DataRestResource 辅助类（内部调用）
     *
     * @param innerResource 内部资源对象
     */
    public DataUtil(ResourceBase innerResource) {
        // The RestContext is required up front because getDataComponents reads the data components
        // from it, and every datasource lookup goes through that method.
        if (null == innerResource.getRestContext()) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataRestResource.UTILITY_CREATE_RESTCONTEXT_NULL.name()));
        }
        resourceBase = innerResource;
    }

    /**
     * 获取数据源名称
     *
     * @param request 请求
     * @return 数据源名称
     */
    public String getDatasourceName(Request request) {
        // Any failure below, including NumberFormatException from a non-numeric position and
        // IndexOutOfBounds, is turned into a 404 by the catch at the end.
        try {
            String dtName = (String) request.getAttributes().get("datasourceName");
            String uriString = request.getResourceRef().toString();
            // Takes the URI text after "/datasources/" and cuts it at the first occurrence of the
            // raw name attribute, leaving the prefix between them: for
            // ".../datasources/name/World.json" with attribute "World.json" this leaves "name/",
            // and for ".../datasources/World" it leaves "".
            String dtIndex = uriString.substring(uriString.indexOf("/datasources/") + "/datasources/".length());
            dtIndex = dtIndex.substring(0, dtIndex.indexOf(dtName));
            dtName = Reference.decode(dtName);
            // A trailing extension is stripped only when it maps to a supported media type:
            // "World.json" becomes "application/json" and, if supported, "World"; "html" maps to
            // "text/html". An unsupported or unparsable extension keeps the dot and the text after
            // it in the name.
            if (dtName.contains(".")) {
                int index = dtName.lastIndexOf('.');
                String ex = dtName.substring(index + 1);
                List<MediaType> mediaTypes = getSupportedMediaType();
                boolean hasResult;
                boolean isSupportedExtension = false;
                MediaType mediaType2 = null;
                if ("html".equalsIgnoreCase(ex)) {
                    ex = "text/html";
                } else {
                    ex = "application/" + ex;
                }
                // The MediaType constructor can reject the built string with
                // IllegalArgumentException; that case counts as "not a supported extension" rather
                // than an error.
                try {
                    mediaType2 = new MediaType(ex);
                    hasResult = true;
                } catch (IllegalArgumentException e) {
                    hasResult = false;
                }
                if (hasResult && mediaTypes.contains(mediaType2)) {
                    isSupportedExtension = true;
                }
                if (isSupportedExtension) {
                    dtName = dtName.substring(0, index);
                }
            }

            // The positional lookups below index into this joined list, so the component order and
            // each component's datasource order decide which name a number resolves to.
            List<DatasourceInfo> dsInfos = getAllDatasourceInfos();
            if (dtIndex.equals(NAME_PREFIX) || dtIndex.equals(INDEX_PREFIX)) {
                if (dtIndex.equals(NAME_PREFIX)) {
                    return dtName;
                } else {
                    // Under "index/", the name must be an integer; "index/1" returns the second
                    // datasource's name, and an out-of-range position returns "" instead of
                    // failing.
                    int index = Integer.valueOf(dtName);
                    if (index < 0 || index >= dsInfos.size()) {
                        return "";
                    }
                    dtName = dsInfos.get(index).name;
                }
            } else {
                // A bare segment is treated as a name first; only when no datasource has that name
                // and the text is all digits is it read as a position. For example, "2" with no
                // datasource named "2" becomes the third datasource's name if it exists, and
                // otherwise stays "2".
                boolean datasourceNameFind = false;
                for (DatasourceInfo datasourceInfo : dsInfos) {
                    if (dtName.equals(datasourceInfo.name)) {
                        datasourceNameFind = true;
                        break;
                    }
                }
                // "\\d*" also matches an empty string, and Integer.valueOf("") then throws, which
                // the catch reports as 404.
                if (!datasourceNameFind && dtName.matches("\\d*")) {
                    int index = Integer.valueOf(dtName);
                    if (index >= 0 && index < dsInfos.size()) {
                        dtName = dsInfos.get(index).name;
                    }
                }
            }
            return dtName;
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.ERRORMESSAGE_IS.name(), e.getMessage()), e);
        }
    }

    /**
     * 获取要素ID
     *
     * @return 要素ID
     */
    public int getFeatureIdFromRequest() {
        // Uses getURLParameter, so "12.json" yields 12. A non-numeric id makes Integer.valueOf
        // throw NumberFormatException, which propagates to the caller.
        String strID = getURLParameter("featureId");
        return Integer.valueOf(strID);
    }

    /**
     * 获取要素ID
     *
     * @return 要素ID
     */
    public String getFeatureIdFromRequestForStringIDFeature() {
        String featureId = getURLParameter("featureId");

        return featureId;
    }

    /**
     * 获取请求的字符串参数
     *
     * @param paramName 参数名
     * @return 字符串参数
     */
    public String getURLParameter(String paramName) {
        // The attribute is trimmed, URL-decoded, and cut at its last dot. "12.json" gives "12",
        // and "a.b.c" gives "a.b", so a value that itself contains a dot loses its last part.
        String strID = (String) resourceBase.getRequest().getAttributes().get(paramName);
        strID = Reference.decode(strID.trim());
        if (strID.indexOf('.') != -1) {
            strID = strID.substring(0, strID.lastIndexOf('.'));
        }

        return strID;
    }

    /**
     * 获取支持的 MediaType
     *
     * @return 支持的 MediaType 数组
     */
    public List<MediaType> getSupportedMediaType() {
        return resourceBase.getSupportedMediaTypes();
    }

    /**
     * getAllDatasourceInfos
     *
     * @return List<DatasourceInfo>
     * @throws DataException
     * @Title: getAllDatasourceInfos
     * @Description: 获取指定所有的数据源信息
     */
    public List<DatasourceInfo> getAllDatasourceInfos() throws DataException {
        // The list from getDataComponents is never null, but an empty one means no data service is
        // configured, which is reported as 404 rather than as an empty result.
        List<Data> dataComponents = getDataComponents();
        if (null == dataComponents || dataComponents.size() == 0) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.DATACOMPONENT_ERROR.name()));
        }
        List<DatasourceInfo> dsInfos = new ArrayList<DatasourceInfo>();

        List<DatasourceInfo> dsInfoList = null;
        // Datasource lists are appended in component order and null or empty lists are skipped.
        // With components holding [A, B] and [C], positions 0..2 map to A, B, C; the same name in
        // two components appears twice.
        for (Data dataComponent : dataComponents) {
            dsInfoList = dataComponent.getDatasourceInfos();
            if (dsInfoList != null && dsInfoList.size() != 0) {
                dsInfos.addAll(dsInfoList);
            }
        }
        return dsInfos;
    }

    /**
     * 获取数据集名称
     *
     * @param dataRestResource 数据 REST 资源对象
     * @param request          请求
     * @return 数据集名称
     */
    public String getDatasetName(Data dataRestResource, Request request) {
        // The datasource is resolved first because both the existence check and the positional
        // lookup below ask that datasource for its datasets.
        String dtId = getDatasourceName(request);
        String method = request.getMethod().toString();
        String dtName = (String) request.getAttributes().get("datasetName");
        String dsTName = request.getResourceRef().toString();
        // Same prefix extraction as in getDatasourceName, but after "/datasets/": for
        // ".../datasets/index/0" with attribute "0" the prefix is "index/".
        String dsTIndex = dsTName.substring(dsTName.indexOf("/datasets/") + "/datasets/".length());
        dsTIndex = dsTIndex.substring(0, dsTIndex.indexOf(dtName));

        // The name is decoded twice, so a doubly encoded "%2520" ends as a space. Unlike the
        // datasource name, any extension is stripped unconditionally: "roads.json" gives "roads",
        // and "a.b" gives "a".
        dtName = Reference.decode(Reference.decode(dtName).trim());
        if (dtName.indexOf('.') != -1) {
            dtName = dtName.substring(0, dtName.lastIndexOf('.'));
        }
        List<String> dsNames = null;
        try {
            if (NAME_PREFIX.equals(dsTIndex) || INDEX_PREFIX.equals(dsTIndex)) {
                if (dsTIndex.equals(NAME_PREFIX)) {
                    return dtName;
                } else {
                    // For a PUT, an out-of-range position is reported as a failed dataset
                    // creation. For other methods, dsNames.get throws IndexOutOfBounds, which the
                    // generic catch turns into 404.
                    dsNames = dataRestResource.getDatasetNames(dtId);
                    int index = Integer.valueOf(dtName);
                    if ("PUT".equals(method) && (index < 0 || index >= dsNames.size())) {
                        throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL.name()));
                    }
                    return dsNames.get(index);
                }
            }

            // An existing dataset with exactly this name wins over a numeric reading, so a dataset
            // literally named "3" is returned as-is even if position 3 also exists.
            if (dataRestResource.getDatasetInfo(dtId, dtName) != null) {
                return dtName;
            }
            if (null == dsNames) {
                dsNames = dataRestResource.getDatasetNames(dtId);
            }
            // A numeric name that matches no dataset is read as a position. Out of range, a PUT
            // fails with 404, while other methods get the number back unchanged as the name.
            if (dtName.matches("\\d*")) {
                int index = Integer.valueOf(dtName);
                if (index >= 0 && index < dsNames.size()) {
                    dtName = dsNames.get(index);
                } else if ("PUT".equals(method)) {
                    throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL.name()));
                }
            }
            return dtName;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.ERRORMESSAGE_IS.name(), e.getLocalizedMessage()), e);
        }
    }


    /**
     * getDataComponents
     *
     * @return List<Data> components
     * @Title: getDataComponents
     * @Description: 获取数据服务组件，包括组合模式和非组合模式
     */
    public List<Data> getDataComponents() {
        // A new list is built on each call. A single "restDataComponent" entry takes precedence;
        // otherwise every Data instance in the "components" list is used and other entries are
        // ignored. The result may be empty but is never null.
        List<Data> components = new ArrayList<Data>();
        RestContext restContext = resourceBase.getRestContext();
        Data data = (Data) restContext.get("restDataComponent");
        if (data == null) {
            List objList = (List) restContext.get("components");
            if (objList != null) {
                for (Object obj : objList) {
                    if (obj instanceof Data) {
                        components.add((Data) obj);
                    }
                }
            }
        } else {
            components.add(data);
        }
        return components;
    }

    /**
     * getDataComponent
     *
     * @param dataSourceName
     * @return Data
     * @throws DataException
     * @Title: getDataComponent
     * @Description: 根据数据源名称获取数据组建
     */
    public Data getDataComponent(String dataSourceName) throws DataException {
        // 获取数据源名称
        if (null == dataSourceName || "".equals(dataSourceName)) {
            // A null or empty datasource name is rejected before any lookup, with a 404.
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.UTILITY_GETDATACOMPONENT_DATASOURCENAME_NULL.name()));
        }
        List<Data> components = getDataComponents();
        // No configured components yields null, not an exception; callers such as
        // getFeatureUriList then dereference the result, so the configuration must supply at least
        // one.
        if (components.size() == 0) {
            return null;
        }
        // 获取数据的组件
        for (Data data : components) {
            List<DatasourceInfo> dsInfos = data.getDatasourceInfos();
            if (dsInfos == null) {
                continue;
            }
            for (DatasourceInfo ds : dsInfos) {
                if (ds.name.equals(dataSourceName)) {
                    return data;
                }
            }
        }
        throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.UTILITY_GETDATACOMPONENT_DATARESOURCE_NOTEXIST.name(), dataSourceName));
    }

    /**
     * getOneDataComponent
     *
     * @return Data
     * @throws DataException
     * @Title: getOneDataComponent
     * @Description: 获取一个数据相关的组件，一般单组件转发
     */
    public Data getOneDataComponent() throws DataException {
        // Returns the single "restDataComponent" when present, otherwise the first Data found in
        // "components", or null when there are none.
        List<Data> components = getDataComponents();
        if (components.size() == 0) {
            return null;
        }
        return components.get(0);
    }

    /**
     * Description:判断数据集类型是否为矢量数据集
     *
     * @param type 数据集类型
     * @return 为矢量类型返回【true】，否则返回【False】
     */
    public boolean isVector(DatasetType type) {
        // TABULAR and CAD are included alongside point, line, region and text types, so tables
        // without geometry also count as vector here.
        boolean result = false;
        if (ArrayUtils.contains(new DatasetType[]{DatasetType.POINT, DatasetType.LINE, DatasetType.REGION,
                DatasetType.TEXT, DatasetType.NETWORK, DatasetType.LINEM, DatasetType.CAD, DatasetType.TABULAR,
                DatasetType.POINTEPS, DatasetType.LINEEPS, DatasetType.REGIONEPS, DatasetType.TEXTEPS}, type)) {
            result = true;
        }
        return result;
    }

    /**
     * 判断是否需要返回所有的结果内容
     *
     * @param resourceBase 资源对象基类
     * @return true - 需要返回所有内容；false - 否则
     */
    public boolean returnAllContent(ResourceBase resourceBase) {
        // Reads the URL parameters of the ResourceBase passed in, not of this instance's own
        // resourceBase; a missing parameter or a value such as "yes" gives false.
        boolean bReturnAllResult = false;
        Map<String, String> paramMap = resourceBase.getURLParameter();
        if (paramMap != null && paramMap.containsKey(RETURN_ALL_PARAM)) {
            bReturnAllResult = Boolean.parseBoolean(paramMap.get(RETURN_ALL_PARAM));
        }
        return bReturnAllResult;
    }


    /**
     * 获取地物的信息
     *
     * @param result           REST 端查询结果参数对象
     * @param returnAllContent 是否返回全部内容
     * @param split            url 参数
     * @param baseUri          资源地址
     * @return 返回的结果可以是 featureUriList
     */
    public Object getFeatureUriList(Map<String, Object> result, boolean returnAllContent, Map<String, String> split,
                                    String baseUri) {
        // The result starts as empty features and URI lists with zero counts, so a request whose
        // datasets return nothing still yields a well-formed empty result.
        Object rtnObject = new GetFeatureResultContent();
        ((GetFeatureResultContent) rtnObject).features = new ArrayList<Feature>();
        ((GetFeatureResultContent) rtnObject).featureCount = 0;
        ((GetFeatureResultContent) rtnObject).featureUriList = new ArrayList<String>();
        try {
            // The target projection comes from the target EPSG code or the target PrjCoordSys
            // object, and the source projection from their source counterparts, as chosen by
            // PrjCoorUtil; either may end up null.
            PrjCoordSys prj, sourcePrj, targetPrj;
            prj = PrjCoorUtil.getTargetPrjCoordSys(result);
            if (null != prj) {
                targetPrj = prj;
            } else {
                targetPrj = null;
            }
            prj = PrjCoorUtil.getSourcePrjCoordSys(result);
            if (null != prj) {
                sourcePrj = prj;
            } else {
                sourcePrj = null;
            }
            boolean isReturnFeaturesOnly = isReturnFeaturesOnly(split);
            boolean isReturnCountOnly = isReturnCountOnly(split);
            String[] dds = null;

            // Each entry pairs a datasource and a dataset name, as "ds:dt" or
            // "ds:datasetNameIs:dt", and is split by splitDatasourceDatasetPair.
            dds = (String[]) FastJSONUtils.listOrObjectArrayToArray(result.get(PARAM_DATASETNAMES), String.class);
            Object oMode = result.get(PARAM_GETFEATUREMODE);
            Object oSpatialQueryMode = null;
            GetFeatureMode queryMode = null;
            // The mode may arrive as an enum value or as its name string; a name that is not a
            // GetFeatureMode constant throws IllegalArgumentException, reported as 400. Any other
            // type throws IllegalStateException, which this method does not catch.
            if (oMode instanceof String) {
                queryMode = GetFeatureMode.valueOf((String) oMode);
                oSpatialQueryMode = result.get("spatialQueryMode");
            } else if (oMode instanceof GetFeatureMode) {
                queryMode = (GetFeatureMode) oMode;
                oSpatialQueryMode = result.get("spatialQueryMode");
            } else {
                throw new IllegalStateException();
            }
            // One QueryParameter is shared by all datasets: SQL mode overwrites its name for each
            // dataset before that dataset's query runs, and other modes read its orderBy and
            // fields.
            QueryParameter parameter = (QueryParameter) result.get(PARAM_QUERYPARAM);
            if (parameter == null) {
                parameter = new QueryParameter();
            }

            // Indexes are [from, to, max] from the URL options. An explicit "maxFeatures" in the
            // parameter map replaces the max derived from toIndex = -1.
            int[] indexs = getFromToIndexes(split);
            int maxFeatures = indexs[2];
            if (result.containsKey("maxFeatures")) {
                maxFeatures = (Integer) result.get("maxFeatures");
            }
            for (String dd : dds) {
                GetFeatureParameters para = null;
                String[] names = splitDatasourceDatasetPair(dd);
                String dsname = names[0];
                String dtname = names[1];
                // Each branch builds the parameter subtype for its mode. Only BOUNDS and
                // BOUNDS_ATTRIBUTEFILTER pass the source projection as a field, while the spatial
                // modes attach it to the geometry through useGeometryWithPrj.
                if (queryMode.equals(GetFeatureMode.ID)) {
                    String[] strIDs = (String[]) FastJSONUtils.listOrObjectArrayToArray(result.get("ids"), String.class);
                    GetFeatureParameters.IDParameters p = new GetFeatureParameters.IDParameters();
                    para = p;
                    p.datasetName = dtname;
                    setIds(p, strIDs);
                } else if (queryMode.equals(GetFeatureMode.SQL)) {
                    GetFeatureParameters.SQLParameters p = new GetFeatureParameters.SQLParameters();
                    para = p;
                    parameter.name = dtname;
                    p.queryParam = parameter;
                } else if (queryMode.equals(GetFeatureMode.BOUNDS)) {
                    Rectangle2D bounds = (Rectangle2D) result.get("bounds");
                    GetFeatureParameters.BoundsParameters p = new GetFeatureParameters.BoundsParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.bounds = bounds;
                    p.sourcePrj = sourcePrj;
                } else if (queryMode.equals(GetFeatureMode.BOUNDS_ATTRIBUTEFILTER)) {
                    GetFeatureParameters.BoundsParameters p = new GetFeatureParameters.BoundsParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.attributeFilter = (String) result.get("attributeFilter");
                    p.bounds = (Rectangle2D) result.get("bounds");
                    p.sourcePrj = sourcePrj;
                } else if (queryMode.equals(GetFeatureMode.BUFFER)) {
                    GetFeatureParameters.BufferParameters p = new GetFeatureParameters.BufferParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.geometry = (Geometry) result.get("geometry");
                    // The unboxing cast needs "bufferDistance" to be present as a Double; a
                    // missing value makes the unboxing fail with NullPointerException.
                    p.bufferDistance = (Double) result.get("bufferDistance");
                } else if (queryMode.equals(GetFeatureMode.BUFFER_ATTRIBUTEFILTER)) {
                    GetFeatureParameters.BufferParameters p = new GetFeatureParameters.BufferParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.geometry = (Geometry) result.get("geometry");
                    p.bufferDistance = (Double) result.get("bufferDistance");
                    p.attributeFilter = (String) result.get("attributeFilter");
                } else if (queryMode.equals(GetFeatureMode.SPATIAL)) {
                    GetFeatureParameters.SpatialParameters p = new GetFeatureParameters.SpatialParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.geometry = (Geometry) result.get("geometry");
                    p.geometry = useGeometryWithPrj(p.geometry, sourcePrj);
                    // The spatial mode follows the same string-or-enum rule as the feature mode; a
                    // missing spatial mode throws IllegalStateException.
                    if (oSpatialQueryMode instanceof String) {
                        p.spatialQueryMode = SpatialQueryMode.valueOf((String) oSpatialQueryMode);
                    } else if (oSpatialQueryMode instanceof SpatialQueryMode) {
                        p.spatialQueryMode = (SpatialQueryMode) oSpatialQueryMode;
                    } else {
                        throw new IllegalStateException();
                    }
                    p.orderBy = parameter.orderBy;
                } else if (queryMode.equals(GetFeatureMode.SPATIAL_ATTRIBUTEFILTER)) {
                    GetFeatureParameters.SpatialParameters p = new GetFeatureParameters.SpatialParameters();
                    para = p;
                    p.datasetName = dtname;
                    p.geometry = (Geometry) result.get("geometry");
                    p.geometry = useGeometryWithPrj(p.geometry, sourcePrj);
                    // As in SPATIAL, the mode may be an enum value or an enum name string.
                    p.spatialQueryMode = oSpatialQueryMode instanceof String ? SpatialQueryMode.valueOf((String) oSpatialQueryMode) : (SpatialQueryMode) oSpatialQueryMode;
                    p.attributeFilter = (String) result.get("attributeFilter");
                    p.orderBy = parameter.orderBy;
                } else {
                    throw new HttpException("the mode of getFeature " + queryMode + " does not be supported ");
                }
                // Geometry is returned unless the map explicitly holds hasGeometry; a present
                // false turns it off.
                para.hasGeometry = result.containsKey(PARAM_HASGEOMETRY) ? (Boolean) result.get(PARAM_HASGEOMETRY) : true;
                if (result.containsKey("aggregations")) {
                    para.aggregations = (AggregationParameter) result.get("aggregations");
                }

                // 处理 index
                para.fromIndex = indexs[0];
                para.toIndex = indexs[1];
                // 处理 max
                para.maxFeatures = maxFeatures;
                para.datasourceName = dsname;
                para.fields = parameter.fields;
                // 投影
                para.targetPrj = targetPrj;
                // Each dataset is sent to the component owning its datasource; a datasource
                // unknown to all components raises 404 from getDataComponent.
                Data data = getDataComponent(dsname);
                GetFeatureResult getFeatureResult = data.getFeature(para);
                if (getFeatureResult != null) {
                    // Totals are summed across datasets. featureCount counts the features actually
                    // returned, and totalCount adds each query's reported total.
                    addFeatures(getFeatureResult.features, dsname, dtname, baseUri, returnAllContent, (GetFeatureResultContent) rtnObject, split);
                    ((GetFeatureResultContent) rtnObject).totalCount += getFeatureResult.totalCount;
                    ((GetFeatureResultContent) rtnObject).featureCount += getFeatureResult.features != null ? getFeatureResult.features.size() : 0;
                    if (getFeatureResult.aggregations != null) {
                        // When a query returns aggregations, the accumulated result is wrapped
                        // into an aggregation result that carries them.
                        rtnObject = new GetAggregationResultContent((GetFeatureResultContent) rtnObject).aggregations(getFeatureResult.aggregations);

                    }
                }
            }
            // Count-only wins over features-only: a new object carrying just the two counts is
            // returned, without features or URIs.
            if (isReturnCountOnly) {
                GetFeatureResultContent countObj = new GetFeatureResultContent();
                countObj.totalCount = ((GetFeatureResultContent) rtnObject).totalCount;
                countObj.featureCount = ((GetFeatureResultContent) rtnObject).featureCount;
                return countObj;
            }
            if (isReturnFeaturesOnly) {
                // The features list is filled only when returnAllContent is true; otherwise this
                // returns an empty list, because the results went into featureUriList.
                return ((GetFeatureResultContent) rtnObject).features;
            }
        } catch (IllegalArgumentException e) {
            // Bad enum names and NumberFormatException (a subclass) become 400, while
            // DataException from a component becomes 500.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (DataException e1) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e1.getMessage(), e1);
        }
        return rtnObject;
    }

    /**
     * 获取日志信息
     *
     * @param req REST 端请求对象
     * @return 操作日志基本信息
     */
    public static OperationLogBasicInfo getOpLogInfo(Request req) {
        OperationLogBasicInfo opLogInfo = new OperationLogBasicInfo();
        // The user name comes from the request first, then from the current Shiro subject's
        // principal, and finally falls back to "GUEST".
        opLogInfo.userName = HttpUtil.getCurrentUserName(req);
        if (StringUtils.isBlank(opLogInfo.userName)) {
            try {
                if (SecurityUtils.getSubject() != null && SecurityUtils.getSubject().getPrincipal() != null) {
                    opLogInfo.userName = SecurityUtils.getSubject().getPrincipal().toString();
                }
            } catch (UnavailableSecurityManagerException e) {
                opLogInfo.userName = "GUEST";
            }
        }
        if (StringUtils.isBlank(opLogInfo.userName)) {
            opLogInfo.userName = "GUEST";
        }
        // Client address and full request URI are recorded as they are, after the user name is
        // settled.
        opLogInfo.clientAddress = req.getClientInfo().getAddress();
        opLogInfo.requestURL = req.getResourceRef().toString();
        return opLogInfo;
    }


    private void setIds(GetFeatureParameters.IDParameters para, String[] sIds) {
        // 如果全都是可转换成 int 类型的 id 则保存为 int[]
        if (isIntegerArray(sIds)) {
            int[] ids = new int[sIds.length];
            for (int i = 0, length = sIds.length; i < length; i++) {
                ids[i] = Integer.parseInt(sIds[i]);
            }
            para.ids = ids;
        } else {
            para.sIds = sIds;
        }
    }

    private boolean isIntegerArray(String[] sids) {
        for (int i = 0, length = sids.length; i < length; i++) {
            // The pattern allows an optional sign followed by zero or more digits, so "", "+" and
            // "-" also pass, and then fail in Integer.parseInt.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (!pattern.matcher(sids[i]).matches()) {
                return false;
            }
        }
        return true;
    }

    protected Geometry useGeometryWithPrj(Geometry geometry, PrjCoordSys sourcePrj) {
        // A geometry that already carries its own projection is returned untouched. Otherwise a
        // non-null source projection is written into the geometry object itself, which is the same
        // instance held in the caller's parameter map.
        if (geometry instanceof GeometryWithPrjCoordSys) {
            return geometry;
        }
        if (sourcePrj != null) {
            geometry.prjCoordSys = sourcePrj;
        }
        return geometry;
    }


    /**
     * 获取要素索引相关信息
     *
     * @return 要素索引相关信息
     * @throws DataException
     */
    public FeatureIndexRelatedInfo getFeatureIndexRelatedInfo() throws DataException {
        FeatureIndexRelatedInfo result = new FeatureIndexRelatedInfo();
        // The feature index has the form "datasourcePos-datasetPos-featurePos", with an optional
        // extension that is cut at the last dot: "0-2-5.json" becomes "0-2-5".
        String featureIndex = (String) resourceBase.getRequest().getAttributes().get("featureIndex");
        if (featureIndex.indexOf('.') != -1) {
            featureIndex = featureIndex.substring(0, featureIndex.lastIndexOf('.'));
        }
        // The order matters: the datasource name selects the owning component, and that component
        // supplies the dataset names and the feature.
        result.datasourceName = getDatasourceNameFromIndex(featureIndex);
        Data data = getDataComponent(result.datasourceName);
        result.dataComponent = data;
        result.datasetName = getDatasetNameFromIndex(data, featureIndex, result.datasourceName);
        result.feature = getFeatureFromIndex(data, featureIndex, result.datasourceName, result.datasetName);

        return result;
    }

    /**
     * 通过要素索引名称获取数据源名称
     *
     * @param featureIndex 索引名称
     * @return 数据源名称
     */
    private String getDatasourceNameFromIndex(String featureIndex) {
        String dsName;
        // Uses the first dash-separated number as a position in the joined datasource list; a
        // non-numeric part makes parseInt throw before the try and so propagates unwrapped.
        String[] dsDatasetNames = featureIndex.split("-");
        // 数据源
        int dsIndex = Integer.parseInt(dsDatasetNames[0]);
        try {
            List<DatasourceInfo> dsInfos = getAllDatasourceInfos();
            // Positions at or past the end are rejected explicitly. A negative position reaches
            // get and throws there, and the catch turns that into 400.
            if (dsInfos.size() <= 0 || dsInfos.size() <= dsIndex) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(DataRestResource.FEATURERESOURCE_GETDATASOURCENAME_INDEXOFDATASET_ILLEGAL));
            }
            dsName = dsInfos.get(dsIndex).name;
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return dsName;
    }

    /**
     * 通过要素索引名称获取数据集名称
     *
     * @param data        数据
     * @param featureIndex 索引名称
     * @param dsName       数据源名称
     * @return 数据集名称
     */
    private String getDatasetNameFromIndex(Data data, String featureIndex, String dsName) {
        String dtName;
        // The second dash-separated number indexes into the dataset names that the owning
        // component reports for this datasource; "0-2-5" picks the third dataset.
        String[] dsDatasetNames = featureIndex.split("-");
        // 要素集
        int dtIndex = Integer.parseInt(dsDatasetNames[1]);
        try {
            List<String> dtNames = data.getDatasetNames(dsName);
            if (dtNames.size() <= 0 || dtNames.size() <= dtIndex) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.FEATURERESOURCE_GETDATASOURCENAME_INDEXOFDATASET_ILLEGAL));
            }
            dtName = dtNames.get(dtIndex);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return dtName;
    }

    /**
     * 通过要素索引名称获取地物
     *
     * @param data        数据
     * @param featureIndex 索引名称
     * @param dsName       数据源名称
     * @param dtName       数据集名称
     * @return 地物
     */
    private Feature getFeatureFromIndex(Data data, String featureIndex, String dsName, String dtName) {
        Feature feature = null;
        try {
            // 要素
            String[] dsDatasetNames = featureIndex.split("-");
            // A missing third part throws ArrayIndexOutOfBounds, and the catch reports it as 400.
            int fIndex = Integer.parseInt(dsDatasetNames[2]);
            QueryParameter parameter = new QueryParameter();
            parameter.name = dtName;
            // "1>0" matches every row, so the query just walks the dataset in its natural order.
            parameter.attributeFilter = "1>0";
            // Exactly fIndex + 1 features are requested so the wanted one is the last. For
            // "0-2-5", six are requested and features.get(5) is returned; fewer than six returned
            // gives null rather than an error.
            List<Feature> features = data.getFeature(dsName, parameter, fIndex + 1);
            if (fIndex < features.size() && features.size() > 0) {
                feature = features.get(fIndex);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return feature;
    }

    /**
     * 获取开始的索引和终点的索引
     *
     * @param split url 参数
     * @return 开始索引、终点索引和最大要素数目 [from, to, max]
     */
    private int[] getFromToIndexes(Map<String, String> split) {
        // Returns [from, to, max], all 0 by default; a null or empty option map keeps these
        // defaults.
        int[] totalCount = new int[3];
        // default value
        int fromIndex = 0;
        int toIndex = 0;
        int maxFeatureCount = 0;

        if (split != null && split.size() > 0) {
            try {
                // Negative values are clamped to 0. A toIndex of exactly -1 also sets max to -1
                // and leaves toIndex at 0.
                int tmpFromIndex = split.get("fromIndex") != null ? Integer.parseInt(split.get("fromIndex")) : 0;
                fromIndex = tmpFromIndex >= 0 ? tmpFromIndex : 0;

                int tmpToIndex = split.get("toIndex") != null ? Integer.parseInt(split.get("toIndex")) : 0;
                toIndex = tmpToIndex >= 0 ? tmpToIndex : 0;
                if (tmpToIndex == -1) {
                    maxFeatureCount = -1;
                }

                // A reversed range is swapped. For fromIndex=5 and toIndex=2 this gives from 2 and
                // to 5, and then to 6 below.
                if (fromIndex > toIndex) {
                    int temp = fromIndex;
                    fromIndex = toIndex;
                    toIndex = temp;
                }

                // toIndex is made exclusive only when both keys are given and toIndex was not
                // negative. A lone fromIndex=3 gives to=0, is swapped to [0, 3], and is not
                // incremented.
                if (split.containsKey("fromIndex") && split.containsKey("toIndex") && tmpToIndex >= 0) {
                    toIndex = toIndex + 1;
                }
            } catch (Exception e) {
                // A parse failure only logs a warning, and any value parsed before it is kept:
                // "fromIndex=4&toIndex=x" yields from 4, to 0, max 0.
                logger.warn(resourceManager.getMessage(DataRestResource.UTILITY_SETRESULTCONTENT_PARSEPARAM_ERROR.name()));
            }
        }

        totalCount[0] = fromIndex;
        totalCount[1] = toIndex;
        totalCount[2] = maxFeatureCount;
        return totalCount;
    }

    /**
     * 添加地物
     *
     * @param features         地物列表
     * @param dsname           数据源名称
     * @param dtname           数据集名称
     * @param baseUri          默认的资源地址
     * @param returnAllContent 是否返回全部内容
     * @param result           结果对象
     * @param split            url 参数
     */
    private void addFeatures(List<Feature> features, String dsname, String dtname, String baseUri,
                             boolean returnAllContent, GetFeatureResultContent result, Map<String, String> split) {
        // A null feature list adds nothing, while the counts are still summed by the caller.
        if (features == null) {
            return;
        }
        List<String> uris = new ArrayList<String>();
        // Full mode copies the features themselves. Otherwise each feature becomes a by-name
        // resource path such as baseUri +
        // "/data/datasources/name/World/datasets/name/Countries/features/12".
        if (returnAllContent) {
            result.features.addAll(features);
        } else {
            for (int i = 0; i < features.size(); i++) {
                String featureUri = null;
                // A non-empty string id is preferred over the numeric id, so features with string
                // ids get path segments that getFeatureIdFromRequest cannot parse as integers.
                if (!StringUtils.isEmpty(features.get(i).stringID)) {
                    featureUri = baseUri
                            + "/data/datasources/name/" + dsname + "/datasets/name/" + dtname
                            + "/features/" + features.get(i).stringID;
                } else {
                    featureUri = baseUri
                            + "/data/datasources/name/" + dsname + "/datasets/name/" + dtname
                            + "/features/" + features.get(i).getID();
                }
                uris.add(featureUri);
            }
            result.featureUriList.addAll(uris);
        }
    }

    /**
     * 判断是否只返回 features
     *
     * @param split 参数
     * @return 是否只返回 features
     */
    private boolean isReturnFeaturesOnly(Map<String, String> split) {
        // An absent option gives parseBoolean(null), which is false; only "true" in any letter
        // case turns it on.
        String isReturnFeatures = split.get("returnFeaturesOnly");
        return Boolean.parseBoolean(isReturnFeatures);
    }

    /***
     *   判断是否只返回 总数
     * @param split 参数
     * @return 是否只返回总数
     */
    private boolean isReturnCountOnly(Map<String, String> split) {
        String isReturnFeatures = split.get("returnCountOnly");
        return Boolean.parseBoolean(isReturnFeatures);
    }

    protected String[] splitDatasourceDatasetPair(String name) {
        // The explicit ":datasetNameIs:" separator is tried first so dataset names containing ":"
        // survive. "World:datasetNameIs:a:b" gives ["World", "a:b"], and "World:Countries" falls
        // back to splitting at the first ":".
        String[] names = StringUtils.splitByWholeSeparator(name, ":datasetNameIs:", 2);
        if (names == null || names.length != 2) {
            names = StringUtils.split(name, ":", 2);
        }
        return names;
    }

    /**
     * Picks source and target projections from the same parameter map that getFeatureUriList
     * receives.
     */
    public static class PrjCoorUtil {
        /**
         * 获取源投影坐标系
         *
         * @param result 结果参数
         * @return 源投影坐标系
         */
        public static PrjCoordSys getSourcePrjCoordSys(Map<String, Object> result) {
            PrjCoordSys prjCoordSys = null;
            // A positive Integer EPSG code wins and is converted through
            // PrjCoordSysConversionTool. A code of zero or below, or one stored as another numeric
            // type, falls through to the PrjCoordSys object, and null is returned when neither
            // applies.
            Object oSourceEpsgCode = result.get(DataUtil.PARAM_SOURCE_EPSGCODE);
            if (oSourceEpsgCode instanceof Integer) {
                int targetEpsgCode = (Integer) oSourceEpsgCode;
                if (targetEpsgCode > 0) {
                    prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(targetEpsgCode);
                    return prjCoordSys;
                }
            }
            Object oSourcePrjCoordSys = result.get(DataUtil.PARAM_SOURCE_PRJCOORDSYS);
            if (oSourcePrjCoordSys instanceof PrjCoordSys) {
                prjCoordSys = (PrjCoordSys) oSourcePrjCoordSys;
                return prjCoordSys;
            }
            return null;
        }

        /**
         * 获取目标投影坐标系
         *
         * @param result 结果参数
         * @return 目标投影坐标系
         */
        public static PrjCoordSys getTargetPrjCoordSys(Map<String, Object> result) {
            PrjCoordSys prjCoordSys = null;
            // Same rule as for the source: a positive Integer target EPSG code comes before a
            // target PrjCoordSys object, and null is returned when neither is usable.
            Object oTargetEpsgCode = result.get(DataUtil.PARAM_TARGET_EPSGCODE);
            if (oTargetEpsgCode instanceof Integer) {
                int targetEpsgCode = (Integer) oTargetEpsgCode;
                if (targetEpsgCode > 0) {
                    prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(targetEpsgCode);
                    return prjCoordSys;
                }
            }
            Object oTargetPrjCoordSys = result.get(DataUtil.PARAM_TARGET_PRJCOORDSYS);
            if (oTargetPrjCoordSys instanceof PrjCoordSys) {
                prjCoordSys = (PrjCoordSys) oTargetPrjCoordSys;
                return prjCoordSys;
            }
            return null;
        }

    }

    /**
     * FeatureIndexRelatedInfo
     */
    public static class FeatureIndexRelatedInfo {
        /**
         * Filled by getFeatureIndexRelatedInfo in field order: datasource name, owning component,
         * dataset name, then the feature, which is null when the position lies beyond the
         * dataset's features.
         */
        public String datasourceName;
        public String datasetName;
        public Data dataComponent;
        public Feature feature;
    }
}
