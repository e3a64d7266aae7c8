/*
 * Builds the outbound GET for a servlet request. It does not check the method, since
 * MethodProcessorBuilder uses it for every method other than POST and DELETE.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 *  代理服务Get Http请求处理
 */
public class GetProcessor extends MethodProcessor {

    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if (request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String uri = uriRoute.routeUri(httpRequest);
        if (StringUtils.isBlank(uri)) {
            return null;
        }
        URI uriWithQuery = null;
        if (StringUtils.isNoneEmpty(httpRequest.getQueryString())) {
            // The query is split into decoded name/value pairs using UTF-8. For example, "a=1&b=2"
            // yields a=1 and b=2, which URIBuilder then adds to the routed uri.
            List<NameValuePair> parse = URLEncodedUtils.parse(httpRequest.getQueryString(), Charset.forName("utf-8"));
            try {
                uriWithQuery = new URIBuilder(uri).addParameters(parse).build();
            } catch (URISyntaxException e) {
                // On a syntax error the query is dropped. If the routed uri itself is invalid, new
                // HttpGet(uri) below throws IllegalArgumentException.
                uriWithQuery = null;
            }
        }
        HttpGet httpGet = new HttpGet(uri);
        // The rebuilt URI replaces the plain one only when the query was parsed successfully.
        if (uriWithQuery != null) {
            httpGet.setURI(uriWithQuery);
        }
        httpGet.setProtocolVersion(doProtocol(httpRequest));
        httpGet.setHeaders(doHeaders(httpRequest));
        return httpGet;
    }
}
