/*
 * Serves read-only license information over GET and HEAD. The content is rebuilt from
 * LicenseTypesStruct.builder on every request, and the resource always reports that it exists and
 * is not an update.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.LicenseTypesStruct;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
* 获取证书信息。
**/
public class LicenseResource extends ManagerResourceBase {

    public LicenseResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only these two verbs are allowed, so any write request is refused.
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public final Object getResourceContent() {
        return LicenseTypesStruct.builder.build();
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public boolean isUpdate() {
        return false;
    }
}
