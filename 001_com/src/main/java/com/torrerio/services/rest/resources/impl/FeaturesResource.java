/*
 * Serves the features of one dataset in one datasource as a REST collection. GET returns a page of
 * feature URIs. KML, GeoRSS and GeoJSON clients instead get that page wrapped, or the feature
 * objects themselves. POST adds features, PUT updates them, and DELETE removes them by ID list, by
 * attribute filter or by clearing the whole dataset. The constructor resolves the datasource, data
 * component and dataset from the request and records the tunneled "_method" value, the preferred
 * media type and the batch flag; every handler later reads these fields. Request bodies are
 * decoded by getRequestEntityObject according to the real HTTP method combined with that tunneled
 * method. Component exceptions are turned into HttpException, with a status chosen per exception
 * type.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.base.Preconditions;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DeleteMode;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.StringIDEditResult;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.protocols.georss.GeoRSSObject;
import com.torrerio.services.protocols.georss.GeoRSSSerializerRegistry;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.FeaturesContent;
import com.torrerio.services.rest.commontypes.GetFeatureResultContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.FeaturesContentSerializer;
import com.torrerio.services.rest.encoders.FeaturesGeoRSSSimpleSerializer;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class FeaturesResource extends FeatureResourceBase {
    /**
     * URL parameter naming the delete mode; getDeleteMode falls back to IDS when it is absent or
     * empty.
     */
    private static final String deleteModeKey = "deleteMode";

    private DataUtil dataUtil;
    private Data data;
    private String datasourceName; // 数据源名
    private String datasetName; // 数据集名
    /**
     * The method the client means, set by resolveMethod. It is POST unless the query carries
     * "_method=PUT" or "_method=DELETE", and it only matters when the real HTTP method is POST.
     */
    private Method method;
    /**
     * Parsed from "isUseBatch". When true, createChild passes the list to the batch add and
     * returns neither feature URIs nor a result id.
     */
    private boolean useBatch = false;

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.DataRestResourceResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            resourceManager);
    private static LocLogger logger = locLoggerFactory
            .getLocLogger(FeaturesResource.class);
    /**
     * Set from the preferred variant's media type name. getResourceContent checks KML first, then
     * GeoRSS or GeoJSON, and otherwise returns the plain FeaturesContent.
     */
    private boolean kmlRequested = false;
    private boolean georssRequested = false;
    private boolean geojsonRequested = false;
    private String requestUrl = null;
    /**
     * Page bounds computed in getResourceContent and reused in the same call to slice GeoRSS and
     * GeoJSON feature lists. The -1 only holds until the first GET computes them.
     */
    int fromIndex = -1;
    int toIndex = -1;
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "resource.DataRestResourceResource");
    private static final LocLogger operationLogger = LogUtil
            .getOperationLocLogger(DatasetResource.class, operationResourceManager);
    /**
     * Request details appended to each operation log line written by the edit handlers.
     */
    private OperationLogBasicInfo opLogInfo;

    static {
        // Runs once at class load, so the KML and GeoRSS encoders can serialize the
        // FeaturesContent that getResourceContent places inside KMLObject and GeoRSSObject.
        XMLSerializerRegistry.getInstance().registry(FeaturesContent.class,
                new FeaturesContentSerializer());
        GeoRSSSerializerRegistry.getInstance().registry(FeaturesContent.class,
                new FeaturesGeoRSSSimpleSerializer());
    }

    /**
     * 构造函数。
     *
     * @param ctx 上下文。
     * @param req 请求。
     * @param resp 应答。
     * @throws DataException 数据异常。
     */
    public FeaturesResource(Context ctx, Request req, Response resp)
            throws DataException {
        // Order matters here: the data component is looked up by datasource name, the dataset name
        // is resolved against that component, and only then does setDataConfig receive all three.
        super(ctx, req, resp);

        List<String> supportedOperationList = new ArrayList<String>();
        supportedOperationList.add(Method.GET.getName());
        supportedOperationList.add(Method.POST.getName());
        supportedOperationList.add(Method.PUT.getName());
        supportedOperationList.add(Method.DELETE.getName());
        supportedOperationList.add(Method.HEAD.getName());
        addSupportedOperations(supportedOperationList);

        dataUtil = new DataUtil(this);
        datasourceName = dataUtil.getDatasourceName(req);
        data = dataUtil.getDataComponent(datasourceName);
        datasetName = dataUtil.getDatasetName(data, req);
        // Must run before any body is decoded, because getRequestEntityObject branches on the
        // resolved method.
        resolveMethod();
        setDataConfig(datasetName, datasourceName, data);
        requestUrl = req.getResourceRef().toUrl().toString();
        // The comparisons are exact on the media type name, and each variant has a single name, so
        // at most one of the three flags ends up true.
        MediaType mt = getPreferredVariant().getMediaType();
        if ("application/kml".equals(mt.getName())) {
            kmlRequested = true;
        }
        if ("application/georss".equals(mt.getName())) {
            georssRequested = true;
        }
        if ("application/geojson".equals(mt.getName())) {
            geojsonRequested = true;
        }
        String isUseBatch = getURLParameter().get("isUseBatch");
        // Boolean.valueOf yields true only for "true", ignoring case; a missing or any other value
        // leaves batch mode off.
        useBatch = Boolean.valueOf(isUseBatch);
        opLogInfo = DataUtil.getOpLogInfo(req);
    }

    @Override
    public final Object getRequestEntityObject() {
        Object entity = null;
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant()
                .getMediaType());
        String strEntity = getRequest().getEntityAsText();

        long start = System.currentTimeMillis();
        try {
            // On a real HTTP POST the tunneled method decides the body type: POST and PUT carry a
            // feature array, while DELETE carries IDs or a query parameter, chosen by deleteMode.
            // Any real method other than POST or PUT reads no body and returns null. doDelete
            // relies on that null to fall back to query parameters.
            if (getRequest().getMethod().equals(Method.POST)) {
                if (method.equals(Method.PUT) || method.equals(Method.POST)) {
                    // A blank body throws IllegalArgumentException, which is reported below as 400
                    // "parameters can not be empty".
                    Preconditions.checkArgument(StringUtils
                            .isNotBlank(strEntity));
                    Feature[] features = decoder.toObject(strEntity,
                            Feature[].class);
                    // A null result from the decoder leaves the entity null rather than an empty
                    // list.
                    entity = features == null ? null : Arrays.asList(features);
                    long end = System.currentTimeMillis();
                    long used;
                    used = end - start;
                    logger.debug("deserialize features json costs " + used
                            + " ms");
                } else if (method.equals(Method.DELETE)) {
                    entity = decodeDeleteEntity(decoder, strEntity);
                }

            } else if (getRequest().getMethod().equals(Method.PUT)) {
                Preconditions.checkArgument(StringUtils.isNotBlank(strEntity));
                Feature[] features = decoder.toObject(strEntity,
                        Feature[].class);
                entity = features == null ? null : Arrays.asList(features);
                long end = System.currentTimeMillis();
                long used;
                used = end - start;
                logger.debug("deserialize features json costs " + used + " ms");
            }
        } catch (Exception e) {
            // An HttpException passes through unchanged. JSON syntax errors and blank bodies give
            // 400 with fixed English text. Anything else is logged at debug level and reported as
            // 400 with the localized decode-failure message.
            if (e instanceof HttpException) {
                throw (HttpException) e;
            } else if (e instanceof JSONException) {
                // 参数格式错误
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        "parameters format error", e);
            } else if (e instanceof IllegalArgumentException) {
                // 参数不能为空
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        "parameters can not be empty", e);
            } else {
                String txtError = Tool.getExceptionMsg("error", e);
                logger.debug(txtError);
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(DataRestResource.FEATURESRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL),
                        e);
            }
        }

        return entity;
    }

    /**
     * Accepts every entity. update still calls this, so any check added here also applies to PUT.
     */
    @Override
    public void checkRequestEntityObjectValid(Object entity) {
        // do nothing
    }

    @Override
    protected final boolean isResourceExistForRealtime() {
        return true;
    }

    @Override
    public final Object getRealtimeResourceStatus() {
        return null;
    }

    @Override
    public Object getResourceContent() {
        // kml, georss get featureCollection["1-0-1", "1-0-0"]
        // rest get feature info[{xxx}]
        // json get Array["1-0-0" "1-0-1"]
        // deal with {fromIndex} {toIndex}
        FeaturesContent content = null;
        try {
            // The typed values arrive as Integer or null. Unboxing a null into the int field
            // throws NullPointerException, and catching it is how a missing bound is detected.
            Map<String, Object> mapUrlParam = getTypedUrlParameters();
            Integer fromIndexO = null;
            Integer toIndexO = null;
            fromIndexO = (Integer) mapUrlParam.get("fromIndex");
            toIndexO = (Integer) mapUrlParam.get("toIndex");
            try {
                fromIndex = fromIndexO;
            } catch (NullPointerException e) {
                // 未传fromIndex
                logger.debug("fromIndex is null.");
                fromIndex = 0;
            }
            // A negative start is clamped to 0, so fromIndex=-4 lists from the first record.
            if (fromIndex < 0) {
                fromIndex = 0;
            }
            try {
                toIndex = toIndexO;
            } catch (NullPointerException e) {
                logger.debug("toIndex is null.");
                // A missing toIndex gives a page of 20 records; for example, fromIndex 0 yields
                // 0..19.
                toIndex = fromIndex + 19;
            }
            // toIndex=-1 asks for everything; Integer.MAX_VALUE is clamped to the last record
            // below. Any other negative value falls back to the 20-record page.
            if (toIndex < 0) {
                if (toIndex != -1) {
                    toIndex = fromIndex + 19;
                } else {
                    toIndex = Integer.MAX_VALUE;
                }
            }
            // Reversed bounds are swapped, so fromIndex=10 with toIndex=3 lists records 3..10.
            if (fromIndex > toIndex) {
                int temp;
                temp = fromIndex;
                fromIndex = toIndex;
                toIndex = temp;
            }

            // Captured after the swap but before the record-count clamp; it is the page start
            // reported in FeaturesContent.
            int fromIndexFeatureJSON = fromIndex; // 保存featureJSON的fromIndex
            QueryParameter queryParam = new QueryParameter();
            queryParam.name = datasetName;
            DatasetVectorInfo datasetInfo = (DatasetVectorInfo) data
                    .getDatasetInfo(datasourceName, datasetName);
            int recordCount = datasetInfo.recordCount;
            // Clamps to the last record. For example, fromIndex 5 with no toIndex gives 24, and
            // with recordCount 10 that becomes 9, listing 5..9. If fromIndex is past the last
            // record, the loop below adds no URIs.
            if (recordCount <= toIndex) {
                toIndex = recordCount - 1;
            }

            // Suppose the location of other attributes is together.Currently
            // return GeometryType only.
            GeometryType featureGeoType = isVectorType(datasetInfo.type);

            List<String> featureURIList = new ArrayList<String>();
            // json存的索引从fromIndex到toIndex，举例5-10 0为序号
            if (recordCount > 0) {
                // These are the positions of the datasource and the dataset in the component's
                // lists. Record 5 of the third dataset in the first datasource therefore becomes
                // root + "/data/feature/0-2-5".
                int x = getDatasourceIndex();
                int y = getDatasetIndex();
                String uriBaseString = getRequest().getRootRef().toString()
                        + geturiBaseStringSFX();
                for (int i = fromIndex; i <= toIndex; i++) {
                    featureURIList
                            .add(uriBaseString + x + "-" + y + "-" + i);
                }
            }

            content = new FeaturesContent(recordCount, fromIndexFeatureJSON,
                    featureGeoType, featureURIList);
        } catch (NotSupportedException e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    e.getMessage(), e);
        }

        // KML clients get the URI-list content wrapped with the request URL as its uri.
        if (kmlRequested) {
            KMLObject kml = new KMLObject();
            kml.value = content;
            kml.uri = requestUrl;
            return kml;
        }

        if (georssRequested || geojsonRequested) {
            QueryParameter param = new QueryParameter();
            param.name = datasetName;
            // The filter "1>0" matches every record, so the whole dataset is fetched and then cut
            // down to the page bounds computed above.
            param.attributeFilter = "1>0";
            try {
                List<Feature> feaList = null;
                feaList = data.getFeature(datasourceName, param);
                List<Feature> tempList = new ArrayList<Feature>();
                // Indexes the full list with the clamped bounds. GeoJSON clients get the bare
                // feature list, and GeoRSS clients get it together with the content and the
                // request URL.
                for (int i = fromIndex; i <= toIndex; i++) {
                    tempList.add(feaList.get(i));
                }
                if (geojsonRequested) {
                    return tempList;
                }
                GeoRSSObject geoRss = new GeoRSSObject();
                geoRss.value = content;
                geoRss.linkUrl = requestUrl;
                geoRss.features = tempList;
                return geoRss;
            } catch (DataException e) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                        e.getMessage(), e);
            }
        }
        return content;
    }

    /**
     * Path segment placed between the root reference and the "x-y-i" feature id. Being protected,
     * a subclass can change the URIs built in getResourceContent.
     */
    protected String geturiBaseStringSFX() {
        return "/data/feature/";
    }

    @Override
    public final Object getChildResourceStatus(String childUri) {
        return null;
    }

    @Override
    public final PostResult createChild(Object content) {
        PostResult result = new PostResult();
        EditResult edRes;
        try {
            // Unchecked cast. For POST the entity comes from getRequestEntityObject as a
            // List<Feature>.
            List<Feature> feaList = (List<Feature>) content;
            if (useBatch) {
                // The batch path skips the EditResult, the operation log and the URI list, so the
                // client receives an empty PostResult.
                data.batchAddFeatures(datasourceName, datasetName, feaList);
                return result;
            }
            edRes = data.addFeatures(datasourceName, datasetName, feaList);
            if (edRes != null) {
                operationLogger.info(operationResourceManager.getMessage(
                        DataRestResource.ADDFEATURES_MESSAGE, datasourceName,
                        datasetName, String.valueOf(edRes.succeed))
                        + opLogInfo);
            }
            // A failure reported by the component becomes 500.
            if (!edRes.succeed) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                        "the number of 'fieldNames' and 'fieldValues' are not equal or Geometry is null");
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    e.getMessage(), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_CREATECHILD_ADDFEATURES_FAIL)
                            .concat(";").concat(e.getMessage()), e);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    e.getMessage(), e);
        }

        int currentNum = 0;
        String baseUrl = getRemainingURL();
        GetFeatureResultContent all = new GetFeatureResultContent();
        all.featureUriList = new ArrayList<String>();
        // An id of -1 (or "-1" for string IDs) marks a feature that was not added; it is skipped
        // and not counted. For example, ids {7,-1,9} yield baseUrl/7 and baseUrl/9 with
        // featureCount 2.
        if (edRes instanceof StringIDEditResult) {
            StringIDEditResult stringIDEditResult = (StringIDEditResult) edRes;

            if (stringIDEditResult.stringIds != null) {
                for (int i = 0; i < stringIDEditResult.stringIds.length; i++) {
                    if (!stringIDEditResult.stringIds[i].equals("-1")) {
                        currentNum++;
                        all.featureUriList.add(baseUrl + "/"
                                + stringIDEditResult.stringIds[i]);
                    }
                }
            }
        } else {
            if (edRes.ids != null) {
                for (int i = 0; i < edRes.ids.length; i++) {
                    if (edRes.ids[i] != -1) {
                        currentNum++;
                        all.featureUriList.add(baseUrl + "/" + edRes.ids[i]);
                    }
                }
            }
        }
        all.featureCount = currentNum;
        // The URI list is stored as a temporary result under "getFeature" and is reachable at
        // /data/featureResults/{id}. childContent still carries the numeric ids even when string
        // IDs were returned.
        String id = getRestContext().getTempObjRepository()
                .saveParamResultEntity("getFeature", null, all, 10080.0);
        result.childUrl = getRequest().getRootRef() + "/data/featureResults/"
                + id;
        result.childContent = edRes.ids;
        result.childID = id;
        return result;
    }

    @Override
    public final void update(Object content) {
        // A no-op validation. The cast below is unchecked; for PUT the entity is the decoded
        // feature list.
        checkRequestEntityObjectValid(content);
        List<Feature> feaList = (List<Feature>) content;
        try {
            EditResult edRes = data.updateFeatures(datasourceName,
                    datasetName, feaList);
            // Logged before the success check, so failed updates are recorded too.
            operationLogger.info(operationResourceManager.getMessage(
                    DataRestResource.UPDATEFEATURES_MESSAGE, datasourceName,
                    datasetName, String.valueOf(edRes.succeed))
                    + opLogInfo);
            if (!edRes.succeed) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                        "the number of 'fieldNames' and 'fieldValues' are not equal");
            }
        } catch (IllegalArgumentException e) {
            // Same mapping as createChild, except that DataException becomes 500 with the
            // localized update-failure message. Other runtime exceptions propagate unchanged.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_UPDATE_UPDATEFEATURE_FAIL),
                    e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_UPDATE_UPDATEFEATURE_FAIL)
                            .concat(";").concat(e.getMessage()), e);
        }
    }

    @Override
    public final boolean isUpdate() {
        return true;
    }

    @Override
    public final void doDelete() {
        boolean deleteResult;
        // This local variable shadows the field, so the component is reached through this.data. A
        // body entity exists only when a real POST tunnels DELETE; otherwise targets come from the
        // "ids" or "queryParameter" query values.
        Object data = getRequestEntityObject();
        if(data == null){
            data = getDeleteTargets();
        }

        EditResult edRes;
        try {
            String entity = null;
            // With no targets at all, records are removed only when clearAll=true; otherwise the
            // request reports success without touching data.
            if (data == null) {
                boolean clearAll = isClearAll();
                edRes = new EditResult();
                if (clearAll) { // by default we do nothing
                    deleteResult = this.data.clearFeatures(datasourceName,
                            datasetName);
                    edRes.succeed = deleteResult;
                    operationLogger.info(operationResourceManager.getMessage(
                            DataRestResource.CLEARFEATURES_MESSAGE, datasourceName,
                            datasetName, String.valueOf(edRes.succeed))
                            + opLogInfo);
                } else {
                    edRes.succeed = true;
                }
            } else {
                if (data instanceof QueryParameter) {
                    QueryParameter qp = (QueryParameter) data;
                    entity = qp.attributeFilter;
                    // 纯数字的过滤条件视为格式错误
                    if (entity != null && entity.matches("^(-?\\d+)(\\.\\d+)?$")) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                "parameters format error");
                    }
                    // The client-sent name is overwritten, so deletion always targets this
                    // resource's dataset.
                    qp.name = datasetName;
                    edRes = new EditResult();
                    // An empty filter follows the same rule as having no targets: only
                    // clearAll=true deletes across the dataset.
                    if (StringUtils.isEmpty(entity)) {
                        if (isClearAll()) {
                            // 空代表对整个数据集执行删除。
                            edRes = this.data.deleteFeatures(datasourceName,
                                    qp);
                            operationLogger.info("" + edRes.succeed
                                    + opLogInfo);
                        } else {
                            edRes.succeed = true;
                        }
                    } else {
                        edRes = this.data.deleteFeatures(datasourceName, qp);
                        operationLogger.info("" + edRes.succeed
                                + opLogInfo);
                        // 有参数情况下不需要clearAll，根据特征SQL删除即可。
                    }
                } else {
                    // Any other target is the String[] produced by ID decoding, from the body or
                    // from "ids".
                    String[] featureIDs = (String[]) data;
                    edRes = this.data.deleteFeatures(datasourceName,
                            datasetName, featureIDs);
                    operationLogger.info(operationResourceManager.getMessage(
                            DataRestResource.DELETEFEATURES_MESSAGE, datasourceName,
                            datasetName, String.valueOf(edRes.succeed))
                            + opLogInfo);
                }
            }
            if (!edRes.succeed) {
                // Any unsuccessful EditResult becomes 400 carrying the component's message.
                throw new HttpException(400, edRes.message);
            }
        } catch (IllegalArgumentException e) {
            // Same status mapping as update, with the localized delete-failure message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);

        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_DELETE_DELETEFEATURE_FAIL),
                    e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_DELETE_DELETEFEATURE_FAIL)
                            .concat(";").concat(e.getMessage()), e);
        }

    }

    /**
     * Parses "clearAll" as a JSON boolean. An absent value means false, and an unparsable value
     * such as "yes" gives 400.
     */
    private Boolean isClearAll() {
        String clearAllString = getQueryValue(getRequest(), "clearAll");
        if (clearAllString != null) {
            try {
                Boolean clearAll = new JsonConverter().toObject(
                        clearAllString, boolean.class);
                return clearAll;
            } catch (JSONException e) {
                // "格式错误"
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(DataRestResource.FEATURESRESOURCE_GETDELETINGFEATUREIDSBYURI_URLPARAMIDS_ILLEGAL),
                        e);
            }
        }
        return false;
    }

    /**
     * Query-string counterpart of decodeDeleteEntity. SQL mode reads a JSON QueryParameter from
     * "queryParameter"; IDS mode reads a JSON string array from "ids", for example ids=["1","2"].
     * Returns null when the value is missing, and JSON errors become 400.
     */
    private Object getDeleteTargets() {
        try {
            DeleteMode deleteMode = getDeleteMode();
            switch (deleteMode) {
                case SQL:
                    String sqlString = getQueryValue(getRequest(),
                            "queryParameter");
                    if (sqlString != null) {
                        QueryParameter queryParameter = new JsonConverter()
                                .toObject(sqlString, QueryParameter.class);
                        return queryParameter;
                    }
                    return null;
                case IDS:
                default:
                    String delIDString = getQueryValue(getRequest(), "ids");
                    if (delIDString != null) {
                        String[] ids = new JsonConverter().toObject(
                                delIDString, String[].class);
                        return ids;
                    }
                    return null;
            }
        } catch (JSONException e) {
            // "格式错误"
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(DataRestResource.FEATURESRESOURCE_GETDELETINGFEATUREIDSBYURI_URLPARAMIDS_ILLEGAL),
                    e);
        }
    }

    /**
     * 设置是否支持向员路径追加内容。
     * <p/>
     *
     * @return 返回值如果为<code>true</code>, 则支持 HTTP <code>POST</code> (<code>PUT</code>)
     *         操作，即支持向元资源路径追加内容 : <code>addResourceContent</code> 如果为
     *         <code>false</code>, 则不支持 HTTP <code>POST</code> (<code>PUT</code>)
     *         操作。
     */
    public final boolean isAddContent() {
        // Always false, so new features arrive through createChild and never through
        // addResourceContent.
        return false;
    }

    @Override
    public void addResourceContent(Object obj) {
        // 因为 isAddContent 返回 false
    }

    /**
     * Only the names from getUrlParameterTypes are typed. Each present value is decoded to int
     * with the decoder for the request media type, and each absent one maps to null. With no URL
     * parameters at all the map is empty, which getResourceContent treats like nulls. A missing
     * decoder gives 406.
     */
    private Map<String, Object> getTypedUrlParameters() throws Exception {
        // 1,获取参数类型：主要是根据URL中的参数名称，以及配置的参数类型 寻找类型
        // 2,获取参数值：根据参数名称 寻找URL中的参数名称
        // 3,根据类型以及参数的值，将参数的值，转换为参数类型实际对应的值
        Map<String, Object> typedUrlParameters = new HashMap<String, Object>();

        Map urlParams = getURLParameter();
        if (urlParams != null && urlParams.size() > 0) {
            Decoder decoder = getAdaptedDecoder(getRequestEntityVariant()
                    .getMediaType());
            if (decoder == null) {
                throw new HttpException(
                        Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                        resourceManager
                                .getMessage(DataRestResource.FEATURESRESOURCE_GETURLPARAMOBJECT_MEDIATYPE_NOTSUPPORTED));
            }

            Map<String, Class> urlParamTypes = getUrlParameterTypes();
            Iterator<Map.Entry<String, Class>> iter = urlParamTypes.entrySet()
                    .iterator();
            if (iter != null && iter.hasNext()) {
                while (iter.hasNext()) {
                    Map.Entry<String, Class> entry = iter.next();
                    String key = entry.getKey();
                    Class value = entry.getValue();

                    String oriValue = (String) urlParams.get(key);
                    if (oriValue == null) {
                        typedUrlParameters.put(key, null);
                    } else {
                        Object newValue = decoder.toObject(oriValue, value);
                        typedUrlParameters.put(key, newValue);
                    }
                }
            }
        }

        return typedUrlParameters;
    }

    /**
     * The declared types for the paging bounds; getTypedUrlParameters decodes only the names
     * listed here.
     */
    private Map<String, Class> getUrlParameterTypes() {
        Map<String, Class> types = new HashMap<String, Class>();
        types.put("fromIndex", int.class);
        types.put("toIndex", int.class);
        return types;
    }

    /**
     * Matching is exact and case-sensitive: "_method=put" or any unknown value keeps POST.
     */
    private void resolveMethod() {
        method = Method.POST;
        String methodString = getQueryValue(getRequest(), "_method");
        if (methodString != null && !methodString.equals("")) {
            if (methodString.equals("PUT")) {
                method = Method.PUT;
            }
            if (methodString.equals("DELETE")) {
                method = Method.DELETE;
            }
        }
    }

    private String getQueryValue(Request req, String key) {
        String value = null;
        if (req != null) {
            Form form = req.getResourceRef().getQueryAsForm();
            // The key is matched ignoring case, and repeated keys are joined into one string with
            // "%_". The result is null when the key is absent or the request is null.
            value = form.getValues(key, "%_", true);
        }
        return value;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is rejected with IllegalArgumentException.
        if (method == null) {
            throw new IllegalArgumentException();
        }

        // A POST body is described as one unnamed String field (null key) that may be split. Other
        // methods have no description and get null.
        if (method.equals(Method.POST)) {// POST请求entity为数组，无实际参数。
            RequestEntityParamInfo info = new RequestEntityParamInfo();
            info.indiscerptible = false;
            Map<String, Class> fiedMapping = new HashMap<String, Class>();
            fiedMapping.put(null, String.class);
            info.fieldMapping = fiedMapping;
            return info;
        }
        // 没有特别指定的，返回null
        return null;
    }

    // 数据集存在时资源才存在
    @Override
    public boolean isResourceExist() {
        // Any exception from the component is treated as the dataset not existing.
        try {
            return data.containsDataset(datasourceName, datasetName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Intentionally empty: new features are handled by createChild.
     */
    @Override
    public void create(Object content) throws HttpException {
    }

    /**
     * Position of datasourceName in the component's list. It falls back to 0 when no name matches,
     * and lookup failures give 400.
     */
    private int getDatasourceIndex() {
        int x = 0;
        try {
            List<DatasourceInfo> dataInfoList = data.getDatasourceInfos();
            for (int i = 0; i < dataInfoList.size(); i++) {
                if (datasourceName.equals(dataInfoList.get(i).name)) {
                    x = i;
                    break;
                }
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }
        return x;
    }

    /**
     * Position of datasetName within the datasource, with the same fallback to 0 and the same 400
     * on failure.
     */
    private int getDatasetIndex() {
        int y = 0;
        try {
            List<String> datasetList = data.getDatasetNames(datasourceName);
            for (int i = 0; i < datasetList.size(); i++) {
                if (datasetName.equals(datasetList.get(i))) {
                    y = i;
                    break;
                }
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }
        return y;
    }

    /**
     * Maps by constant name, with MODEL handled as a special case. A DatasetType whose name has no
     * GeometryType constant becomes UNKNOWN, so those datasets can still be listed.
     */
    private GeometryType isVectorType(DatasetType iserverType) {
        GeometryType featureGeoType;
        if (DatasetType.MODEL.equals(iserverType)) {
            featureGeoType = GeometryType.GEOMODEL;
        } else {
            try {
                featureGeoType = GeometryType.valueOf(iserverType.toString());
            } catch (RuntimeException e) {
                // We don't support GeoText,CAD dataset, but we still need to
                // provide access capability to them.
                featureGeoType = GeometryType.UNKNOWN;
            }
        }
        return featureGeoType;
    }

    /**
     * In SQL mode the body is decoded as a QueryParameter. In IDS mode, and for any other mode, it
     * is normalized by wrapAsJsonArray and then decoded as String[].
     */
    private Object decodeDeleteEntity(Decoder decoder,
            String entityString)
            throws Exception {
        DeleteMode deleteMode = getDeleteMode();
        switch (deleteMode) {
            case SQL: {
                return decoder.toObject(entityString, QueryParameter.class);
            }
            case IDS:
            default:
                return decoder.toObject(wrapAsJsonArray(entityString),
                        String[].class);
        }
    }

    private String wrapAsJsonArray(String input){
        // A null body passes through unchanged to the decoder.
        if (input == null) {
            return null;
        }

        // 带方括号时去掉首尾字符，再按逗号重新拼接成数组
        if (StringUtils.startsWith(input, "[")
                || StringUtils.endsWith(input, "]")) {
            StringBuilder sb = new StringBuilder();
            // Drops the first and last characters, assuming they are the brackets.
            String json = StringUtils.substring(input, 1, input.length() - 1);
            String[] ids = json.split(",");
            sb.append("[");
            for (int i = 0; i < ids.length; i++) {
                if(i == ids.length - 1){
                    sb.append(ids[i]);
                }else{
                    sb.append(ids[i]);
                    sb.append(",");
                }
            }
            sb.append("]");
            return sb.toString();
        }
        return input;
    }

    private DeleteMode getDeleteMode() {
        Map param = getURLParameter();
        // Read from the URL parameters, not the body, for both body-based and query-based deletes.
        String deleteModeString = (String) param.get(deleteModeKey);
        if(StringUtils.isEmpty(deleteModeString)){
            deleteModeString = DeleteMode.IDS.name();
        }
        DeleteMode mode = null;
        try {
            // valueOf is case-sensitive, so "sql" or any unknown name gives 400 "Unsupported
            // DeleteMode!".
            mode = DeleteMode.valueOf(deleteModeString);
        } catch (RuntimeException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Unsupported DeleteMode!", e);
        }
        return mode;
    }
}
