/*
 * Serves requests whose path starts with "/static/" and ignores all others. It splits the path's
 * tail into a physical path and an extension, stores the extension in the "urlPostfix" request
 * attribute, and passes the physical path to JaxrsStaticResource. The content that comes back is
 * streamed to the response. A not-modified signal from the resource becomes a 304 status. In both
 * cases the request is then marked through setHandleFinished.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.ScNotModifiedException;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class StaticContentHandler extends AbstractHandler {
    private static final String STATIC_PATH = "/static/";
    private static final int STATIC_PATH_LENGTH = STATIC_PATH.length();
    private JaxrsStaticResource staticResource = new JaxrsStaticResource();

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String path = getPathInfo(request);
        if (path.startsWith(STATIC_PATH)) {
            // Worked example: for "/static/js/app.min.js" the last slash is at 10 and the last dot
            // at 18, so postfix is "js" and the physical path is "js/app.min". For "/static/docs"
            // there is no dot, so postfix is "html" and the physical path is "docs".
            int slashIdx = path.lastIndexOf('/');
            int dotIdx = path.lastIndexOf('.');

            String postfix = null;

            // 只有最后一个 '/' 之后的 '.' 才作为扩展名分隔，避免类似 /static/file.301/file 的扩展名拆分错误

            if (dotIdx < slashIdx || dotIdx == -1) {
                postfix = "html";
            } else {
                postfix = path.substring(dotIdx + 1);
            }

            // The startsWith check above makes indexOf return 0 here, so the tail always begins
            // right after "/static/" (index 8).
            int pathSuffixIdx = path.indexOf(STATIC_PATH) + STATIC_PATH_LENGTH;
            String physicalPath = "";
            // The whole tail is kept unless the dot falls in the file name; then the physical path
            // is cut at that dot.
            if (dotIdx < slashIdx || dotIdx == -1) {
                //没有扩展名
                physicalPath = path.substring(pathSuffixIdx);
            } else {
                physicalPath = path.substring(pathSuffixIdx, dotIdx);
            }

            InputStream in = null;
            ServletOutputStream os = null;
            try {

                // 因处理扩展名
                request.setAttribute("urlPostfix", postfix);

                in = staticResource.get(physicalPath, request, response);

                // The content type is copied verbatim from the request's Accept header, not
                // derived from postfix.
                response.setContentType(request.getHeader("Accept"));

                os = response.getOutputStream();
                IOUtils.copy(in, os);
            } catch (ScNotModifiedException e) {
                // No body is written on this branch; os is still null, which closeQuietly ignores.
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            } finally {
                // The nested finally closes the input stream even if closing the output stream
                // fails.
                try {
                    IOUtils.closeQuietly(os);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
            setHandleFinished(request);
        }
    }
}
