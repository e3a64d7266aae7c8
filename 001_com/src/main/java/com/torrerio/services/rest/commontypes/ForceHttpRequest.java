package com.torrerio.services.rest.commontypes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

public class ForceHttpRequest extends HttpServletRequestWrapper {
    private String scheme = "http";
    private String requestUrl;

    public ForceHttpRequest(HttpServletRequest request) {
        super(request);
        requestUrl = request.getRequestURL().toString();
        requestUrl = StringUtils.replaceOnceIgnoreCase(requestUrl, "https://", "http://");
    }

    @Override
    public StringBuffer getRequestURL() {
        // A new buffer on each call, so callers that edit it leave the stored URL unchanged.
        return new StringBuffer(requestUrl);
    }

    @Override
    public String getScheme() {
        return scheme;
    }
}
