package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.ScNotModifiedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves the pages' static files (scripts, styles, images) under "static/" from the classpath
 * directory "staticFiles/". A file not changed since the client's If-Modified-Since date is answered
 * with 304 through ScNotModifiedException; a missing file, or a path reaching outside
 * "staticFiles/", with 404.
 */
@Path("static")
public class JaxrsStaticResource {

    @GET
    @Path("{path:.+}")
    public InputStream get(@PathParam("path") String path, @Context HttpServletRequest request,
            @Context HttpServletResponse response) throws IOException {
        // normalize answers null when ".." climbs above the start, as in "../x", and such a path
        // gets 404.
        String normalizedPath = FilenameUtils.normalize(path, true);
        // StaticContentHandler hands the path without its extension and the extension as the
        // request attribute "urlPostfix".
        Object urlPostfix = request.getAttribute("urlPostfix");
        // The extension is added only when the path carries none, so "a.js" with postfix "js" does
        // not become "a.js.js".
        if (normalizedPath != null && urlPostfix instanceof String && FilenameUtils.getExtension(normalizedPath).isEmpty()) {
            normalizedPath = normalizedPath + "." + urlPostfix;
        }
        // A nonzero prefix length means an absolute or drive-prefixed path such as "/x" or "C:x",
        // which is refused.
        URL url = normalizedPath == null || FilenameUtils.getPrefixLength(normalizedPath) != 0 ? null
                : Thread.currentThread().getContextClassLoader().getResource("staticFiles/" + normalizedPath);
        if (url == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, path);
        }
        URLConnection connection = url.openConnection();
        // HTTP dates hold whole seconds, so milliseconds are cut before comparing: 12345678
        // becomes 12345000. Without this a client's echoed date would compare as older.
        long lastModified = connection.getLastModified() / 1000 * 1000;
        // The header value is -1 when absent, so no 304 is sent then.
        long ifModifiedSince = request.getDateHeader("If-Modified-Since");
        // A lastModified of 0 means the date is unknown: the file is always sent, without a
        // Last-Modified header.
        if (lastModified > 0 && ifModifiedSince >= lastModified) {
            throw new ScNotModifiedException(HttpServletResponse.SC_NOT_MODIFIED);
        }
        if (lastModified > 0) {
            response.setDateHeader("Last-Modified", lastModified);
        }
        return connection.getInputStream();
    }
}
