/*
 * Read-only resource that answers GET and HEAD with the proxy service information held in the
 * configuration; it has no write handlers.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ProxyCountResource extends ManagerResourceBase {

    public ProxyCountResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations( "GET", "HEAD"));
    }

    @Override
    public final Object getResourceContent() {
        return util.getConfiguration().getProxyServiceInfos();
    }
}
