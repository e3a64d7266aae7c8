/*
 * Single HttpService that stands for several. Each request goes to whichever service the injected
 * HttpServiceSelector picks for it, so one path can be served by a group of services.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiHttpService implements HttpService {

    private HttpServiceSelector httpServiceSelector;

    /*
     * (non-Javadoc)
     *
     * @see com.torrerio.server.api.HttpService#service(javax.servlet.http.
     * HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The selector is asked once per request and must be set before the first request arrives.
        HttpService httpService = httpServiceSelector.select(request);
        httpService.service(request, response);
    }

    /**
     * @param httpServiceSelector
     *            the httpServiceSelector to set
     */
    public void setHttpServiceSelector(HttpServiceSelector httpServiceSelector) {
        this.httpServiceSelector = httpServiceSelector;
    }

}
