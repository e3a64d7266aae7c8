/*
 * Exposes a single datasource over REST. GET returns its info plus a link to its datasets
 * collection, PUT updates its description, coordUnit and distanceUnit, and create and delete are
 * refused with 405. The constructor resolves the datasource name and Data component through
 * DataUtil. On PUT, getRequestEntityObject decodes the body into DatasourceUpdateInfo, and update
 * reads the stored DatasourceInfo, overwrites those three fields and writes it back.
 * getUpdatingContent supplies the current values of the same three fields, taken from
 * getResourceContent.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasourceContent;
import com.torrerio.services.rest.commontypes.DatasourceUpdateInfo;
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

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasourceResource extends ResourceBase {
    private DataUtil dataUtil;

    private String datasourceName;

    private Data dataComponent;

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.DataRestResourceResource");

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            resourceManager);

    private static LocLogger logger = locLoggerFactory
            .getLocLogger(DatasourceResource.class);

    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "resource.DataRestResourceResource");

    /**
     * Used only by update, to record each successful datasource change together with
     * operationLogInfo.
     */
    private static final LocLogger operationLogger = LogUtil
            .getOperationLocLogger(DatasetResource.class, operationResourceManager);

    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

    /**
     * Registers GET, PUT and HEAD; the name must be resolved first because the data component is
     * looked up by it.
     */
    public DatasourceResource(Context context, Request request,
                              Response response) throws DataException {
        super(context, request, response);
        List<String> operationList = new ArrayList<String>();
        operationList.add("GET");
        operationList.add("PUT");
        operationList.add("HEAD");
        this.addSupportedOperations(operationList);
        this.dataUtil = new DataUtil(this);
        this.datasourceName = this.dataUtil.getDatasourceName(request);
        this.dataComponent = this.dataUtil.getDataComponent(datasourceName);
        this.operationLogInfo = DataUtil.getOpLogInfo(request);
    }

    /**
     * 对应数据源是否存在
     *
     */
    @Override
    public final boolean isResourceExist() {
        // Scans the component's datasources for an exact, case-sensitive name match; any exception
        // from the lookup becomes a 500 carrying the component's message.
        boolean isExists = false;
        try {
            List<DatasourceInfo> datasourceInfos = this.dataComponent
                    .getDatasourceInfos();
            for (int i = 0; i < datasourceInfos.size(); i++) {
                if (this.datasourceName.equals(datasourceInfos.get(i).name)) {
                    isExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    this.resourceManager.getMessage(
                            DataRestResource.DATACOMPONENT_ERROR,
                            e.getMessage()), e);
        }
        return isExists;
    }

    @Override
    public final String getResourceID() {
        return this.datasourceName;
    }

    /*
     * check the obj is null
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            new HttpException(
                    this.resourceManager
                            .getMessage(DataRestResource.DATASOURCERESOURCE_CHECKENTITY_OBJ_NULL))
                    .setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        Object obj = null;
        Decoder decoder = this.getAdaptedDecoder(this
                .getRequestEntityVariant().getMediaType());

        try {
            if (this.getRequest().getMethod().equals(Method.PUT)) {
                obj = decoder.toObject(this.getRequest().getEntityAsText(),
                        DatasourceUpdateInfo.class);
            }
        } catch (Exception e) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    this.resourceManager
                            .getMessage(DataRestResource.DATASOURCERESOURCE_GETREQUESTENTITYOBJECT_ENTITYTOOBJECT_FAIL),
                    e);
        }
        return obj;
    }

    @Override
    public final void update(Object obj) {
        this.checkRequestEntityObjectValid(obj);
        DatasourceUpdateInfo datasourceUpdateInfo = (DatasourceUpdateInfo) obj;
        try {
            DatasourceInfo datasourceInfo = this.dataComponent
                    .getDatasourceInfo(this.datasourceName);
            // The three fields are assigned as decoded, so a null in the update replaces the
            // stored value; a null update object writes the current info back unchanged.
            if (datasourceUpdateInfo != null) {
                datasourceInfo.description = datasourceUpdateInfo.description;
                datasourceInfo.coordUnit = datasourceUpdateInfo.coordUnit;
                datasourceInfo.distanceUnit = datasourceUpdateInfo.distanceUnit;
            }
            this.dataComponent.updateDatasourceInfo(
                    this.datasourceName, datasourceInfo);
            // Logged only after updateDatasourceInfo returns, so failed updates never reach the
            // operation log.
            operationLogger.info(operationResourceManager.getMessage(DataRestResource.UPDATEDATASOURCEINFO_MESSAGE, this.datasourceName, datasourceInfo)
                    + operationLogInfo);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException maps to 400 and NotSupportedEditException to 405, passing
            // on the component's message; DataException maps to 500 and a license failure to 503
            // with its message appended after ";".
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    this.resourceManager.getMessage(DataRestResource.DATASOURCERESOURCE_UPDATE_FAIL), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    this.resourceManager.getMessage(DataRestResource.DATASOURCERESOURCE_UPDATE_FAIL).concat(";").concat(e.getMessage()), e);
        }
    }

    @Override
    public void addResourceContent(Object resource) {
    }

    /**
     * Returns null; POST is not among the operations this resource registers.
     */
    @Override
    public final PostResult createChild(Object data) {
        return null;
    }

    @Override
    public final Object getChildResourceStatus(String childName) {
        return null;
    }

    @Override
    public final boolean isAddContent() {
        return false;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(
            org.restlet.data.Method paramMethod) {
        if (paramMethod == null) {
            throw new IllegalArgumentException();
        }

        if (paramMethod.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            requestEntityParamInfo.fieldMapping = this
                    .getFieldMappingForClass(DatasourceUpdateInfo.class);
            return requestEntityParamInfo;
        }

        return null;
    }

    @Override
    public void create(Object obj) throws HttpException {
        throw new HttpException(
                Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                this.resourceManager
                        .getMessage(DataRestResource.DATASOURCERESOURCE_CREATE_NOTSUPPORTED));
    }

    @Override
    public void doDelete() throws HttpException {
        throw new HttpException(
                Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                this.resourceManager
                        .getMessage(DataRestResource.DATASOURCERESOURCE_DELETE_NOTSUPPORTED));
    }

    /**
     * The only child link is the datasets collection, e.g. ".../datasources/world" gives
     * ".../datasources/world/datasets". Any failure, including a missing datasource, becomes a 404
     * whose message names the datasource.
     */
    @Override
    public Object getResourceContent() {
        Object obj = null;
        try {
            DatasourceInfo datasourceInfo = this.dataComponent.getDatasourceInfo(this.datasourceName);
            DatasourceContent datasourceContent = new DatasourceContent();
            datasourceContent.datasourceInfo = datasourceInfo;
            List<String> datasetUrls = new ArrayList<String>();
            String prefix = this.getRemainingURL();
            datasetUrls.add(prefix + "/datasets");
            datasourceContent.childUriList = datasetUrls;
            obj = datasourceContent;
            return obj;
        } catch (Exception e) {
            logger.debug(
                    DataRestResource.DATASOURCERESOURCE_GETREALTIMESTATUS_DATASOURCE_NOTEXIST,
                    this.datasourceName);
            throw new HttpException(
                    Status.CLIENT_ERROR_NOT_FOUND,
                    this.resourceManager
                            .getMessage(
                                    DataRestResource.DATASOURCERESOURCE_GETREALTIMESTATUS_DATASOURCE_NOTEXIST,
                                    this.datasourceName), e);
        }
    }

    @Override
    public boolean isUpdate() {

        return true;
    }

    @Override
    public Object getUpdatingContent() {
        // getResourceContent either returns a DatasourceContent or throws its 404, so the branch
        // below is taken whenever this line returns.
        Object result = getResourceContent();
        DatasourceUpdateInfo datasourceUpdateInfo = new DatasourceUpdateInfo();
        if (result instanceof DatasourceContent) {
            datasourceUpdateInfo.coordUnit = ((DatasourceContent) result).datasourceInfo.coordUnit;
            datasourceUpdateInfo.description = ((DatasourceContent) result).datasourceInfo.description;
            datasourceUpdateInfo.distanceUnit = ((DatasourceContent) result).datasourceInfo.distanceUnit;
        }
        return datasourceUpdateInfo;
    }

    /**
     * Returns one static child for the datasets collection, named "datasets@" plus the datasource,
     * e.g. "datasets@world", with config ID "datasets". Any failure becomes a 400.
     */
    @Override
    public List<ChildResourceInfo> getChildResourceInfos() {
        ArrayList<ChildResourceInfo> infos = new ArrayList<ChildResourceInfo>();
        try {
            ChildResourceInfo datasetsInfo = new ChildResourceInfo();

            datasetsInfo.name = "datasets" + "@" + this.datasourceName;
            datasetsInfo.path = this.getRemainingURL() + "/datasets";
            datasetsInfo.resourceConfigID = "datasets";
            datasetsInfo.resourceType = ResourceType.StaticResource;
            datasetsInfo.supportedMediaTypes = getSupportedMediaTypes(this.getResourceConfig());
            infos.add(datasetsInfo);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }
        return infos;
    }
}
