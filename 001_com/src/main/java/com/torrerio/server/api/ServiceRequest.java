/*
 * Wraps a servlet request to cut routing pieces out of its URI: getUriBase takes the first segment
 * after the context path, getServiceName the next one or two segments, and getPathInfo trims the
 * servlet path. dispatcher replaces what getServletPath reports, but getPathInfo still reads the
 * container's own servlet path.
 */
package com.torrerio.server.api;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 包装请求类，截取必要的 servlet 路径.
 */
public class ServiceRequest extends HttpServletRequestWrapper {
    public static final String SPLIT = "/";

    private String dispatchedServletPath;

    public ServiceRequest(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);
    }

    public String getUriBase() {
        String uri = this.getRequestURI(); // /iserver
        String contextPath = this.getContextPath(); // /iserver

        if (uri.equals(contextPath)) {
            return "";
        }

        int iContextPathLength = contextPath.length();
        String uriBase = null;
        // Searching from one past the context length skips the slash that opens the base; for
        // /iserver/rest/image/test.png with context /iserver this finds 13, giving /rest.
        int iServiceTypeStartPos = uri.indexOf(SPLIT, iContextPathLength + 1);

        if (iServiceTypeStartPos == -1) {
            uriBase = uri.substring(iContextPathLength);
        } else {
            uriBase = uri.substring(iContextPathLength, iServiceTypeStartPos);
        }

        // Stores the base as the uriBase request attribute, so getServiceName has this side effect
        // too.
        this.setAttribute("uriBase", uriBase);

        return uriBase;
    }

    public String getServiceName() {
        String serviceName = null;
        String uri = this.getRequestURI(); // /iserver/rest/image/test.png
        String contextPath = this.getContextPath(); // /iserver
        String serviceTypeStartUri = contextPath + this.getUriBase(); // /iserver/rest

        if (uri.indexOf(SPLIT, serviceTypeStartUri.length()) == -1) {
            // uri 为 /iserver/maps 或者 /iserver/rest/
            serviceName = "";
        } else {
            // uri 为 /iserver/maps/US或者 /iserver/maps/US/info
            serviceName = uri.substring(serviceTypeStartUri.length() + 1);
            // Keeps at most two segments: US/info/extra becomes US/info.
            String[] array = serviceName.split(SPLIT);
            if (array.length == 1) {
                serviceName = array[0];
            } else {
                serviceName = array[0] + SPLIT + array[1];

            }
            // servicename 去掉webapp中的type
            if (serviceName.indexOf('.') != -1) {
                // Cuts at the last dot, so image/test.png becomes image/test.
                serviceName = serviceName.substring(0, serviceName.lastIndexOf('.'));
            }
        }
        return serviceName;
    }

    @Override
    public String getServletPath() {
        if (dispatchedServletPath != null) {
            return dispatchedServletPath;
        }
        return super.getServletPath();
    }

    public void dispatcher(String servletPath) {
        this.dispatchedServletPath = servletPath;
    }

    /**
     * 返回servlet context web.xml servlet标签tag返回的path去掉start/*或ext/之后的path
     */
    @Override
    public String getPathInfo() {
        String servletPath = super.getServletPath();
        String pathInfo = servletPath;
        if (servletPath.length() == 0) {
            pathInfo = super.getPathInfo();
        }
        if (servletPath.contains("rest")) {
            if (servletPath.startsWith("/")) {
                servletPath = servletPath.substring(1);
            }
            // Drops everything up to the slash after the first segment: /rest/maps/world gives
            // /maps/world, and with no such slash the servlet path is returned whole.
            int pos = servletPath.indexOf('/');
            if (pos != -1) {
                pathInfo = servletPath.substring(pos);
            }
        } else {
            return stripServletPrefix(pathInfo, servletPath);
        }
        return pathInfo;
    }

    private String stripServletPrefix(String pathInfo, String contextPath) {
        StringTokenizer pathTokens = new StringTokenizer(pathInfo, "/");
        if (pathTokens.countTokens() == 1) { // 不含服务名和服务名对应的多个值
            return pathInfo;
        }

        StringBuffer sb = new StringBuffer();
        while (pathTokens.hasMoreTokens()) {
            String token = pathTokens.nextToken();
            // Collects the longest run of leading tokens that the second argument ends with; path
            // /maps/US/info against /iserver/maps matches /maps, stops at US and returns /US/info.
            if (contextPath.endsWith(sb.toString() + "/" + token)) {
                sb.append("/").append(token);
            } else {
                break;
            }
        }
        // The offset lines up only when the path starts with one slash and has no doubled slashes
        // before the cut.
        return pathInfo.substring(sb.length());
    }

}
