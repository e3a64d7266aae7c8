/*
 * Exposes the proxy alias setting as a single resource: GET returns the configured
 * ProxyAliasesSetting and PUT replaces it. The body is decoded as ProxyAliasesSetting, checked
 * only by type, and then handed whole to the configuration. There is no per-field validation and
 * no operation logging here.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 代理别名服务 
 */
public class ProxyAliasesResource extends ManagerResourceBase {

    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();

    static LocLogger logger = LogUtil.getOperationLocLogger(ProxyAliasesResource.class, operationResourceManager);

    public ProxyAliasesResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations( "GET", "HEAD", "PUT"));
    }

    @Override
    public final Object getResourceContent() {
        return util.getConfiguration().getProxyAliasesSetting();
    }

    @Override
    public final Object getRequestEntityObject() {
        return getRequestEntityObject(ProxyAliasesSetting.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        // instanceof is false for null, so a missing body and a body of the wrong type both get
        // the same 400.
        if (!(requestEntityObject instanceof ProxyAliasesSetting)) {
            HttpException ex = new HttpException(resourceManager
                    .getMessage("ProxyAliasesResource.checkRequestEntityObjectValid.argument.illegal"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;

        }
    }

 
    @Override
    public final void update(Object requestEntityObject) {
        // The type test repeats the validation; a body of any other type is silently ignored.
        if (requestEntityObject instanceof ProxyAliasesSetting) {
            ProxyAliasesSetting proxyAlias = (ProxyAliasesSetting) requestEntityObject;
            util.getConfiguration().updateProxyAliasesSetting(proxyAlias);
        }
    }
}
