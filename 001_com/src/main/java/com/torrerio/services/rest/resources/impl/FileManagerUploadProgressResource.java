/*
 * Exposes the upload progress that UploadProgressListener holds statically, so every request sees
 * the same value. GET returns it as a Double, and PUT resets it to "0".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.management.UploadProgressListener;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class FileManagerUploadProgressResource extends ManagerResourceBase {
    public FileManagerUploadProgressResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "PUT"));
    }

    @Override
    public final Double getResourceContent() {

        return Double.valueOf(UploadProgressListener.getProgress());
    }

    @Override
    public void update(Object requestEntityObject) {
        // The request body is ignored; any PUT simply resets the progress.
        UploadProgressListener.setProgress("0");
    }

    /**
     * Left empty so that any entity, including none, is accepted before update runs.
     */
    public void checkRequestEntityObjectValid(Object entityObject) {
        // ignore
    }
}
