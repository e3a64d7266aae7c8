/*
 * Exposes the HAR log settings of the server configuration for reading and replacing. GET and HEAD
 * return the configuration's HarLogConfig. A PUT body is parsed as a HarLogConfig, checked for
 * null and type, and passed to updateHarLogConfig. For PUT, getRequestEntityParamInfo marks the
 * body as splittable and describes it with the three fields listed in getFieldMappingForClass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.HarLogConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * har配置Resource
 */
public class HarConfigResource extends ManagerResourceBase {

    public HarConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only GET, HEAD and PUT are accepted.
        setSupportedOperations(util.supportedOperations(org.restlet.data.Method.GET.getName(),
                org.restlet.data.Method.HEAD.getName(), org.restlet.data.Method.PUT.getName()));
    }

    @Override
    public final boolean isResourceExist() {
        // Always reports the resource as existing, so reads and updates never end in not-found.
        return true;
    }

    @Override
    public final Object getResourceContent() {
        return this.util.getConfiguration().getHarLogConfig();
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, HarLogConfig.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        // A null body and a body of another type are each rejected with 400 and a fixed message.
        if (requestEntityObject == null) {
            HttpException httpException = new HttpException("HarConfigResource requestEntity is null");
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }
        if (!(requestEntityObject instanceof HarLogConfig)) {
            HttpException httpException = new HttpException("HarConfigResource requestEntity is not harLogConfig");
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }
    }

    @Override
    public final void update(Object requestEntityObject) {
        // The cast relies on the entity having passed checkRequestEntityObjectValid; any other
        // type would throw ClassCastException here.
        HarLogConfig harConfig = (HarLogConfig) requestEntityObject;

        util.getConfiguration().updateHarLogConfig(harConfig);

    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(org.restlet.data.Method requestMethod) {
        // A null method throws, and any method other than PUT returns null, meaning no body
        // description.
        if (requestMethod == null) {
            throw new IllegalArgumentException("HarConfigResource request method is null");
        }
        if (requestMethod.equals(org.restlet.data.Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false; // harConfig可以拆分
            Map<String, Class> fieldMapping = getFieldMappingForClass(HarLogConfig.class);
            requestEntityParamInfo.fieldMapping = fieldMapping;
            return requestEntityParamInfo;
        }
        return null;
    }

    @Override
    protected final Map<String, Class> getFieldMappingForClass(Class classz) {
        Map<String, Class> fieldMapping = new HashMap<String, Class>();
        fieldMapping.put("enabled", Boolean.class);
        fieldMapping.put("name", String.class);
        fieldMapping.put("monitorURLs", String[].class);
        return fieldMapping;
    }
}
