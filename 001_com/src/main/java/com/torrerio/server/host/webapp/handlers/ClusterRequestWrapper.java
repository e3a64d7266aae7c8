/*
 * Rewrites a request that reached this server through a cluster proxy, so that its URI, URL,
 * scheme, context path and servlet path show the original address carried in three "_cluster"
 * cookies. isFromCluster decides from the cookies whether a request qualifies, and wrapper builds
 * the rewritten view.
 */
package com.torrerio.server.host.webapp.handlers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class ClusterRequestWrapper extends RequestWrapperBase {

    public static final String CLUSTER_HOST = "_clusterhost";
    public static final String CLUSTER_CONTEXT = "_clustercontext";
    public static final String CLUSTER_SERVLET_PATH = "_clusterservletpath";
    public static final Set<String> COOKIE_NAMES = new HashSet<>();

    static {
        COOKIE_NAMES.add(CLUSTER_HOST);
        COOKIE_NAMES.add(CLUSTER_CONTEXT);
        COOKIE_NAMES.add(CLUSTER_SERVLET_PATH);
    }

    /**
     * Declared after the static block, so the set already holds its three names when this is
     * initialised.
     */
    private static final int cookieNameCount = COOKIE_NAMES.size();

    private ClusterRequestWrapper(final HttpServletRequest request, String folderName) {
        super(request);

        Map<String, String> cookies = getCookies(request);
        // Every occurrence of context path plus folderName is replaced: "/app/proxy/map" with
        // context "/app", folder "/proxy" and cookies "/c" and "/s" becomes "/c/s/map".
        requestURI = request.getRequestURI().replace(request.getContextPath() + folderName,
                decode(cookies.get(CLUSTER_CONTEXT)) + decode(cookies.get(CLUSTER_SERVLET_PATH)));
        String clusterHost = decode(cookies.get(CLUSTER_HOST));
        requestURL = new StringBuffer(clusterHost).append(requestURI);
        scheme = requestURL.charAt(4) == ':' ? "http" : "https";
        try {
            this.requestWrapperURL = new URL(requestURL.toString());
        } catch (MalformedURLException e) {
            // A host cookie that does not form a valid URL leaves requestWrapperURL null instead
            // of failing construction.
            this.requestWrapperURL = null;
        }
        this.contextPath = decode(cookies.get(CLUSTER_CONTEXT));
        this.servletPath = decode(cookies.get(CLUSTER_SERVLET_PATH));
        this.setAttribute(CLUSTER_CONTEXT, this.contextPath);
        this.setAttribute(CLUSTER_SERVLET_PATH, this.servletPath);
    }

    public static ClusterRequestWrapper wrapper(final HttpServletRequest request, String folderName) {
        return new ClusterRequestWrapper(request, folderName);
    }

    public static boolean isFromCluster(Cookie[] cookies) {
        if (cookies == null) {
            return false;
        }
        Set<String> cookieNames = new HashSet<>();
        for (Cookie cookie : cookies) {
            // Names are lower-cased before the lookup, so "_ClusterHost" matches; the result is
            // true once the collected names reach the count of required names.
            if (COOKIE_NAMES.contains(cookie.getName().toLowerCase(Locale.ENGLISH))) {
                cookieNames.add(cookie.getName());
            }
        }
        return cookieNames.size() == cookieNameCount;
    }
}
