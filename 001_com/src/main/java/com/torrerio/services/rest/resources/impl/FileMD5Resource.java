/*
 * Serves a GET or HEAD request by reading the "paths" query parameter, trimming it and passing it
 * to FileManagerUtil for MD5 computation. Requests without the parameter, or with only whitespace,
 * get a 400 response with a localized message.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.springframework.util.StringUtils;

/**
 * 获取文件MD5值资源
 */

public class FileMD5Resource extends ManagerResourceBase {

    /**
     * Shared by all instances; supplies the localized text for the 400 error.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    public FileMD5Resource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> lstSupportedMediaTypes = super.getSupportedMediaTypes();
        if (lstSupportedMediaTypes != null) {
            // Only the HTML media type is dropped, so the MD5 result is offered in the parent's
            // other formats; a null list is passed through unchanged.
            lstSupportedMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstSupportedMediaTypes;
    }

    @Override
    public final Object getResourceContent() {
        String paths = null;
        Form form = getRequest().getResourceRef().getQueryAsForm();
        if (form != null) {
            // Restlet's getValues joins every "paths" value with commas, so repeated parameters
            // reach getMD5 as one string.
            paths = form.getValues("paths");
            if (paths != null) {
                paths = paths.trim();
            }
        }
        // Trimming first means "   " counts as empty and is rejected with 400.
        if (form == null || StringUtils.isEmpty(paths)) {
            throw new HttpException(400,
                    resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "paths"));
        }
        return FileManagerUtil.getInstance().getMD5(paths);
    }
}
