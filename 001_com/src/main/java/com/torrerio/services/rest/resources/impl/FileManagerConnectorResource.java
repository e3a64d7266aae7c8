/*
 * Backs the web file manager. The constructor builds a FileManager over the server home with the
 * upload list from ManagementServlet and reads mode, path and extensions from the query. GET
 * dispatches on mode to FileManager or FileManagerUtil and returns a JSON string. POST performs an
 * upload. The field result carries each outcome; when it is still null, fileManager.getError()
 * supplies the response. When extensions is present, it both sets the FileManager filters and is
 * echoed into the JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.FileManager;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.rest.servlets.ManagementServlet;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Cookie;
import org.restlet.data.Status;
import org.restlet.util.Series;
import org.slf4j.cal10n.LocLogger;

/**
 * 文件管理
 */

public class FileManagerConnectorResource extends ManagerResourceBase {

    private FileManager fileManager;

    /**
     * Set by whichever branch of getResourceContent or createChild runs. When it stays null, it is
     * replaced by fileManager.getError() before being serialized.
     */
    private JSONObject result = null;

    private String mode = "";

    private String path = "";

    private String extensions = "";

    private String ioExceptionMsg = null;

    /**
     * Filled from the docRoot cookie only in getFolderInfo, and only when no work directory is
     * configured.
     */
    private String docRoot = "";

    /**
     * Built up by getFolderInfo from extensions, or set to the default map-file patterns.
     */
    private String filters = "";

    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private static final LocLogger logger = LogUtil.getLocLogger(FileManagerConnectorResource.class,
            resourceManager);

    public FileManagerConnectorResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
        // 设置上传的文件列表
        List fileList = ManagementServlet.UPLOADREQUESTFILELIST.get();
        fileManager = new FileManager(Tool.getIserverHome(), request, fileList);
        // 如果是集群，允许覆盖已上传的文件
        if (util.getServerConfiguration().getClusterControllableSetting().enabled) {
            fileManager.setOverwrite(true);
        }
        try {
            mode = request.getResourceRef().getQueryAsForm().getValues("mode");
            path = request.getResourceRef().getQueryAsForm().getValues("path");
            extensions = request.getResourceRef().getQueryAsForm().getValues("extensions");
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param name is necessary", e);
        }

        // Only a missing mode is rejected. An empty mode passes here, skips all dispatching in
        // getResourceContent and returns fileManager.getError().
        if (mode == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param mode is necessary");
        }

        if (extensions != null && !extensions.isEmpty()) {
            // Applies the raw extensions value to the FileManager; getFolderInfo separately turns
            // it into glob patterns.
            fileManager.setFilters(extensions);
        }
    }

    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations("GET", "POST"));
    }

    @Override
    public PostResult createChild(Object requestEntityObject) {
        PostResult result = new PostResult();

        // 判断请求过程中是否发生异常
        this.ioExceptionMsg = ManagementServlet.UPLOADIOEXCEPTIONMSG.get();
        // An upload I/O error recorded by ManagementServlet is returned as its raw message rather
        // than as JSON, and no upload is attempted.
        if (ioExceptionMsg != null) {
            result.childContent = ioExceptionMsg;
        } else {
            mode = "upload";
            this.result = fileManager.add();
            if (this.result == null) {
                // A null add result means the upload failed, so the FileManager's error JSON is
                // returned instead.
                this.result = fileManager.getError();
            }
            result.childContent = this.result.toString();
        }

        // Clears the per-instance copy only; the value held by ManagementServlet is not touched
        // here.
        this.ioExceptionMsg = null;

        return result;
    }

    public void checkRequestEntityObjectValid(Object entityObject) {
        // ignore
    }

    /**
     * Map 转换为 Json
     */
    private JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException stops the loop and is logged; entries already added stay in the
            // returned object.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtil.logException(logger, e);
        }
        return json;
    }

    @Override
    public final Object getResourceContent() {
        if (StringUtils.isNotEmpty(mode)) {
            if (mode.equals("getinfo")) {
                // getInfo runs only if setGetVar accepts the path; otherwise result stays null and
                // the error JSON is returned.
                if (fileManager.setGetVar("path", path)) {
                    result = fileManager.getInfo();
                }
            } else if (mode.equals("getfolder")) {
                result = getFolderInfo();
            } else if (mode.equals("getmd5")) {
                Map<String, String> map = fileManager.getMD5();
                // An empty digest map leaves result null, so the response falls back to getError.
                // The map is cleared after it has been copied into JSON.
                if (map.size() > 0) {
                    result = toJson(map);
                    map.clear();
                }
            } else if (mode.equals("editCookiePath")) {
                // 更新Cookie的时候，因为接收了path这个参数
                String dirpath = this.path;
                result = fileManager.editCookiePath(dirpath);
            } else if (mode.equals("editRelativePath")) {
                result = fileManager.editRelativePath(path);
            } else if (mode.equals("getRelativePath")) {
                result = fileManager.getRelativePath(path);
            } else if (mode.equals("getRoots")) {
                result = fileManager.getRoots();
            } else if (mode.equals("testPath")) {
                result = fileManager.testPath(path);
                // 获取实际路径
            } else if (mode.equals("getActualPath")) {
                String relativePath = com.torrerio.services.rest.management.FileManagerUtil.getInstance().getActualPath(
                        path);
                // Returns early, so extensions is never added to this response. A null actual path
                // is quoted as the text "null", giving {"result":"null"}.
                return String.format("{\"result\":%s}", JSONObject.quote(String.valueOf(relativePath)));
            } else {
                // Records the mode error in the FileManager; result stays null, so getError
                // returns it below.
                fileManager.error(fileManager.lang("MODE_ERROR"));
            }
        }
        if (result == null) {
            result = fileManager.getError();
        }
        if (extensions != null && !extensions.isEmpty()) {
            try {
                // Echoes the requested extensions into whatever JSON is returned, including error
                // JSON.
                result.put("extensions", extensions);
            } catch (JSONException e) {
                logger.warn(resourceManager.getMessage("FileManagerConnectorResource.json.exception"), e);
            }
        }
        return result.toString();
    }

    /**
     * 获取指定文件夹下的所有文件
     */
    private JSONObject getFolderInfo() {
        Series<Cookie> cookies = getRequest().getCookies();
        // The cookie is consulted only without a work directory. folderPath then joins docRoot and
        // path with no separator, so docRoot "/data/" and path "maps" give "/data/maps".
        if (StringUtils.isBlank(FileManagerUtil.getInstance().getWorkDir())) {
            if (cookies.getValues("docRoot") != null) {
                docRoot = URLDecoder.decode(cookies.getValues("docRoot"));
            }
        }
        String folderPath = docRoot + path;

        if (!StringUtils.isBlank(extensions)) {
            // Turns the pipe-separated list into glob patterns; for example, "smwu|sxw" becomes
            // "*.smwu;*.sxw;".
            String[] split = extensions.split("\\|");
            for (String s : split) {
                filters = filters + "*." + s + ";";
            }
        } else {
            // Without extensions, only the four map workspace suffixes are listed.
            filters = "*.smwu;*.sxwu;*.sxw;*.smw";
        }

        List fileInfos = FileManagerUtil.getInstance().getFileInfos(folderPath, filters);
        // The request's own path is passed alongside the file list, so the JSON is built relative
        // to it rather than to folderPath.
        return FileManagerUtil.getInstance().getJsonFileInfos(fileInfos, path);
    }
}
