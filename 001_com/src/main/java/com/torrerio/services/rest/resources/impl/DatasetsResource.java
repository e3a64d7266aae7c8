/*
 * Serves the collection of datasets inside one datasource over REST. GET lists dataset names with
 * their links, or full dataset infos, and POST either creates a new vector dataset or copies an
 * existing dataset into this datasource. The constructor resolves the datasource name and its Data
 * component through DataUtil. It also decides once, from the request path, whether child links
 * take the form "/{name}" or "/name/{name}", and every method that builds a link reads that flag.
 * For POST, getRequestEntityObject decodes a body holding "datasetName" as DatasetCreateInfo and
 * any other body as DatasetCopyInfo, and createChild branches on the resulting type. Failures from
 * the data component are turned into HttpException statuses.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasetCopyInfo;
import com.torrerio.services.rest.commontypes.DatasetCreateInfo;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasetsResource extends ResourceBase {

    /**
     * Message bundle used both by the localized loggers and for the text of every HttpException
     * this resource throws.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.DataRestResourceResource");

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            resourceManager);

    private static LocLogger logger = locLoggerFactory
            .getLocLogger(DatasetsResource.class);

    private DataUtil dataUtil;

    /**
     * Name of the datasource taken from the request; every data-component call here is scoped to
     * it, and copies are written into it.
     */
    private String datasourceName;

    private Data dataComponent;

    private static final String namePathSegment = "/name/";

    private static final String pathSeparator = "/";

    /**
     * Set once in the constructor from the request URI; when true, child links are built with
     * pathSeparator, otherwise with namePathSegment, in createChild, getResourceContent and
     * getChildResourceInfos alike.
     */
    private boolean useIdPath;

    private static final String datasetsPathSegment = "datasets";

    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "resource.DataRestResourceResource");

    private static final LocLogger operationLogger = LogUtil
            .getOperationLocLogger(DatasetResource.class,
                    operationResourceManager);

    /**
     * Request details appended to each operation log line; the constructor replaces this default
     * with what DataUtil extracts from the request.
     */
    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

    /**
     * Registers GET, POST and HEAD, then resolves the datasource name before the data component,
     * because the component is looked up by that name; a DataException from the lookup escapes the
     * constructor.
     */
    public DatasetsResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        List<String> operationList = new ArrayList<String>();
        operationList.add("GET");
        operationList.add("POST");
        operationList.add("HEAD");
        this.addSupportedOperations(operationList);
        this.dataUtil = new DataUtil(this);
        this.datasourceName = this.dataUtil.getDatasourceName(request);
        this.dataComponent = this.dataUtil
                .getDataComponent(this.datasourceName);
        this.useIdPath = isPathSingleSegment(request);
        this.operationLogInfo = DataUtil.getOpLogInfo(request);
    }

    /**
     * Returns true when the text between "/datasources/" and the last "/datasets" is a single path
     * segment. Example: ".../datasources/world/datasets" yields "world", which has no slash, so
     * true; ".../datasources/name/world/datasets" yields "name/world", so false. If either marker
     * is absent, the whole URI is tested, so any slash in it gives false.
     */
    private boolean isPathSingleSegment(Request request) {
        String path = request.getResourceRef().toString();
        // keep only the part between "/datasources/" and "/datasets"
        if (path.contains("/datasets") && path.contains("/datasources/")) {
            // 13 is the length of "/datasources/", so the cut starts right after it; lastIndexOf
            // keeps any earlier "/datasets" inside the extracted text.
            path = path.substring(path.indexOf("/datasources/") + 13, path.lastIndexOf("/datasets"));
        }
        return !path.contains("/");
    }

    /**
     * Left empty; isAddContent returns false for this collection.
     */
    @Override
    public void addResourceContent(Object resourceContent) {

    }

    /**
     * Left empty; new datasets arrive through createChild on POST instead.
     */
    @Override
    public void create(Object entity) throws HttpException {

    }

    /*
     * check the obj is null
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            new HttpException(
                    this.resourceManager
                            .getMessage(DataRestResource.DATASETSRESOURCE_CHECKENTITY_OBJ_NULL))
                    .setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
    }

    /**
     * Handles POST. The PostResult carries the new child's full URL and its path relative to this
     * collection. Example: remaining URL ".../datasets" and name "roads" give ".../datasets/roads"
     * and "/roads" when useIdPath is true, or ".../datasets/name/roads" and "/name/roads"
     * otherwise.
     */
    @Override
    public PostResult createChild(Object obj) throws HttpException {

        this.checkRequestEntityObjectValid(obj);

        PostResult postResult = new PostResult();

        // The runtime type was chosen by getRequestEntityObject from the presence of a
        // "datasetName" key in the body.
        if (obj instanceof DatasetCreateInfo) {
            // 创建一个新的数据集
            DatasetCreateInfo datasetCreateInfo = (DatasetCreateInfo) obj;
            // only vector datasets can be created
            if (!this.dataUtil.isVector(datasetCreateInfo.datasetType)) {
                // The type is checked before the name, so a non-vector request without a name
                // reports the type error.
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETTYPE_MUSTBEVECTOR));
            }

            // check the datasetname
            if (datasetCreateInfo.datasetName == null) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_DATASETNAME_NULL));
            }
            // create a vectorDataset
            DatasetInfo datasetInfo = new DatasetVectorInfo();
            datasetInfo.name = datasetCreateInfo.datasetName;
            datasetInfo.type = ((DatasetCreateInfo) obj).datasetType;

            // A false return and a DataException both end as 500 with the same create-failure
            // message; IllegalArgumentException maps to 400 and NotSupportedEditException to 405,
            // each passing on the component's own message.
            try {
                boolean result = this.dataComponent.createDataset(this.datasourceName, datasetInfo);
                if (!result) {
                    throw new HttpException(
                            Status.SERVER_ERROR_INTERNAL,
                            this.resourceManager
                                    .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_CREATEDATASET_FAIL));
                }
            } catch (IllegalArgumentException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        e.getMessage(), e);
            } catch (NotSupportedEditException e) {
                throw new HttpException(
                        Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                        e.getMessage(), e);
            } catch (DataException e) {
                throw new HttpException(
                        Status.SERVER_ERROR_INTERNAL,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_CREATEDATASET_FAIL),
                        e);
            }

            String childUri = "";
            String contentUri = "";
            // The relative childID is the tail of the full childUrl, so the two always name the
            // same dataset.
            if (useIdPath) {
                contentUri = getRemainingURL() + pathSeparator + datasetInfo.name;
                childUri = pathSeparator + datasetInfo.name;
            } else {
                contentUri = getRemainingURL() + namePathSegment + datasetInfo.name;
                childUri = namePathSegment + datasetInfo.name;
            }

            postResult.childUrl = contentUri;
            postResult.childID = childUri;
        } else {
            // copy dataset
            DatasetCopyInfo datasetCopyInfo = (DatasetCopyInfo) obj;
            // A null entity also leaves destDatasetName null, so the request ends in the
            // missing-name 400 below rather than in a dereference.
            String destDatasetName = datasetCopyInfo != null ? ((DatasetCopyInfo) obj).destDatasetName
                    : null;
            // check the datasetname
            if (destDatasetName == null) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_DATASETNAME_NULL));
            }

            boolean containsDataset;
            // The source is checked before copying so that a missing source gives 400 instead of
            // the copy-failure 500; a DataException here is reported as a nonexistent datasource.
            try {
                // src datasource maybe not exits
                containsDataset = this.dataComponent.containsDataset(datasetCopyInfo.srcDatasourceName,
                        datasetCopyInfo.srcDatasetName);
            } catch (IllegalArgumentException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        e.getMessage(), e);
            } catch (DataException e) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_DATASOURCE_NOTEXIST),
                        e);
            }
            if (!containsDataset) {
                HttpException e = new HttpException(
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_COPYDATASET_SRCEDATASET_NOTEXIST));
                e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw e;
            }

            try {
                // The copy always targets this resource's datasource; only the source datasource
                // and dataset come from the request body.
                boolean success = this.dataComponent.copyDataset(
                        datasetCopyInfo.srcDatasourceName,
                        datasetCopyInfo.srcDatasetName, this.datasourceName,
                        datasetCopyInfo.destDatasetName);
                if (!success) {
                    throw new HttpException(
                            Status.SERVER_ERROR_INTERNAL,
                            this.resourceManager
                                    .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_COPYDATASET_FAIL));
                }
                // Reached only when the copy returned true, because a false result throws just
                // above, so the operation log never records a failed copy.
                operationLogger.info(operationResourceManager.getMessage(DataRestResource.COPYDATASET_MESSAGE,
                        datasetCopyInfo.srcDatasourceName,
                        datasetCopyInfo.srcDatasetName,
                        this.datasourceName,
                        datasetCopyInfo.destDatasetName,
                        String.valueOf(success)) + operationLogInfo);
            } catch (IllegalArgumentException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        e.getMessage(), e);
            } catch (DataException e) {
                throw new HttpException(
                        Status.SERVER_ERROR_INTERNAL,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_COPYDATASET_FAIL),
                        e);
            } catch (InvalidLicenseException e) {
                // A license failure maps to 503, with the license message appended to the
                // copy-failure text after ";".
                throw new HttpException(
                        Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        this.resourceManager
                                .getMessage(DataRestResource.DATASETSRESOURCE_CREATECHILD_COPYDATASET_FAIL).concat(";").concat(e.getMessage()),
                        e);
            }
            // With id paths, the link depends on where the destination dataset can be found
            // afterwards; with name paths it is always under this collection.
            if (useIdPath) {
                try {
                    // favor dest being in the same datasource that source datasets are in
                    if (this.dataComponent.containsDataset(datasetCopyInfo.srcDatasourceName, destDatasetName)) {
                        postResult.childUrl = getRemainingURL() + pathSeparator + datasetCopyInfo.destDatasetName;
                    } else if (this.dataComponent.containsDataset(destDatasetName, destDatasetName)) {
                        String curRemainingURL = getRemainingURL();
                        // Keeps the URL up to the first occurrence of the source dataset name,
                        // then appends "{dest}/datasets/{dest}". If that name is absent from the
                        // URL, the link is built as in the last branch below.
                        int srcIndex = curRemainingURL.indexOf(datasetCopyInfo.srcDatasetName);
                        if (srcIndex < 0) {
                            postResult.childUrl = curRemainingURL + pathSeparator + datasetCopyInfo.destDatasetName;
                        } else {
                            String srcDatasetUri = curRemainingURL.substring(0, srcIndex);
                            // Example: remaining URL ".../datasources/roads/datasets", source
                            // "roads", destination "r2" gives ".../datasources/r2/datasets/r2";
                            // indexOf takes the first match anywhere in the URL.
                            postResult.childUrl = srcDatasetUri + datasetCopyInfo.destDatasetName + pathSeparator + datasetsPathSegment + pathSeparator + datasetCopyInfo.destDatasetName;
                        }
                    } else {
                        postResult.childUrl = getRemainingURL() + pathSeparator + datasetCopyInfo.destDatasetName;
                    }
                    postResult.childID = pathSeparator + datasetCopyInfo.destDatasetName;
                } catch (DataException e) {
                    logger.warn(e.getMessage(), e);
                }
            } else {
                postResult.childUrl = getRemainingURL() + namePathSegment + datasetCopyInfo.destDatasetName;
                postResult.childID = namePathSegment + datasetCopyInfo.destDatasetName;
            }
        }

        return postResult;
    }

    @Override
    public void doDelete() throws HttpException {

    }

    @Override
    public Object getChildResourceStatus(String childName) {

        return null;
    }

    /**
     * Only POST bodies are decoded; any other method returns null. Every exception, including the
     * HttpException that isCreateRequest throws for bad JSON, is rewrapped as a 400 with the
     * entity-conversion message.
     */
    @Override
    public Object getRequestEntityObject() throws HttpException {
        Object obj = null;
        Decoder decoder = this.getAdaptedDecoder(this
                .getRequestEntityVariant().getMediaType());
        try {
            if (this.getRequest().getMethod()
                    .equals(org.restlet.data.Method.POST)) {
                String entityBody = this.getRequest().getEntityAsText();
                // The choice parses the body as JSON whatever media type picked the decoder, so a
                // body that is not a JSON object fails here.
                if (isCreateRequest()) {
                    obj = decoder.toObject(entityBody, DatasetCreateInfo.class);
                } else {
                    obj = decoder.toObject(entityBody, DatasetCopyInfo.class);
                }
            }
            return obj;
        } catch (Exception e) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    this.resourceManager
                            .getMessage(DataRestResource.DATASETSRESOURCE_GETREQUESTENTITYOBJECT_ENTITYTOOBJECT_FAIL),
                    e);
        }
    }

    /**
     * Picks the POST field mapping from the "createMethod" query parameter, not from the body:
     * only the exact value "copyDataset" selects DatasetCopyInfo fields, while an absent or any
     * other value selects DatasetCreateInfo. Other methods get null, and a null method is
     * rejected.
     */
    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(
            org.restlet.data.Method paramMethod) {
        if (paramMethod == null) {
            throw new IllegalArgumentException();
        }

        if (paramMethod.equals(org.restlet.data.Method.POST)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            // 创建数据集
            String createMethod = getQueryParam(getRequest(), "createMethod");
            if (createMethod != null) {
                // copy dataset
                if (createMethod.equals("copyDataset")) {
                    requestEntityParamInfo.fieldMapping = this
                            .getFieldMappingForClass(DatasetCopyInfo.class);
                    return requestEntityParamInfo;
                }
                // default create dataset
                requestEntityParamInfo.fieldMapping = this
                        .getFieldMappingForClass(DatasetCreateInfo.class);
                return requestEntityParamInfo;
            }
            // default create dataset
            requestEntityParamInfo.fieldMapping = this
                    .getFieldMappingForClass(DatasetCreateInfo.class);
            return requestEntityParamInfo;
        }
        return null;

    }

    /**
     * When DataUtil asks for all content, the component's dataset infos are returned as they are.
     * Otherwise a DatasetsContent holds the names, their links and the count. Any exception
     * becomes a 404.
     */
    @Override
    public Object getResourceContent() {
        DatasetsContent datasetsContent = new DatasetsContent();
        // 默认返回数据集名称和url
        try {
            if (this.dataUtil.returnAllContent(this)) {
                // return dataset detail infos
                return this.dataComponent.getDatasetInfos(this.datasourceName);
            } else {
                List<String> datasetNames = this.dataComponent
                        .getDatasetNames(this.datasourceName);
                List<String> datasetUris = new ArrayList<String>();
                List<String> mDatasetNames = new ArrayList<String>();
                String prefix = getRemainingURL();
                // Names and URIs are filled at the same index, so the two lists stay parallel; an
                // empty datasource gives empty lists and a count of 0.
                for (int i = 0; i < datasetNames.size(); i++) {
                    mDatasetNames.add(datasetNames.get(i));
                    if (useIdPath) {
                        datasetUris.add(prefix + pathSeparator
                                + datasetNames.get(i));
                    } else {
                        datasetUris.add(prefix + namePathSegment
                                + datasetNames.get(i));
                    }
                }
                datasetsContent.datasetNames = mDatasetNames;
                datasetsContent.childUriList = datasetUris;
                datasetsContent.datasetCount = datasetNames.size();
                return datasetsContent;
            }

        } catch (Exception e) {
            logger.warn(DataRestResource.DATASETSRESOURCE_GETRESOURCECONTENT_GETDATASETINFOS_FAIL);
            throw new HttpException(
                    Status.CLIENT_ERROR_NOT_FOUND,
                    this.resourceManager
                            .getMessage(DataRestResource.DATASETSRESOURCE_GETRESOURCECONTENT_GETDATASETINFOS_FAIL),
                    e);
        }
    }

    @Override
    public boolean isAddContent() {

        return false;
    }

    /**
     * True only when a datasource with exactly this name (case-sensitive equals) is among the
     * component's datasources.
     */
    @Override
    public boolean isResourceExist() {

        try {
            List<DatasourceInfo> datasourceInfos = this.dataComponent.getDatasourceInfos();
            for (int i = 0; i < datasourceInfos.size(); i++) {
                if (this.datasourceName.equals(datasourceInfos.get(i).name)) {
                    return true;
                }
            }
            return false;
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    this.resourceManager.getMessage(DataRestResource.DATACOMPONENT_ERROR,
                            e.getMessage()),
                    e);
        }
    }

    @Override
    public boolean isUpdate() {

        return false;
    }

    @Override
    public void update(Object data) throws HttpException {

    }

    /**
     * A request body with a "datasetName" field creates a dataset; otherwise
     * the request copies a dataset.
     */
    private boolean isCreateRequest() {
        // A key counts even when its JSON value is null, so {"datasetName":null} is treated as a
        // create and then fails the missing-name check in createChild.
        String entityBody = this.getRequest().getEntityAsText();
        JSONObject requestToJsonObject = null;
        try {
            requestToJsonObject = new JSONObject(entityBody);
        } catch (JSONException e) {
            // Caught again in getRequestEntityObject and rethrown there with its own message,
            // still as 400.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return requestToJsonObject.has("datasetName");
    }

    /**
     * One static child per dataset, with the dataset name as both the display name and the config
     * ID; links follow the same useIdPath rule as elsewhere, and any failure becomes 400.
     */
    @Override
    public List<ChildResourceInfo> getChildResourceInfos() {
        List<ChildResourceInfo> infos = new ArrayList<ChildResourceInfo>();
        try {
            List<String> datasetNames = this.dataComponent
                    .getDatasetNames(this.datasourceName);
            for (int i = 0; i < datasetNames.size(); i++) {
                ChildResourceInfo datasetInfo = new ChildResourceInfo();
                datasetInfo.name = datasetNames.get(i);
                if (useIdPath) {
                    datasetInfo.path = getRemainingURL() + pathSeparator + datasetNames.get(i);
                } else {
                    datasetInfo.path = getRemainingURL() + namePathSegment + datasetNames.get(i);
                }
                datasetInfo.resourceConfigID = datasetNames.get(i);
                datasetInfo.resourceType = ResourceType.StaticResource;
                datasetInfo.supportedMediaTypes = getSupportedMediaTypes(this.getResourceConfig());
                infos.add(datasetInfo);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }
        return infos;
    }

    /**
     * Returns null when the request is null or the parameter is absent; the name is matched
     * ignoring case. Example: "?createMethod=copyDataset&createMethod=x" gives "copyDataset%_x",
     * which does not equal "copyDataset", so the create mapping is used.
     */
    private String getQueryParam(Request request, String name) {
        String value = null;
        if (request != null) {
            // multiple values are joined with "%_"
            value = request.getResourceRef().getQueryAsForm()
                    .getValues(name, "%_", true);
        }
        return value;
    }

}
