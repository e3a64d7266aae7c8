/*
 * Builds the outbound POST for a servlet request, with the body streamed through.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

/**
 * 代理服务Post Http请求处理
 */
public class PostProcessor extends MethodProcessor {

    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if (request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The comparison is case-sensitive, so only "POST" in capitals is accepted.
        if (!httpRequest.getMethod().equals("POST")) {
            return null;
        }
        String uri = uriRoute.routeUri(httpRequest);
        if (StringUtils.isBlank(uri)) {
            return null;
        }
        // The query string is appended, so POST parameters reach the worker through the URI
        // and the body.
        String queryString = httpRequest.getQueryString();
        if (StringUtils.isNotBlank(queryString)) {
            // The separator depends on the routed uri: with no "?", query "a=1" gives ".../p?a=1";
            // if the uri already holds a "?", the query is added as "&a=1".
            uri = uri + (uri.contains("?") ? "&" : "?") + queryString;
        }
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setProtocolVersion(doProtocol(httpRequest));
        httpPost.setHeaders(doHeaders(httpRequest));
        try {
            // The body is streamed once with an unknown length; the retry handler never resends it
            // because HttpPost encloses an entity.
            httpPost.setEntity(new InputStreamEntity(httpRequest.getInputStream()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return httpPost;
    }
}
