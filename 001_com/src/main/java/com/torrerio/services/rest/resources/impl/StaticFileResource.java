/*
 * Serves static files under the REST root's static/ path, through GET only. initialize, called
 * from the constructor, takes the part of the request path after rootPath + "static/" and maps it
 * into staticFiles/. It opens the file from the context class loader, or else from the staticFiles
 * directory relative to the working directory. The opened stream is the resource content and
 * decides isResourceExist; getPreferredVariant picks a media type from the file extension, and
 * getLastModified reads the file's time on disk.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 静态资源
 */
public class StaticFileResource extends ResourceBaseAdapter {
    /**
     * A static logger with messages localized for the default locale; it is used only to warn when
     * a file cannot be opened.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(StaticFileResource.class);
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * Stays null when the path leaves staticFiles or the file is not found; isResourceExist then
     * reports the resource as missing.
     */
    private InputStream resourceStream;
    private String resourcePath;

    public StaticFileResource(Context context, Request request, Response response) {
        super(context, request, response);
        initialize();
    }

    @Override
    protected void initialize() {
        super.initialize();
        String rootPath = getRestContext().getRestConfig().getRootPath();
        // Ensures a single slash before static/; for example, rootPath "/rest" gives
        // "/rest/static/".
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        String staticPath = rootPath + "static/";

        // 查找static在请求路径中的位置，以便截取静态资源所在路径
        String reqPath = this.getRequest().getResourceRef().getPath(true);
        // Uses the first match; for example, "/rest/static/js/a.js" with staticPath
        // "/rest/static/" gives index 0 and relative path "js/a.js".
        int index = reqPath.indexOf(staticPath);
        if (index == -1) {
            // A request path without the static prefix cannot be mapped, so initialization fails
            // with IllegalStateException.
            throw new IllegalStateException(resourceManager.getMessage("StaticFileResource.initialize.paramInRequestPath.notValid", staticPath));
        }

        // 取静态文件的相对路径
        this.resourcePath = reqPath.substring(index + staticPath.length());

        // 从staticFiles文件夹中找资源
        this.resourcePath = "staticFiles/" + resourcePath;

        // 只支持 get 方法
        List<String> supportedOperation = new ArrayList<String>();
        supportedOperation.add("GET");
        this.setSupportedOperations(supportedOperation);

        // 从 classPath 和 staticFiles 文件夹中找资源
        File resDir = new File("staticFiles");
        // Canonical paths resolve "..", so a path that leaves staticFiles returns early with no
        // stream.
        if (!isInsideDirectory(resDir, new File(this.resourcePath))) {
            return;
        }
        // The class path is checked first, so a class path resource wins over a file of the same
        // name on disk.
        this.resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.resourcePath);
        if (this.resourceStream == null) {
            File resFile = new File(this.resourcePath);
            if (isInsideDirectory(resDir, resFile) && resFile.exists()) {
                try {
                    this.resourceStream = new FileInputStream(resFile);
                } catch (FileNotFoundException e) {
                    // A failed open is only logged; the stream stays null and the resource reports
                    // as missing.
                    logger.warn(resourceManager.getMessage("newFileInputStream.failed", resFile.getName()));
                }
            }
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant v = new Variant();
        MediaType mediaType = null;
        String path = getRequest().getResourceRef().getPath();
        // Uses the text after the last slash and after the last dot, so "a.min.js" maps to
        // JavaScript; the comparison is case-sensitive, so "LOGO.PNG" falls to application/data.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int index = fileName.lastIndexOf('.');
        if (index == -1) {
            mediaType = new MediaType("application/data");
        } else {
            String extName = fileName.substring(index + 1);
            if (extName.equals("js")) {
                mediaType = MediaType.TEXT_JAVASCRIPT;
            } else if (extName.equals("css")) {
                mediaType = MediaType.TEXT_CSS;
            } else if (extName.equals("png")) {
                mediaType = MediaType.IMAGE_PNG;
            } else if (extName.equals("bmp")) {
                mediaType = MediaType.IMAGE_BMP;
            } else if (extName.equals("jpg")) {
                mediaType = MediaType.IMAGE_JPEG;
            } else if (extName.equals("jpeg")) {
                mediaType = MediaType.IMAGE_JPEG;
            } else if (extName.equals("gif")) {
                mediaType = MediaType.IMAGE_GIF;
            } else {
                mediaType = new MediaType("application/data");
            }
        }
        v.setMediaType(mediaType);
        return v;
    }

    @Override
    public Object getResourceContent() {
        return this.resourceStream;
    }

    @Override
    public boolean isResourceExist() {
        return this.resourceStream != null ? true : false;
    }

    @Override
    public long getLastModified() {
        // File.lastModified returns 0 for a path that is not on disk, such as a resource found
        // only on the class path.
        File file = new File(resourcePath);
        return file.lastModified();
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The appended separator stops a sibling such as "staticFilesX" from passing the
            // prefix test.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
}
