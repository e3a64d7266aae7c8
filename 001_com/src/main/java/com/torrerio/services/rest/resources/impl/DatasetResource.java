/*
 * Serves one dataset of one data source as a REST resource. The constructor resolves the data
 * source, data component and dataset name from the request, loads the dataset's info once, and
 * fixes the allowed HTTP methods from the dataset's type. Reads produce either plain content or a
 * KML-wrapped copy that lists child URIs, plus template variables that estimate a display scale
 * from the coordinate system. Writes decode the entity into creation info or a type-specific
 * update object. Create, update and delete then forward to the data component, turn its exceptions
 * into HTTP statuses and log each change with the request's operation info.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.AttachmentAndMetadata;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.commontypes.DatasetCreateInfo;
import com.torrerio.services.rest.commontypes.DatasetUpdateInfo;
import com.torrerio.services.rest.commontypes.GridDatasetUpdateInfo;
import com.torrerio.services.rest.commontypes.ImageDatasetUpdateInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.commontypes.VectorDatasetUpdateInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.DatasetContentSerializer;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 返回数据集的相关信息。
 * <p>"datasourceName"指数据源的名称，{datasetName}指数据集的名称。
 * DatasetResource类支持"GET"、"HEAD"、"PUT"、"DELETE"请求，栅格和影像数据集不支持"PUT"请求。
 * </p>
 * GET请求：
 * <p>返回数据集的相关信息以及子资源"fields"、"features"和"domain"的URI。
 * 如果首选的MediaType为application/kml，则返回KML类型的数据集信息。</p>
 *
 * PUT请求：
 * <p>更新数据集的相关信息，包括描述信息、坐标系等。</p>
 *
 * DELETE请求：
 * <p>删除当前数据集。</p>
 */
@SuppressWarnings("rawtypes")
public class DatasetResource extends ResourceBase {

    static {
        // Runs once when the class loads, so the serializer for DatasetContent is already
        // registered when any instance exists.
        XMLSerializerRegistry.getInstance().registry(DatasetContent.class,
                new DatasetContentSerializer());
    }

    /**
     * Set in the constructor when the preferred media type is exactly "application/kml"; it
     * changes what getResourceContent returns.
     */
    private boolean kmlMode = false;
    /**
     * Stays null when the dataset is absent from the data source. isResourceExist, the allowed
     * methods and the choice between create and update input all hinge on that null.
     */
    private DatasetInfo datasetInfo;
	// 数据组件
    private Data dataComponent;

    /**
     * Helper bound to this resource, used to read names from the request and to classify dataset
     * types as vector.
     */
    private DataUtil dataUtil;

    private String datasourceName;

    private String datasetName;

    /**
     * Replaced in the constructor by the info taken from the request, and appended to every change
     * logged by create, update and doDelete.
     */
    private OperationLogBasicInfo opLogInfo = new OperationLogBasicInfo();   

    /**
     * Supplies the localized messages for HTTP exceptions, while operationResourceManager below
     * supplies the text of operation log entries.
     */
    protected static ResourceManager resourceManager = new ResourceManager(
            "resource.DataRestResourceResource");
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "resource.DataRestResourceResource");
    /**
     * Logger whose entries record dataset creation, update and deletion.
     */
    private static final LocLogger logger = LogUtil.getOperationLocLogger(DatasetResource.class, operationResourceManager);

	/**
	 * 构造函数
	 */
    public DatasetResource(Context context, Request request, Response response)
            throws DataException {
        super(context, request, response);
        // Order matters here: the helper needs this resource, the data component needs the data
        // source name, the dataset name needs both, and loadDatasetInfo needs all three.
        dataUtil = new DataUtil(this);
        this.datasourceName = dataUtil.getDatasourceName(request);
        this.dataComponent = dataUtil.getDataComponent(datasourceName);
        this.datasetName = dataUtil.getDatasetName(dataComponent, request);

        // Can throw an HttpException out of the constructor when the data component fails, so no
        // resource is built in that case.
        loadDatasetInfo();

        // 支持的操作集合
        List<String> list = new ArrayList<String>();
        list.add(Method.GET.getName());
        list.add(Method.DELETE.getName());
        list.add(Method.PUT.getName());

        // Grid and image datasets lose PUT, so an IMAGE dataset ends with GET, DELETE and HEAD. A
        // missing dataset keeps PUT, and for a missing dataset the entity is then decoded as
        // creation info.
        if (datasetInfo != null &&
                (DatasetType.GRID == datasetInfo.type 
                || DatasetType.IMAGE == datasetInfo.type) ) {
            list.remove(Method.PUT.getName());
        }

        list.add(Method.HEAD.getName());

        this.addSupportedOperations(list);
    
        // Only the exact name "application/kml" turns KML mode on; any other media type leaves it
        // false.
        if ("application/kml".equals(getPreferredVariant()
                .getMediaType().getName())) {
            kmlMode = true;
        }
        opLogInfo = DataUtil.getOpLogInfo(request);
    }

    @Override
    public final boolean isResourceExist() {
        // True exactly when loadDatasetInfo found the dataset during construction; the answer is
        // not refreshed later.
        if (datasetInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public Object getResourceContent() {
        DatasetContent datasetContent = new DatasetContent();
        // Outside KML mode the info is set here. In KML mode it is set only after the content is
        // wrapped, so both paths carry it.
        if (kmlMode == false) {
            datasetContent.datasetInfo = datasetInfo;
        }
        List<String> childUriList = new ArrayList<String>();
        // Child URIs are the current URL plus a suffix, so a URL X yields X/fields, X/features and
        // X/domain.
        String curURI = getRemainingURL();
        String uri = curURI + "/fields";
        childUriList.add(uri);
        uri = curURI + "/features";
        childUriList.add(uri);
        uri = curURI + "/domain";
        childUriList.add(uri);
        datasetContent.childUriList = childUriList;
        // The KML result returns early, so it never carries the attachment and metadata flags.
        if (kmlMode == true) {
            KMLObject kmlObj = new KMLObject();
            kmlObj.value = datasetContent;
            datasetContent.datasetInfo = datasetInfo;
            return kmlObj;
        }
        // Both support flags are filled only when the data component also implements
        // AttachmentAndMetadata; otherwise they keep their defaults.
        if (dataComponent instanceof AttachmentAndMetadata) {
            AttachmentAndMetadata attachmentAndMetadata = (AttachmentAndMetadata) dataComponent;
            datasetContent.supportAttachments = attachmentAndMetadata
                    .supportAttachments(datasourceName, datasetName);
            datasetContent.supportFeatureMetadatas = attachmentAndMetadata
                    .supportFeatureMetadatas(datasourceName, datasetName);
        }
        return datasetContent;
    }
    
    @Override
    public Map getCustomVariableMap() {
        // Adds to the base template variables the map content and layer details the dataset view
        // needs.
        Map customVariableMap = super.getCustomVariableMap();
        customVariableMap.put("getMethod", "true");
        MapContent mapContent = new MapContent();

        Rectangle2D indexBounds;

        // visibleScales is set before the null check, but mapContent is serialized only on the
        // full path below.
        mapContent.visibleScales = ArrayUtils.EMPTY_DOUBLE_ARRAY;

        // With no dataset info, only the base variables plus getMethod are returned.
        if (datasetInfo == null) {
            return customVariableMap;
        }
        mapContent.prjCoordSys = datasetInfo.prjCoordSys;

        if (datasetInfo.prjCoordSys != null) {
            // A coordinate system with no projection that is not longitude/latitude marks MBStyle
            // unsupported and skips the scale and bounds variables. A null prjCoordSys sets
            // neither supportMBStyle value.
            if (datasetInfo.prjCoordSys.projection == null
                    && datasetInfo.prjCoordSys.type != PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
                customVariableMap.put("supportMBStyle", false);
            } else {
                // 根据索引范围与数据集范围估算比例尺
                indexBounds = CoordinateConversionTool.getIndexBounds(datasetInfo.prjCoordSys);

                if (datasetInfo.bounds != null) {
                    double indexWidth = indexBounds.width();
                    double datasetWidth = datasetInfo.bounds.width();
                    // 以512像素的瓦片显示整个索引范围时的比例尺
                    double scale = 1.0 / (3779.527559055118 * indexWidth / 512.0
                            * TileTool.getMeterPerMapUnit(datasetInfo.prjCoordSys.coordUnit));
                    // Each halving of the index width doubles the scale until the width drops
                    // below the dataset width. With index width 360 and dataset width 100, the
                    // width goes 360, 180, 90, so the scale ends at four times the base. A dataset
                    // width that is zero or larger than the index width leaves the base scale.
                    while (indexWidth >= datasetWidth && datasetWidth > 0) {
                        indexWidth = indexWidth / 2.0;
                        scale = scale * 2.0;
                    }
                    mapContent.scale = scale;
                }
                // Projection parameters are looked up by EPSG code and serialized with fastjson.
                customVariableMap.put("prjParamter",
                        JSON.toJSONString(CoordinateConversionTool.getPrjParameterByEpsg(datasetInfo.prjCoordSys.epsgCode)));
                // For any EPSG code other than -1000 the extended bounds are that code's envelope;
                // for -1000 they are the index bounds of the coordinate system.
                if (datasetInfo.prjCoordSys.epsgCode != -1000) {
                    customVariableMap.put("extendBounds", JsonConverter.toJson(CoordinateConversionTool
                            .getEnvelope(datasetInfo.prjCoordSys.epsgCode)));
                } else {
                    customVariableMap.put("extendBounds",
                            JsonConverter.toJson(CoordinateConversionTool.getIndexBounds(datasetInfo.prjCoordSys)));
                }
                customVariableMap.put("supportMBStyle", true);
            }
        }
        // Bounds may be null here when the dataset info has none, in which case no scale was
        // computed above either.
        mapContent.bounds = datasetInfo.bounds;
        mapContent.name = "jiandan";
        customVariableMap.put("mapContentJson", JsonConverter.toJson(mapContent));

        // Sent as the JSON text of an empty array, so the template gets no fixed resolutions.
        customVariableMap.put("visableResolutions",
                JSON.toJSONString(ArrayUtils.EMPTY_DOUBLE_ARRAY));
        customVariableMap.put("isData", true);
        // Joins dataset and data source with "@", giving "A@B" for dataset A in data source B.
        customVariableMap.put("layerName", datasetName + "@" + datasourceName);
        customVariableMap.put("dataType", datasetInfo.type);
        return customVariableMap;
    }

    /**
     * Equals isResourceExist, so an existing dataset counts as an update and a missing one does
     * not.
     */
    public final boolean isUpdate() {
        return isResourceExist();
    }

    @Override
    public Object getRequestEntityObject() {
        Object obj = null;
        // The decoder is chosen from the request entity's media type and serves both the update
        // and the create branch.
        Decoder decoder = this.getAdaptedDecoder(this.getRequestEntityVariant()
                .getMediaType());
        // For an existing dataset the entity is decoded into the update class matching its type. A
        // type that is neither vector, image nor grid leaves obj null, which
        // checkRequestEntityObjectValid rejects with 400 when update calls it.
        if (isResourceExist()) {
            try {
                String messageCnt = getRequest().getEntityAsText();
                if(dataUtil.isVector(datasetInfo.type)){
                    obj = decoder.toObject(messageCnt,
                            VectorDatasetUpdateInfo.class);
                }else if(DatasetType.IMAGE == datasetInfo.type){
                    obj = decoder.toObject(messageCnt,
                            ImageDatasetUpdateInfo.class);
                }else if(DatasetType.GRID == datasetInfo.type){
                    obj = decoder.toObject(messageCnt,
                            GridDatasetUpdateInfo.class);
                }
            } catch (Exception e) {
                // Any read or decode failure becomes a 400 that keeps the cause.
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_GETREQUESTENTITYOBJECT_INVALID_ENTITY),
                        e);
            }
        } else {
            // With no dataset found, the entity is read as creation info instead.
            try {
                String messageCnt = getRequest().getEntityAsText();
                obj = decoder.toObject(messageCnt, DatasetCreateInfo.class);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_GETREQUESTENTITYOBJECT_ENTITYTOOBJECT_FAIL),
                        e);
            }
        }
        return obj;
    }

    public final void checkRequestEntityObjectValid(Object messageObject) {
        // Shared null guard for create and update, reported as 400.
        if (messageObject == null) {
            HttpException e = new HttpException(resourceManager
                    .getMessage(DataRestResource.DATASETRESOURCE_CHECKENTITY_OBJ_NULL));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
    }

    /**
     * <p>
     * 创建新数据集。新数据集的类型由表述该数据集的对象（messageObject）的"datasetType"指定，必须为矢量数据集类型。
     * </p>
     */
    public final void create(Object messageObject) {
        checkRequestEntityObjectValid(messageObject);
        DatasetCreateInfo datasetCreateInfo = (DatasetCreateInfo) messageObject;
        // The name in the URL must equal the name in the entity. An empty URL name gets its own
        // message, and any other mismatch gets the generic one, both as 400.
        if (!this.datasetName.equals(datasetCreateInfo.datasetName)) {
            if (this.datasetName.equals("")) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATESETBYINDEX_CANNOT));
            }
            HttpException e = new HttpException(
                    resourceManager
                            .getMessage(DataRestResource.DATASETNAME_INURLANDENTITY_NOTEQUAL));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        } 
        // Only vector types can be created. The new info carries just name and type, with
        // everything else left at the defaults of DatasetVectorInfo.
        if(dataUtil.isVector(datasetCreateInfo.datasetType)){
            DatasetInfo datasetInfo = new DatasetVectorInfo();
            datasetInfo.name = datasetCreateInfo.datasetName;
            datasetInfo.type = datasetCreateInfo.datasetType;
            try{
                // The Boolean result goes only into the log entry; it does not change the
                // response.
                Boolean result = dataComponent.createDataset(datasourceName, datasetInfo);
                logger.info(operationResourceManager.getMessage(DataRestResource.CREATEDATASET_MESSAGE, datasourceName,datasetInfo.name, String.valueOf(result))+opLogInfo);
            }catch (IllegalArgumentException e) {
                // Data component exceptions map to statuses: illegal argument 400, unsupported
                // edit 405, other DataException 500, invalid license 503 with the license message
                // appended after ";".
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        e.getMessage(), e);
            } catch (NotSupportedEditException e) {
                throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                        e.getMessage(), e);
            } catch (DataException e) {// 其余的数据组件异常均以
                                       // SERVICE_INTERNAL_ERROR返回
                throw new HttpException(
                        Status.SERVER_ERROR_INTERNAL,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL), e);
            } catch (InvalidLicenseException e) {
                throw new HttpException(
                        Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL).concat(";").concat(e.getMessage()), e);
            }
        }else{
            // Every non-vector type, image and grid included, is rejected with 400.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resourceManager.getMessage(DataRestResource.DATASETTYPE_MUSTBEVECTOR));
        }       
    }

    /**
     * <p>
     * 更新当前数据集的相关信息，具体可以更新的信息参考类"DatasetUpdateInfo"。同时根据当前数据集的具体类型参考"VectorDatasetUpdateInfo"、
     * "ImageDatasetUpdateInfo"以及"GridDatasetUpdateInfo"。
     * </p>
     */
    public final void update(Object messageObject) {
        checkRequestEntityObjectValid(messageObject);
        DatasetUpdateInfo datasetUpdateInfo = (DatasetUpdateInfo) messageObject;
        String description = datasetUpdateInfo.description;
        PrjCoordSys prjCoordSys = datasetUpdateInfo.prjCoordSys;

        DatasetInfo datasetInfo = new DatasetVectorInfo();   
        // A fresh info object of the stored dataset's kind is built. Its type-specific fields are
        // copied only when the entity is the matching update subclass; otherwise they stay at
        // defaults.
        if (dataUtil.isVector(this.datasetInfo.type)) {
            datasetInfo = new DatasetVectorInfo();
            DatasetVectorInfo datasetVectorInfo=(DatasetVectorInfo)datasetInfo;
            if(messageObject instanceof VectorDatasetUpdateInfo){
                VectorDatasetUpdateInfo vector=(VectorDatasetUpdateInfo)messageObject;
                datasetVectorInfo.charset=vector.charset;
                datasetVectorInfo.isFileCache = vector.isFileCache;
            }      
        }else if (DatasetType.IMAGE == this.datasetInfo.type) {
            datasetInfo = new DatasetImageInfo();
            DatasetImageInfo datasetImageInfo=(DatasetImageInfo)datasetInfo;
            if(messageObject instanceof ImageDatasetUpdateInfo){
                ImageDatasetUpdateInfo image=(ImageDatasetUpdateInfo)datasetUpdateInfo;
                datasetImageInfo.palette=image.palette;
            }      
            
        }else if (DatasetType.GRID == this.datasetInfo.type ) {
            datasetInfo = new DatasetGridInfo();
            DatasetGridInfo datasetGridInfo=(DatasetGridInfo)datasetInfo;
            if(messageObject instanceof GridDatasetUpdateInfo){
                GridDatasetUpdateInfo grid=(GridDatasetUpdateInfo)datasetUpdateInfo;
                datasetGridInfo.noValue = grid.noValue;  
            }      
         
        }
        // Description and coordinate system are set exactly as sent, null included, for every
        // dataset kind.
        datasetInfo.description = description;
        datasetInfo.prjCoordSys = prjCoordSys;
        try {
            // The update targets the dataset named in the URL, not a name from the entity.
            dataComponent.updateDatasetInfo(datasourceName,
                    this.datasetName, datasetInfo);
            logger.info(operationResourceManager.getMessage(DataRestResource.UPDATEDATASETINFO_MESSAGE, datasourceName,datasetName, datasetInfo.name)+opLogInfo);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    e.getMessage(), e);
        } catch (DataException e) {// 其余的数据组件异常均以 SERVICE_INTERNAL_ERROR返回
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    resourceManager
                            .getMessage(DataRestResource.DATASETRESOURCE_UPDATE_DATASET_UPDATE_FAIL),
                    e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager
                            .getMessage(DataRestResource.DATASETRESOURCE_UPDATE_DATASET_UPDATE_FAIL).concat(";").concat(
                            e.getMessage()), e);
        }catch (Exception e) {
            // Any exception not matched above, runtime ones included, becomes a 500 carrying its
            // own message.
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    /**
     * Child creation is not handled by this resource; any entity yields null.
     */
    public PostResult createChild(Object messageObject) {
        return null;
    }

    /**
     * <p>
     * 删除当前数据集。
     * </p>
     */
    public final void doDelete() {
        // Deleting a dataset that was not found at construction does nothing and throws nothing.
        if (isResourceExist()) {
            try {
                Boolean result = dataComponent.deleteDataset(datasourceName,
                        this.datasetName);
                logger.info(operationResourceManager.getMessage(DataRestResource.DELETEDATASET_MESSAGE, datasourceName,datasetName, String.valueOf(result))+opLogInfo);
            } catch (IllegalArgumentException e) {
                // Uses the same exception-to-status mapping as create and update.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        e.getMessage(), e);
            } catch (NotSupportedEditException e) {
                throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                        e.getMessage(), e);
            } catch (DataException e) {// 其余的数据组件异常均以
                                       // SERVICE_INTERNAL_ERROR返回
                throw new HttpException(
                        Status.SERVER_ERROR_INTERNAL,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_DELETE_DATASET_DELETE_FAIL),
                        e);
            } catch (InvalidLicenseException e) {
                throw new HttpException(
                        Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        resourceManager
                                .getMessage(DataRestResource.DATASETRESOURCE_DELETE_DATASET_DELETE_FAIL).concat(";").concat(
                                        e.getMessage()), e);
            }

        }
    }

    /**
     * Accepts content but does nothing with it.
     */
    public void addResourceContent(Object messageObj) {
    }

    public final Object getChildResourceStatus(String path) {
        return null;
    }

    /**
     * Reports existence for realtime checks whatever the dataset state.
     */
    protected final boolean isResourceExistForRealtime() {
        return true;
    }

    /**
     * Always false, whatever the dataset state.
     */
    public final boolean isAddContent() {
        return false;
    }

    private void loadDatasetInfo() {
        try {
            // The info is fetched only after containsDataset confirms the name, so an absent
            // dataset yields null rather than an exception.
            if (dataComponent.containsDataset(datasourceName, this.datasetName)) {
                datasetInfo = dataComponent.getDatasetInfo(datasourceName,
                        this.datasetName);
            } else {
                datasetInfo = null;
            }
        } catch (IllegalArgumentException e) {
            // Because this runs from the constructor, these exceptions abort construction: 400 for
            // illegal arguments, 500 for other data errors and 503 for license failures. The last
            // two wrap the data component's message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (DataException e) {// 其余的数据组件异常均以 SERVICE_INTERNAL_ERROR返回
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage(
                    DataRestResource.DATACOMPONENT_ERROR, e.getMessage()), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager.getMessage(
                            DataRestResource.DATACOMPONENT_ERROR, e.getMessage()), e);
        }
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is rejected outright.
        if (method == null) {
            throw new IllegalArgumentException();
        }
        // Only PUT describes its entity, always through the fields of VectorDatasetUpdateInfo
        // whatever the dataset type; other methods get null.
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            Map<String, Class> fieldMapping = getFieldMappingForClass(VectorDatasetUpdateInfo.class);
            requestEntityParamInfo.fieldMapping = fieldMapping;
            return requestEntityParamInfo;
        }
        return null;
    }

    public Object getUpdatingContent() {
        // In KML mode getResourceContent returns a KMLObject, so an empty update object comes
        // back. Otherwise description and coordinate system come from the content, and charset and
        // the file-cache flag come from the stored info read as vector info.
        Object obj = getResourceContent();
        VectorDatasetUpdateInfo vectorDatasetUpdateInfo = new VectorDatasetUpdateInfo();
        if (obj instanceof DatasetContent) {
            DatasetContent datasetContent = (DatasetContent) obj;
            vectorDatasetUpdateInfo.description = ((DatasetInfo) datasetContent.datasetInfo).description;
            vectorDatasetUpdateInfo.prjCoordSys = ((DatasetInfo) datasetContent.datasetInfo).prjCoordSys;
            DatasetVectorInfo datasetVectorInfo=(DatasetVectorInfo)this.datasetInfo;
            vectorDatasetUpdateInfo.charset = datasetVectorInfo.charset;
            vectorDatasetUpdateInfo.isFileCache = datasetVectorInfo.isFileCache;
        }
        return vectorDatasetUpdateInfo;
    }

    public List<ChildResourceInfo> getChildResourceInfos() {
        // Lists fields and features as static children named "fields@" or "features@" plus the
        // dataset name, each with this resource's supported media types. Unlike
        // getResourceContent, it does not list domain.
        List<ChildResourceInfo> childList = new ArrayList<ChildResourceInfo>();
        try {
            ChildResourceInfo featuresResource = new ChildResourceInfo();
            String tempName = "fields@" + this.datasetName;
            featuresResource.name = tempName;
            featuresResource.path = getRemainingURL() + "/fields";
            featuresResource.resourceConfigID = "fields";
            featuresResource.resourceType = ResourceType.StaticResource;
            featuresResource.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig());
            childList.add(featuresResource);

            ChildResourceInfo addChild = new ChildResourceInfo();
            tempName = "features@" + this.datasetName;
            addChild.name = tempName;
            addChild.path = getRemainingURL() + "/features";
            addChild.resourceConfigID = "features";
            addChild.resourceType = ResourceType.StaticResource;
            addChild.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig());
            childList.add(addChild);

        } catch (Exception e) {
            // Any failure while building the list surfaces as 400.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return childList;
    }

    /**
     * These accessors give subclasses the values resolved in the constructor; getDatasetInfo may
     * return null.
     */
    protected Data getDataComponent() {
        return dataComponent;
    }

    protected String getDatasourceName() {
        return datasourceName;
    }

    protected String getDatasetName() {
        return datasetName;
    }

    protected DatasetInfo getDatasetInfo() {
        return datasetInfo;
    }

}
