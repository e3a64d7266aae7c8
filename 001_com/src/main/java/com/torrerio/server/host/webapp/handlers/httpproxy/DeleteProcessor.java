/*
 * Builds the outbound DELETE for a servlet request, carrying its body.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

/**
 *  代理服务Delete Http请求处理
 */
public class DeleteProcessor extends MethodProcessor {

    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if (request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The comparison is case-sensitive, so only "DELETE" in capitals is accepted.
        if (!httpRequest.getMethod().equals("DELETE")) {
            return null;
        }
        String uri = uriRoute.routeUri(httpRequest);
        if (StringUtils.isBlank(uri)) {
            return null;
        }
        // The raw query string is appended after "?" unchanged, without parsing or re-encoding.
        HttpDeleteWithBody httpDeleteWithBody = new HttpDeleteWithBody(
                StringUtils.isBlank(httpRequest.getQueryString()) ? uri : uri + "?" + httpRequest.getQueryString());
        httpDeleteWithBody.setProtocolVersion(doProtocol(httpRequest));
        httpDeleteWithBody.setHeaders(doHeaders(httpRequest));
        // 将源请求的body转发给代理请求
        try {
            // InputStreamEntity wraps the servlet input stream with an unknown length, so the body
            // is streamed (chunked) rather than buffered. The stream can be read only once.
            httpDeleteWithBody.setEntity(new InputStreamEntity(httpRequest.getInputStream()));
        } catch (IOException e) {
            // The IOException becomes unchecked; DefaultHttpProxy calls doRequest outside its try,
            // so this propagates to its caller.
            throw new RuntimeException(e);
        }
        return httpDeleteWithBody;
    }
}
