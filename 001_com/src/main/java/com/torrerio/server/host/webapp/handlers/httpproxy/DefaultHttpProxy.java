/*
 * Forwards one servlet request to a backend and copies the answer back. A MethodProcessor, which
 * must be set before execute is called, builds the outbound request; a null result means the
 * request is not proxied. The call runs on the client of the given ConnectionManager or on a
 * shared default. The processor's doResponse then gets the servlet response first, after which the
 * status code and any body are written. The method returns true when the exchange completes and
 * false when it is skipped or an IOException occurs.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultHttpProxy {

    private static final Log LOG = LogFactory.getLog(DefaultHttpProxy.class);
    private MethodProcessor processor;

    /**
     * One static pool shared by every instance, by calls passing null, and by the two-argument
     * overload.
     */
    private static ConnectionManager DEFAULT_CONNECTION_MANAGER = new ConnectionManager();

    public MethodProcessor getMethodProcessor() {
        return processor;
    }

    public void setMethodProcessor(MethodProcessor methodProcessor) {
        this.processor = methodProcessor;
    }

    public boolean execute(ServletRequest request, ServletResponse response, ConnectionManager connManager) {
        long startTime = System.currentTimeMillis();
        HttpRequestBase proxyRequest = processor.doRequest(request);
        // Returns false without touching the servlet response, so the caller can still handle it.
        if (proxyRequest == null) {
            return false;
        }
        // 默认使用DEFAULT_CONNECTION_MANAGER连接管理器，如果传入connManager则使用自定义的连接管理器
        ConnectionManager connectionManager = connManager == null ? DEFAULT_CONNECTION_MANAGER : connManager;
        CloseableHttpClient httpClient = connectionManager.getHttpClient();
        CloseableHttpResponse proxyResponse = null;
        try {
            // A fresh context per call, so no request state carries over between proxied requests.
            proxyResponse = httpClient.execute(proxyRequest, HttpClientContext.create());
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            processor.doResponse(httpResponse, proxyResponse);
            HttpEntity entity = proxyResponse.getEntity();
            if (entity != null) {
                httpResponse.setStatus(proxyResponse.getStatusLine().getStatusCode());
                OutputStream os = response.getOutputStream();
                // Streams the whole backend body into the servlet output; the stream is closed
                // afterwards, which ends the response.
                entity.writeTo(os);
                os.flush();
                os.close();
            } else {
                httpResponse.setStatus(proxyResponse.getStatusLine().getStatusCode());
            }
            long endTime = System.currentTimeMillis();
            LOG.debug("-----代理耗时[" + (endTime - startTime) + "ms]-----");
            return true;
        } catch (IOException e) {
            LOG.error("", e);
            return false;
        }
    }

    public boolean execute(ServletRequest request, ServletResponse response) {
        return execute(request, response, DEFAULT_CONNECTION_MANAGER);
    }



}
