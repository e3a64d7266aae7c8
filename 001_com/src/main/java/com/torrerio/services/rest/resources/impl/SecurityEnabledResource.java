/*
 * Exposes the security-enabled flag as a REST resource that supports GET, HEAD and PUT. GET
 * returns the flag held by the security Manager singleton. A PUT body is decoded to a Boolean and
 * checked by checkRequestEntityObjectValid, which rejects null or non-Boolean values with 400 Bad
 * Request. update then stores the value in the Manager and writes an operation log line that
 * includes request details captured when the resource was built.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class SecurityEnabledResource extends ManagerResourceBase {
    protected Manager securityManager = Manager.getInstance();
    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    private LocLogger logger = LogUtil.getLocLogger(ProviderSettingResource.class, operationResourceManager);
    private OperationLogBasicInfo opLogBasicInfo;

    public SecurityEnabledResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // Request details are captured once here, so update can append them to its log message
        // without going back to the request.
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public Object getResourceContent() {
        return securityManager.isSecurityEnabled();
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, Boolean.class);
    }

    @Override
    public final void checkRequestEntityObjectValid(Object obj) {
        // Both checks fail with 400 Bad Request, so update only ever receives a non-null Boolean.
        if (obj == null) {
            HttpException exception = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("HttpCacheResource.getResourceContent.hostInfo.null"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;

        }
        if (!(obj instanceof Boolean)) {
            HttpException exception = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("HttpCacheResource.checkRequestEntityObjectValid.param.illegal"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    @Override
    public final void update(Object obj) {
        // The cast and the unboxing in the if below depend on the checks above: a null value would
        // throw NullPointerException there.
        Boolean value = (Boolean) obj;
        securityManager.setSecurityEnabled(value);
        // 操作日志
        if (value) {
            logger.info(operationResourceManager.getMessage("SecurityEnabledResource.update.true") + opLogBasicInfo);
        } else {
            logger.info(operationResourceManager.getMessage("SecurityEnabledResource.update.false") + opLogBasicInfo);
        }
    }
}
