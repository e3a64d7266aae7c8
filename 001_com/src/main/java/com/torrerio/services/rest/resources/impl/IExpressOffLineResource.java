/*
 * Offline authorization resource for the "IEXPRESS" type. On construction it loads both the
 * pending and the authorized entries from their files, and GET delegates to doGetResourceContent
 * with the parsed URL parameters.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * iExpress 类型的离线授权信息资源。
 */
@SuppressWarnings({"rawtypes"})
public class IExpressOffLineResource extends OffLineResourceBase {

    public IExpressOffLineResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Both lists are loaded on every construction, so each request reads the files again.
        this.toBeAuthorizedInfos = writer.loadUnauthorizedInfos(
                ManagementRestUtil.getUnAuthourityFile(), "IEXPRESS");
        this.authorizedInfos = writer.loadAuthorizedInfos(
                ManagementRestUtil.getAuthourityFile(), "IEXPRESS");

    }

    @Override
    public Object getResourceContent() {
        return doGetResourceContent(this.getParamMap());
    }

    @Override
    public Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> arithParamClass = new HashMap<String, Class>();
        arithParamClass.put("queryModel", String.class);
        arithParamClass.put("pageIndex", int.class);
        return arithParamClass;
    }
}
