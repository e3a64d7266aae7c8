/*
 * Rewrites the path data of a request forwarded by the relay service so it reads as a direct call
 * to the target node. The relay cookies declared below supply the target host, context path and
 * servlet path. isFromRelayService checks that all three are present before wrapper builds the
 * rewritten view.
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

/**
 * 当请求从中继服务被转发到服务端节点（ServiceBean）时，经过本类包装后，修改相关请求信息。
 *
 */
public class RelayRequestWrapper extends RequestWrapperBase {
    /**
     * 请求转发时的目的主机cookie的名称
     */
    public static final String RELAY_HOST = "_relayhost";
    /**
     * 请求转发时目的contextPath的cookie的名称
     */
    public static final String RELAY_CONTEXT = "_relaycontext";
    /**
     * 请求转发时目的servletPath的cookie的名称
     */
    public static final String RELAY_SERVLET_PATH = "_relayservletpath";

    /**
     * 与中继服务请求转发相关的cookie的名字
     */
    public static final Set<String> COOKIE_NAMES = new HashSet<String>();

    static {
        COOKIE_NAMES.add(RELAY_HOST);
        COOKIE_NAMES.add(RELAY_CONTEXT);
        COOKIE_NAMES.add(RELAY_SERVLET_PATH);
    }

    private RelayRequestWrapper( HttpServletRequest request, String relayContextCookieValue) {
        super(request);
        Map<String, String> cookies = this.getCookies(request);

        String requestURI = request.getRequestURI();
        // The original context path plus the relay context value is replaced by the target context
        // and servlet path; for example, /app/r/x with value /r, context /svc and servlet /api
        // becomes /svc/api/x.
        this.requestURI = requestURI
                .replace(request.getContextPath() + relayContextCookieValue, decode(cookies.get(RELAY_CONTEXT))
                        + decode(cookies.get(RELAY_SERVLET_PATH)));
        String relayHost = decode(cookies.get(RELAY_HOST));
        this.requestURL = new StringBuffer(relayHost).append(this.requestURI);
        try {
            this.requestWrapperURL = new URL(requestURL.toString());
        } catch (MalformedURLException e) {
            // If the host plus URI cannot be parsed, requestWrapperURL is left null rather than
            // failing construction.
            this.requestWrapperURL = null;
        }
        this.scheme = this.requestURL.charAt(4) == ':' ? "http" : "https";

        this.contextPath = decode(cookies.get(RELAY_CONTEXT));
        this.servletPath = decode(cookies.get(RELAY_SERVLET_PATH));
    }

    /**
     * 将原始的请求包装，使之响应请求转发。 如果要调用getHeader(String)、getHeaders(String)相关的代码被修改， 则本类的实现中，需要修改。
     */
    public static RelayRequestWrapper wrapper(HttpServletRequest request, String relayContextCookieValue) {
        return new RelayRequestWrapper(request, relayContextCookieValue);
    }

    /**
     * 根据cookies，检查请求中是否包含来自于中继服务的请求转发信息
     */
    public static boolean isFromRelayService( Cookie[] cookies) {
        if (cookies == null) {
            return false;
        }
        Set<String> relayCookieNamesInRequest = new HashSet<String>();
        for (Cookie cookie : cookies) {
            // Names are matched case-insensitively but stored as sent, and the count equals the
            // set size only when all three relay names are present.
            if (COOKIE_NAMES.contains(cookie.getName().toLowerCase(Locale.ENGLISH))) {
                relayCookieNamesInRequest.add(cookie.getName());
            }
        }
        if (relayCookieNamesInRequest.size() == COOKIE_NAMES.size()) {
            return true;
        }
        return false;
    }

}
