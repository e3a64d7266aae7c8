package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

/**
 *  代理服务Http请求处理：由源请求生成代理请求，并将代理响应的头写回源响应
 */
public abstract class MethodProcessor {
    /**
     * Headers of one connection, not of the message; the client and the container set their own.
     */
    private static final String[] HOP_HEADERS = { "connection", "keep-alive", "transfer-encoding", "te", "trailer",
            "upgrade", "proxy-authorization", "proxy-authenticate", "content-length", "host" };

    /**
     * Subclasses read this; it stays null until setUriRoute is called.
     */
    protected UriRoute uriRoute;

    public void setUriRoute(UriRoute uriRoute) {
        this.uriRoute = uriRoute;
    }

    /**
     * @return the request to send to the worker, or null when this processor does not handle the
     *         request
     */
    public abstract HttpRequestBase doRequest(ServletRequest request);

    protected ProtocolVersion doProtocol(HttpServletRequest httpRequest) {
        String protocol = httpRequest.getProtocol();
        // Only HTTP/1.0 is kept. Any other protocol, including null or HTTP/2, goes out as
        // HTTP/1.1.
        if ("HTTP/1.0".equalsIgnoreCase(protocol)) {
            return HttpVersion.HTTP_1_0;
        }
        return HttpVersion.HTTP_1_1;
    }

    protected Header[] doHeaders(HttpServletRequest httpRequest) {
        List<Header> headers = new ArrayList<Header>();
        Enumeration<String> names = httpRequest.getHeaderNames();
        // A container may return null names here, which leaves the request with no headers.
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            // The check ignores case, so "Host" and "CONTENT-LENGTH" are dropped too.
            if (isHopHeader(name)) {
                continue;
            }
            Enumeration<String> values = httpRequest.getHeaders(name);
            // Each value of a repeated header becomes its own header, in the order given.
            while (values.hasMoreElements()) {
                headers.add(new BasicHeader(name, values.nextElement()));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    public void doResponse(HttpServletResponse httpResponse, CloseableHttpResponse proxyResponse) {
        for (Header header : proxyResponse.getAllHeaders()) {
            if (!isHopHeader(header.getName())) {
                // addHeader keeps every value of a repeated header, e.g. several Set-Cookie lines.
                httpResponse.addHeader(header.getName(), header.getValue());
            }
        }
    }

    private static boolean isHopHeader(String name) {
        for (String hopHeader : HOP_HEADERS) {
            if (hopHeader.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
