/*
 * Exposes a directory listing and deletion over REST. GET passes the path and optional filters
 * query parameters to FileManagerUtil.getFileInfos and returns its result. DELETE removes a file
 * or folder named by a path relative to the publishPath directory in the server home. Both reject
 * a blank path with status 400, and HTML is not offered as a response type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 目录资源
 */

public class FileListResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static final String PUBLISH_PATH_NAME = "publishPath";

    public FileListResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "DELETE"));
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // Removes TEXT_HTML from the list the base class returns, changing that list in place
        // before returning it.
        List<MediaType> lstSupportedMediaTypes = super.getSupportedMediaTypes();
        if (lstSupportedMediaTypes != null) {
            lstSupportedMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstSupportedMediaTypes;
    }

    @Override
    public final Object getResourceContent() {
        Form form = getRequest().getResourceRef().getQueryAsForm();
        String path = null;
        if (form != null) {
            path = form.getValues("path");
            if (path != null) {
                path = path.trim();
            }
        }
        // A path of only whitespace is trimmed to empty above, so it also gets the 400 response.
        if (form == null || StringUtils.isEmpty(path)) {

            throw new HttpException(400,
                    resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "path"));
        }
        // Filters may stay null and are passed through to getFileInfos unchanged.
        String filters = form.getValues("filters");
        if (filters != null) {
            filters = filters.trim();
        }
        return FileManagerUtil.getInstance().getFileInfos(path, filters);
    }

    /**
     * 删除指定文件/文件夹
     */
    @Override
    public void doDelete() {
        // path 是相对路径
        String path = getURLParameter().get("path");
        if (StringUtils.isBlank(path)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the path to be deleted is blank.");
        }
        // These prefix tests reject only leading traversal forms. Embedded ones such as
        // "a/../../x" are caught by the normalized containment check below.
        if (path.startsWith("../") || path.startsWith("~") || path.startsWith("./..")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "the path to be deleted should be a relative path, and can not point to parent directory.");
        }
        if (new File(path).isAbsolute()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the path should be a relative path.");
        }
        // For example, the path "maps/a.smwu" becomes the server home followed by
        // "publishPath/maps/a.smwu".
        String absolutePath = Tool.getIserverHome() + PUBLISH_PATH_NAME + "/" + path;
        File file = new File(absolutePath);
        // 规范化后仍须位于发布目录之内
        File publishDir = new File(Tool.getIserverHome() + PUBLISH_PATH_NAME);
        // Both sides are made absolute and normalized before comparing, so ".." segments inside
        // the path are resolved first.
        if (!file.getAbsoluteFile().toPath().normalize()
                .startsWith(publishDir.getAbsoluteFile().toPath().normalize())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "the path to be deleted should be a relative path, and can not point to parent directory.");
        }
        if (!file.exists()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the path is not exist.");
        }
        // deleteQuietly removes directories recursively and swallows failures, so a partial
        // deletion still ends the request without an error.
        FileUtils.deleteQuietly(file);
    }
}
