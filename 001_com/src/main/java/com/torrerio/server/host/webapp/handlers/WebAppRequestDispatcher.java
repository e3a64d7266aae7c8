/*
 * Hands forward and include calls straight to a single servlet, without any container lookup.
 * Before the call, the request is wrapped so that it reports a fixed servlet path. The constructor
 * builds that path from the mapping it is given: it strips one trailing "*", then one trailing
 * "/", URL-encodes the result, puts the slashes back, and turns "+" into "%20". The wrapper also
 * recomputes getPathInfo. For a servlet path containing "rest", path info is everything from that
 * path's second segment onward. Otherwise, path info is the original path with its leading
 * segments removed wherever they match the end of the servlet path.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Simple request dispatcher which holds onto a servlet reference.
 */
public class WebAppRequestDispatcher implements RequestDispatcher {

    private String servletPath;

    private Servlet servlet;

    public WebAppRequestDispatcher(String servletPath, Servlet servlet) {
        String processedPath = servletPath;

        if (processedPath.endsWith("*")) {
            processedPath = processedPath.substring(0, processedPath.length() - 1);
        }

        if (processedPath.endsWith("/")) {
            processedPath = processedPath.substring(0, processedPath.length() - 1);
        }

        this.servletPath = processedPath;
        // The one-argument encode is deprecated and uses the platform default charset.
        this.servletPath = URLEncoder.encode(this.servletPath);
        this.servletPath = this.servletPath.replace("%2F", "/");
        this.servletPath = this.servletPath.replace("+", "%20");

        this.servlet = servlet;
    }

    public String getServletPath() {
        return servletPath;
    }

    private HttpServletRequest wrapRequest(ServletRequest inRequest) {
        RequestWrapper result = new RequestWrapper((HttpServletRequest) inRequest);
        result.setServletPath(servletPath);
        return result;
    }

    @Override
    public void forward(ServletRequest inRequest, ServletResponse outResponse)
            throws ServletException, IOException {
        // forward and include behave the same: both call service directly with the wrapped
        // request.
        servlet.service(wrapRequest(inRequest), outResponse);
    }

    @Override
    public void include(ServletRequest inRequest, ServletResponse outResponse)
            throws ServletException, IOException {
        servlet.service(wrapRequest(inRequest), outResponse);
    }

    /** 拦截HttpServletRequest中get servletPath 与 get pathInfo的职责. */
    private static class RequestWrapper extends HttpServletRequestWrapper {

        public RequestWrapper(HttpServletRequest request) {
            super(request);
        }

        public void setServletPath(String servletPath) {
            this.servletPathOverride = servletPath;
        }

        /**
         * wrapRequest fills this right after construction; both getServletPath and getPathInfo
         * read it.
         */
        private String servletPathOverride;

        @Override
        public String getServletPath() {
            return servletPathOverride;
        }

        @Override
        public String getPathInfo() {
            // The original servlet path is tried first. If it is empty, the original path info is
            // used, and "/" is used if that is null.
            String pathInfo = super.getServletPath();
            if (pathInfo.length() == 0) {
                pathInfo = super.getPathInfo();
            }

            if (pathInfo == null) {
                pathInfo = "/";
            }

            // Example: "/rest/maps/world" loses its slash to become "rest/maps/world", the first
            // slash is at 4, and path info becomes "/maps/world". The field itself is reassigned,
            // so getServletPath returns the value without the leading slash after this call. If
            // there is no second slash, the path info found above is kept.
            if (servletPathOverride.contains("rest")) {
                //去掉开头的 '/' 后，取第一个 '/' 及之后的部分作为 pathInfo
                if (servletPathOverride.startsWith("/")) {
                    servletPathOverride = servletPathOverride.substring(1);
                }
                int idx = servletPathOverride.indexOf('/');
                if (idx != -1) {
                    pathInfo = servletPathOverride.substring(idx);
                }
            } else {
                pathInfo = trimMatchedPrefix(pathInfo, servletPathOverride);
            }
            return pathInfo;
        }

        /**
         * 从path的左边逐段截取，只要已截取的部分是prefix的结尾就继续，返回剩余部分，如path = "/path1/path2/path3"，prefix=
         * "/path0/path1"，则返回"/path2/path3"
         *
         * @param path   可能有部分路径和prefix的结尾相同
         * @param prefix 前缀路径串
         * @return 从path从前到后截取与prefix结尾相同部分后的剩余部分
         */
        private String trimMatchedPrefix(String path, String prefix) {
            StringTokenizer tokenizer = new StringTokenizer(path, "/");
            // A single-segment path such as "/map" is returned unchanged.
            if (tokenizer.countTokens() == 1) {
                return path;
            }

            StringBuffer commonPath = new StringBuffer();
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Example: for path "/path1/path2/path3" and prefix "/path0/path1", "/path1" ends
                // the prefix and is kept, but "/path1/path2" does not, so substring(6) gives
                // "/path2/path3". Matched segments must form one contiguous run at the end of the
                // prefix.
                if (prefix.endsWith(commonPath.toString() + '/' + token)) {
                    commonPath.append('/').append(token);
                } else {
                    break;
                }
            }
            return path.substring(commonPath.length());
        }
    }
}
