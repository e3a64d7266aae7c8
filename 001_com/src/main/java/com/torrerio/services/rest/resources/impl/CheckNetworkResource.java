/*
 * Accepts a POSTed TransportationAnalystSetting and runs UGCTransportationAnalystProvider.check on
 * its network data. The returned CheckNetworkResult goes back inside a PostResult as its child
 * content, with no child URL. No validation is applied to the body between decoding and the check.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.TransportationCheckUtil;
import com.torrerio.services.providers.UGCTransportationAnalystProvider;
import com.torrerio.services.rest.PostResult;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 检查网络数据。
 * 
 * <b>POST (POST 参数)</b><br/>
 * TransportationAnalystSetting
 * 
 * <b> POST 返回对象</b><br/>
 * CheckNetworkResult，检查结果
 */
public class CheckNetworkResource extends ManagerResourceBase {
    /**
     * @param context
     *            上下文环境
     * @param request
     *            请求
     * @param response
     *            响应
     */
    public CheckNetworkResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }

    private void buildBaseVariableMap() {
        // POST is the only supported operation.
        this.setSupportedOperations(util.supportedOperations("POST"));
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, TransportationAnalystSetting.class);
    }

    /**
     * Performs no checks, so the decoded setting goes to check unchanged.
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    @Override
    public final PostResult createChild(Object requestEntityObject) {
        TransportationCheckUtil.CheckNetworkResult rs = UGCTransportationAnalystProvider
                .check((TransportationAnalystSetting) requestEntityObject);

        PostResult res = new PostResult();

        // The check result is the response content; childUrl stays null because no child resource
        // is created at a new address.
        res.childContent = rs;
        res.childUrl = null;
        return res;

    }

}
