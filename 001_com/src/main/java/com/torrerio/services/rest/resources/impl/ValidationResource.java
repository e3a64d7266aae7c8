/*
 * Answers validation requests whose body is a ValidateInfo pair of type and value.
 * checkRequestEntityObjectValid rejects a missing, unsupported or failing value with HTTP 400,
 * using a separate check for each type. createChild produces a result only for WORKSPACE and
 * DATASTOREDATA: the first comes from the workspace info getter, and the second fetches a JSON
 * description and reports its DataType. Workspace references taken during a POST are released in
 * createChild's finally block, and GET returns no content.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.impl.RequestTool;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ValidationResource extends ManagerResourceBase {
    /**
     * Supplies the localized error messages used in the HTTP 400 responses.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    /**
     * Taken from util in the constructor; the public setter can replace it afterwards.
     */
    private WorkspaceInfoGetter workspaceInfoGetter;
    private RequestTool requestTool;

    public ValidationResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only these three methods are accepted by this resource.
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST"));
        workspaceInfoGetter = util.getWorkspaceInfoGetter();
        requestTool = RequestTool.instance;
    }

    public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        this.workspaceInfoGetter = workspaceInfoGetter;
    }
    
    @Override
    public PostResult createChild(Object entityObj) {
        // The null body is rejected with 400 before the cast below, which would otherwise have
        // nothing to inspect.
        if (entityObj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ValidateInfo is necessary");
        }
        ValidateInfo validateInfo = (ValidateInfo) entityObj;
        PostResult postResult = new PostResult();
        try {
            // Runs before the null-type check. This still works on a null type because
            // "WORKSPACE".equals(null) is false, so the lookup is skipped.
            checkWorkspaceConnection(validateInfo);
            // The result is returned in this response rather than produced later.
            postResult.isAsynchronizedReturn = false;
            if (validateInfo.type == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.type.null"));                
            }
            // Both branches need a non-null value and creatingResourceReturn() to be true;
            // otherwise childContent stays unset. Type matching here ignores case.
            if (validateInfo.type.equalsIgnoreCase("WORKSPACE") && validateInfo.value != null && creatingResourceReturn()) {
                postResult.childContent = workspaceInfoGetter.getValidateResult(validateInfo);
            }
            if (validateInfo.type.equalsIgnoreCase("DATASTOREDATA") && validateInfo.value != null && creatingResourceReturn()) {
                postResult.childContent = getDatastoreData(validateInfo);
            }
        } finally {
            // The finally block repeats the null checks because it also runs after the null-type
            // exception, when type may be null.
            if (validateInfo.type != null && validateInfo.type.equalsIgnoreCase("WORKSPACE") && validateInfo.value != null) {
                util.removeWorkspaceReference(validateInfo.value, this);
            }
        }
        return postResult;
    }
    
    private void checkWorkspaceConnection(ValidateInfo validateInfo) {
        if ("WORKSPACE".equals(validateInfo.type)) {
            if (util.getWorkspace(validateInfo.value, this) == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, 
                        resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.workspaceConnection.notValid"));                
            }
        }
    }

    
    /**
     * Requests the value with ".json" appended (for example "store/a" becomes "store/a.json") and
     * maps the JSON "type" field to a DataType by its exact enum name.
     */
    private Object getDatastoreData(ValidateInfo validateInfo) {
        Map data = Maps.newConcurrentMap();
        // Every failure inside the try becomes the same IllegalArgumentException, including the
        // blank-reply exception, bad JSON, an unknown enum name from valueOf, and JSONObject.get
        // throwing on a missing "type" key.
        try {
            String str = requestTool.request(validateInfo.value + ".json");
            if (StringUtils.isBlank(str)) {
                throw new IllegalArgumentException(
                        "datastore data url  is not valid ,there is no dataset infomation available !");
            } else {
                JSONObject object = new JSONObject(str);
                if (object.get("type") != null) {
                    data.put("datatype", DataType.valueOf(object.get("type").toString()));
                    return data;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "datastore data url  is not valid ,there is no dataset infomation available !");
        }
        return data.put("datatype", DataType.WORKSPACE);
    }


    @Override
    public final Object getRequestEntityObject() {
        // Converts the request body into a ValidateInfo through util.
        return util.getRequestEntityObject(this, ValidateInfo.class);
    }

    /**
     * The checks run in order and the first failure wins. Type and value must be non-null, and the
     * type must be supported. After that only FILE, URL, DATASOURCE, IP and GeoDbConn get a
     * further check; WORKSPACE and DATASTOREDATA pass here unchecked.
     */
    public final void checkRequestEntityObjectValid(Object entityObj) {
        if (entityObj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ValidateInfo is necessary");
        }
        ValidateInfo validateInfo = (ValidateInfo) entityObj;
        if (validateInfo.type == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.type.null"));
        }
        if (validateInfo.value == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.value.null"));
        }
        // The not-supported message is filled with the value rather than the type.
        if (!isSupportedType(validateInfo.type)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(
                            "ValidationResource.checkRequestEntityObjectValid.type.notSupported", validateInfo.value));
        }
        // Each type-specific check compares the type case-sensitively, so only the exact spelling
        // triggers it.
        if ("FILE".equals(validateInfo.type)
                && !util.checkFileExisted(validateInfo.value)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(
                            "ValidationResource.checkRequestEntityObjectValid.file.notExist", validateInfo.value));
        }
        if ("URL".equals(validateInfo.type)
                && !util.checkUriExisted(validateInfo.value)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(
                            "ValidationResource.checkUriExisted.url.notAvaliavle", validateInfo.value));
        }
        if ("DATASOURCE".equals(validateInfo.type)
                && !util.checkDataSourceValid(validateInfo.value)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(
                            "ValidationResource.checkRequestEntityObjectValid.checkDataSourceValid.notValid"));
        }
        if ("IP".equals(validateInfo.type) && !util.checkIPValid(validateInfo.value)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.ip.notValid"));
        }
        if ("GeoDbConn".equals(validateInfo.type) && !util.checkGeoDBConnect(validateInfo.value)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "geoprocessor dbconfig error");
        }
    }

    /**
     * The match is exact and case-sensitive, so "file" is rejected and "GeoDbConn" must keep its
     * mixed case. A new list is built on every call.
     */
    private boolean isSupportedType(String type) {
        List<String> supportedType = Lists.newArrayList("FILE", "URL", "WORKSPACE", "DATASTOREDATA",
                "IP", "GeoDbConn", "DATASOURCE");
        return supportedType.stream().filter(predicate -> predicate.equals(type)).count() > 0;
    }

    @Override
    public final Object getResourceContent() {
        return null;
    }

}
