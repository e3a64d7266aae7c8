/*
 * Serves a GET from one shared instance that registers itself as the current resource each time it
 * is fetched.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.ws.rs.GET;

/**
 * 无实现，始终返回成功
 * <p>
 * method: GET
 */
public class MessagesResource extends IportalJaxrsResourceBase {
    private static final MessagesResource instance = new MessagesResource();

    private MessagesResource() {
        // Instance field initializers run before this body, so result already exists here though
        // declared below.
        result.setSucceed(true);
    }

    private MethodResult result = new MethodResult();

    @GET
    public MethodResult get() {
        return result;
    }

    public static MessagesResource getInstance() {
        JaxrsResourceBase.setCurrent(instance);
        return instance;
    }
}
