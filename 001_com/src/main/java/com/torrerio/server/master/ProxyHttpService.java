/*
 * Forwards an incoming servlet request through an Apache async HTTP client. It puts the servlet
 * request into async mode, builds the outgoing request with the injected AsyncRequestGenerator,
 * streams the request body into it when that request can carry one, and gives the client an
 * AsyncRequestCallBack bound to the async context. service returns as soon as execute has been
 * called, and the callback completes the response.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

public class ProxyHttpService implements HttpService {

    private CloseableHttpAsyncClient httpClient;
    private AsyncRequestGenerator asyncRequestGenerator;

    /**
     * @param asyncRequestGenerator the asyncRequestGenerator to set
     */
    public void setAsyncRequestGenerator(AsyncRequestGenerator asyncRequestGenerator) {
        this.asyncRequestGenerator = asyncRequestGenerator;
    }

    /**
     * @param httpClient the httpClient to set
     */
    public void setHttpClient(CloseableHttpAsyncClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        AsyncContext asyncContext = null;
        // startAsync must not be called again on a request that is already in async mode, so a
        // context started elsewhere is reused.
        if (!request.isAsyncStarted()) {
            asyncContext = request.startAsync();
        } else {
            asyncContext = request.getAsyncContext();
        }
        AsyncRequestCallBack callBack = new AsyncRequestCallBack(asyncContext, request, response);
        HttpUriRequest methodRequest = asyncRequestGenerator.generate(request);
        // Only requests that can carry an entity get the body. InputStreamEntity streams it with
        // an unknown length instead of reading it into memory.
        if (methodRequest instanceof HttpEntityEnclosingRequest) {
            ServletInputStream entityInputStream = request.getInputStream();
            try {
                InputStreamEntity requestEntity = new InputStreamEntity(entityInputStream);
                ((HttpEntityEnclosingRequest) methodRequest).setEntity(requestEntity);
            } catch (RuntimeException e) {
                // The stream is closed here only if the entity cannot be attached; otherwise the
                // entity closes it once the asynchronous execute has sent it.
                IOUtils.closeQuietly(entityInputStream);
                throw e;
            }
        }
        // Does not block; the outcome is delivered to callBack.
        httpClient.execute(methodRequest, callBack);
    }

}
