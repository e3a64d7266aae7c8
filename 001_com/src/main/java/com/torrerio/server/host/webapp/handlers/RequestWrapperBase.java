/*
 * Wraps a servlet request so that path, URL and scheme getters return values kept in protected
 * fields rather than the container's own. The Host header, its enumeration and the server name are
 * rebuilt from requestWrapperURL when that field is set. None of the fields are assigned here, so
 * they must be filled in before the getters are used.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrapperBase extends HttpServletRequestWrapper implements HttpServletRequest {

    protected String servletPath;

    protected String requestURI;

    protected StringBuffer requestURL;

    protected String contextPath;

    protected URL requestWrapperURL;

    protected String scheme;

    public RequestWrapperBase( HttpServletRequest request) {
        super(request);
    }

    /**
     * 尝试解码cookie值。
     */
    protected String decode(String encoded) {
        try {
            // Malformed percent escapes throw IllegalArgumentException, which is not caught.
            return URLDecoder.decode(encoded, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return encoded;
        }
    }

    protected Map<String, String> getCookies(HttpServletRequest request) {
        Map<String, String> cookies = new HashMap<String, String>();
        for (Cookie cookie : request.getCookies()) {
            // Names are lower-cased with the English locale, so lookups ignore case; a later
            // cookie with the same name replaces an earlier one.
            cookies.put(cookie.getName().toLowerCase(Locale.ENGLISH), cookie.getValue());
        }
        return cookies;
    }

    @Override
    public StringBuffer getRequestURL() {
        // A new buffer is returned, so callers that append to it leave the stored requestURL
        // unchanged.
        return new StringBuffer(this.requestURL.toString());
    }

    @Override
    public String getRequestURI() {
        return this.requestURI;
    }

    @Override
    public String getContextPath() {
        return this.contextPath;
    }

    @Override
    public String getScheme() {
        return this.scheme;
    }

    @Override
    public String getServletPath() {
        return this.servletPath;
    }

    public String getHeader(String name) {
        if ("host".equalsIgnoreCase(name) && this.requestWrapperURL != null) {
            // A port of -1 means the URL has no explicit port, so only the host is returned; port
            // 8080 on host h gives "h:8080".
            return this.requestWrapperURL.getHost() + (this.requestWrapperURL.getPort() == -1 ? "" : ":" + this.requestWrapperURL.getPort());
        }
        return super.getHeader(name);
    }

    public Enumeration<String> getHeaders(String name) {
        if ("host".equalsIgnoreCase(name) && this.requestWrapperURL != null) {
            // Builds the same host value as getHeader, exposed as a one-element enumeration.
            List<String> hostList = new ArrayList<String>();
            hostList.add(this.requestWrapperURL.getHost() + (this.requestWrapperURL.getPort() == -1 ? "" : ":" + this.requestWrapperURL.getPort()));
            final Iterator<String> hosts = hostList.iterator();
            return new Enumeration<String>() {
                @Override
                public boolean hasMoreElements() {
                    return hosts.hasNext();
                }

                @Override
                public String nextElement() {
                    return hosts.next();
                }
            };
        }
        return super.getHeaders(name);
    }

    @Override
    public String getServerName() {
        // Falls back to the wrapped request only when no wrapper URL was set.
        return this.requestWrapperURL == null ? super.getServerName() : this.requestWrapperURL.getHost();
    }

}
