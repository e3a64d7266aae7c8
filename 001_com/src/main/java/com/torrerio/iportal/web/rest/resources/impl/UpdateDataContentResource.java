/*
 * Accepts a POST whose body updates data at a path fixed when the resource is built, streaming the
 * request through the storage helper. It answers 200 with no body once update returns, and
 * exceptions from the helper propagate.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * iportal用于直接更新数据
 * 
 * method: POST
 * 
 */
public class UpdateDataContentResource extends JaxrsResourceBase {

    private HttpServletFileStreamStorageHelper storageHelper;
    private String dataPath;

    public UpdateDataContentResource(HttpServletFileStreamStorageHelper storageHelper,
            String dataPath) {
        this.storageHelper = storageHelper;
        this.dataPath = dataPath;
    }

    @POST
    public Response set(@Context HttpServletRequest request) throws IOException,
            InterruptedException, TimeoutException {
        // getContentLength gives -1 when the length is unknown, and that value reaches the helper
        // unchanged.
        this.storageHelper.update(this.dataPath, request, request.getContentLength());
        return Response.ok().build();
    }
}
