/*
 * Produces ProxyHttpService instances that all share the one async HTTP client and the one request
 * generator injected here.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.api.HttpService;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

public class ProxyHttpServiceFactoryImpl implements ProxyHttpServiceFactory {
    private CloseableHttpAsyncClient httpClient;
    private AsyncRequestGenerator asyncRequestGenerator;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.torrerio.server.master.ProxyHttpServiceFactory#create(java.lang.String)
     */
    @Override
    public HttpService create(String url) {
        // Builds a new instance on each call, wired with the client and generator current at that
        // moment; setters called later do not affect proxies already created.
        ProxyHttpService httpService = new ProxyHttpService();
        httpService.setHttpClient(httpClient);
        httpService.setAsyncRequestGenerator(asyncRequestGenerator);
        return httpService;
    }

    /**
     * @param httpClient
     *            the httpClient to set
     */
    public void setHttpClient(CloseableHttpAsyncClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * @param asyncRequestGenerator
     *            the asyncRequestGenerator to set
     */
    public void setAsyncRequestGenerator(AsyncRequestGenerator asyncRequestGenerator) {
        this.asyncRequestGenerator = asyncRequestGenerator;
    }
}
