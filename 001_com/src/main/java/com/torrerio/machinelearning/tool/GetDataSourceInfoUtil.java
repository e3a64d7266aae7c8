/*
 * Derives the base URL of the current servlet mapping, plus the HTTP method, as template
 * variables.
 */
package com.torrerio.machinelearning.tool;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class GetDataSourceInfoUtil {
    public static Map<String, Object> getCustomvariable(HttpServletRequest request) {
        Map<String, Object> map = Maps.newConcurrentMap();
        String url = request.getRequestURL().toString();
        String contextPath = request.getServletContext().getContextPath();
        String servletPath = request.getServletPath();
        String startpath = contextPath + servletPath;
        // The length of the scheme, host and port prefix of the full URL.
        int hostEnd = url.length() - request.getRequestURI().length();
        int indexstart = url.indexOf(startpath, hostEnd);
        int length = startpath.length();
        map.put("rootUrl", indexstart < 0 ? url.substring(0, hostEnd) + startpath : url.substring(0, indexstart + length));
        map.put("method", request.getMethod().toString());
        return map;
    }
}
