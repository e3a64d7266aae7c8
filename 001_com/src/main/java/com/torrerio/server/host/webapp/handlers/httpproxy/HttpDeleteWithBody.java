package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 *  带请求体的 DELETE 请求（HttpDelete 不能携带请求体）
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "DELETE";

    /**
     * URI.create throws IllegalArgumentException on a malformed uri.
     */
    public HttpDeleteWithBody(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
