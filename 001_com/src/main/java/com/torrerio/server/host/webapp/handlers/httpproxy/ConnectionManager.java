/*
 * Builds a pooled Apache HttpClient for the proxy and exposes both the client and its connection
 * pool. Each constructor creates its own PoolingHttpClientConnectionManager, sets the total and
 * per-route limits, and builds the client on that pool with a request config and an interceptor,
 * placed first, that strips Content-Length. The client then gets either the shared retry handler
 * or no automatic retries at all. The no-argument constructor uses the class constants and the
 * requestConfig field. The five-argument one builds its own config from its parameters, and the
 * one-argument one delegates to it with retries on and default limits.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public class ConnectionManager {

    private static final int MAX_TOTAL = 200;  // 最大连接数
    private static final int MAX_PER_ROUTE = 50;  //多URI路由时候缺省的路由最大连接数量
    private static final int CONNECTION_REQUEST_TIMEOUT = 3000;  // 设置从connect Manager获取Connection超时时间，默认3秒
    private static final int CONNECT_TIMEOUT = 3000;  //设置连接超时时间，默认3秒
    private static final int SOCKET_TIMEOUT = 30000;  //设置读取超时时间，默认30秒
    /**
     * Set in every constructor; it is the pool the client borrows connections from and the object
     * getManager hands out.
     */
    PoolingHttpClientConnectionManager poolingManager = null;
    CloseableHttpClient httpClient = null;
    /**
     * 重试机制
     */
    HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
        // HttpClient calls this after an IOException, with executionCount counting attempts so
        // far; returning true resends. Counts 1 and 2 may retry and 3 stops, so a request runs at
        // most three times.
        public boolean retryRequest(IOException exception,
                                    int executionCount, HttpContext context) {
            if (executionCount >= 3) {// 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            if (exception instanceof InterruptedIOException) {// 超时
                return false;
            }
            if (exception instanceof UnknownHostException) {// 目标服务器不可达
                return false;
            }
            if (exception instanceof ConnectTimeoutException) {// 连接超时
                return false;
            }
            if (exception instanceof SSLException) {// SSL握手异常
                return false;
            }
            // Only other IOExceptions reach here; adapting the context gives access to the request
            // that was being executed.
            HttpClientContext clientContext = HttpClientContext.adapt(context);
            HttpRequest request = clientContext.getRequest();
            // Requests that implement HttpEntityEnclosingRequest, such as HttpPost, carry a body
            // and are never retried, since resending could repeat a side effect; only body-less
            // requests are resent.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            //如果请求被认为是幂等的，那么就重试。即重复执行不影响程序其他效果的
            if (idempotent) {
                return true;
            }
            return false;
        }
    };
    /**
     * 配置信息
     */
    RequestConfig requestConfig = RequestConfig.custom()
            .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
            .setConnectTimeout(CONNECT_TIMEOUT)
            .setSocketTimeout(SOCKET_TIMEOUT)
            .build();

    /**
     * Uses the defaults: 200 connections in total, 50 per route, a 3000 ms wait for a pooled
     * connection, a 3000 ms connect timeout, a 30000 ms read timeout, and the retry handler always
     * installed.
     */
    public ConnectionManager() {
        poolingManager = new PoolingHttpClientConnectionManager();
        poolingManager.setMaxTotal(MAX_TOTAL);
        poolingManager.setDefaultMaxPerRoute(MAX_PER_ROUTE);
        // The interceptor goes first so that a Content-Length copied from the incoming request is
        // gone before HttpClient's own content handling sets the length or chunking from the
        // entity; otherwise HttpClient rejects the request because the header is already present.
        httpClient = HttpClients.custom()
            .addInterceptorFirst(new ContentLengthHeaderRemover())
            .setConnectionManager(poolingManager)
                .setDefaultRequestConfig(requestConfig)
                .setRetryHandler(retryHandler)
                .build();
    }

    /**
     * 连接池构造函数
     *
     * @param socketTimeout 读取超时时间
     */
    public ConnectionManager(int socketTimeout) {
        // Only the read timeout changes; a value of 0 lets reads wait without limit.
        this(socketTimeout, true, MAX_TOTAL, MAX_PER_ROUTE, CONNECTION_REQUEST_TIMEOUT);
    }

    /**
     * 连接池构造函数
     *
     * @param socketTimeout            读取超时时间，0 为不限
     * @param retry                    是否按重试机制重试失败的请求
     * @param maxTotal                 最大连接数
     * @param maxPerRoute              每个路由的最大连接数
     * @param connectionRequestTimeout 从连接池获取连接的超时时间
     */
    public ConnectionManager(int socketTimeout, boolean retry, int maxTotal, int maxPerRoute, int connectionRequestTimeout) {
        poolingManager = new PoolingHttpClientConnectionManager();
        poolingManager.setMaxTotal(maxTotal);
        poolingManager.setDefaultMaxPerRoute(maxPerRoute);
        // This local shadows the requestConfig field, so the field's 30000 ms read timeout plays
        // no part here; the connect timeout stays at 3000 ms.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(socketTimeout)
                .build();
        HttpClientBuilder builder = HttpClients.custom()
                .addInterceptorFirst(new ContentLengthHeaderRemover())
                .setConnectionManager(poolingManager)
                .setDefaultRequestConfig(requestConfig);
        // With retry false, all automatic retries are switched off, not just the custom handler.
        if (retry) {
            builder.setRetryHandler(retryHandler);
        } else {
            builder.disableAutomaticRetries();
        }
        httpClient = builder.build();
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public HttpClientConnectionManager getManager() {
        return poolingManager;
    }


    /**
     * 移除代理请求中的Content-Length头
     */
    private static class ContentLengthHeaderRemover implements HttpRequestInterceptor {
        @Override
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {

            // Removes every Content-Length header on the request, not only the first.
            request.removeHeaders("Content-Length");
        }
    }

}
