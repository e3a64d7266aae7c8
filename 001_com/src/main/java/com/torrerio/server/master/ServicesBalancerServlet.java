/*
 * Forwards each incoming servlet request asynchronously through a pooled Apache HttpAsyncClient.
 * The request is switched to async mode and translated into an outgoing HttpUriRequest by a
 * DefaultAsyncRequestGenerator. When the generated request can carry a body, it is given the
 * incoming body as a stream. The request is then executed with an AsyncRequestCallBack holding the
 * async context and the original request and response. The client is built and started when the
 * servlet is constructed and closed in destroy.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.commontypes.AsyncClientConfig;

import java.io.IOException;
import java.nio.charset.CodingErrorAction;

import javax.servlet.AsyncContext;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Consts;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.reactor.IOReactorException;

/**
 * Async support must be declared, or startAsync in service throws IllegalStateException.
 */
@WebServlet(asyncSupported = true)
public class ServicesBalancerServlet extends HttpServlet {

    private static final long serialVersionUID = 4965746605914561910L;

    private String baseUri;
    private CloseableHttpAsyncClient asyncClient;
    private AsyncRequestGenerator asyncRequestGenerator;

    /**
     * Without arguments the servlet runs on the fixed values from initForTest.
     */
    public ServicesBalancerServlet() {
        init(initForTest());
    }

    public ServicesBalancerServlet(AsyncClientConfig config) {
        init(config);
    }

    /**
     * Runs from the constructor, so the client is already started before the first call to
     * service.
     */
    private void init(AsyncClientConfig config) {
        baseUri = config.baseUri;
        this.asyncRequestGenerator = new DefaultAsyncRequestGenerator();
        asyncClient = initAsyncClient(config);
        asyncClient.start();
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) {
        AsyncContext asyncContext = null;
        // Reuses an async context that is already active; otherwise it starts one so the response
        // is not committed when service returns.
        if (req.isAsyncStarted()) {
            asyncContext = req.getAsyncContext();
        } else {
            asyncContext = req.startAsync();
        }
        AsyncRequestCallBack callback = new AsyncRequestCallBack(asyncContext, req, resp);
        final HttpUriRequest request = asyncRequestGenerator.generate(req);
        // Only request types that carry a body get the servlet input stream as their entity, with
        // its length left unknown.
        if (request instanceof HttpEntityEnclosingRequest) {
            try {
                InputStreamEntity entity = new InputStreamEntity(req.getInputStream());
                ((HttpEntityEnclosingRequest) request).setEntity(entity);
            } catch (IOException e) {
                // On a read failure the stack trace is printed and the request is still sent,
                // without a body.
                e.printStackTrace();
            }
        }
        // Returns at once; the callback receives the result or the failure later.
        asyncClient.execute(request, callback);
    }

    @Override
    public void destroy() {
        // The null check plus clearing the field makes a second destroy a no-op.
        if (asyncClient != null) {
            try {
                asyncClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            asyncClient = null;
        }
    }

    private CloseableHttpAsyncClient initAsyncClient(AsyncClientConfig config) {
        PoolingNHttpClientConnectionManager connMgr = null;
        try {
            // One IO thread per available processor; connectTimeOut, in milliseconds, bounds both
            // connecting and socket reads, e.g. 10000 gives 10 seconds for each.
            IOReactorConfig ioConfig = IOReactorConfig.custom()
                    .setIoThreadCount(Runtime.getRuntime().availableProcessors())
                    .setConnectTimeout(config.connectTimeOut)
                    .setSoTimeout(config.connectTimeOut)
                    .build();
            connMgr = new PoolingNHttpClientConnectionManager(new DefaultConnectingIOReactor(ioConfig));
        } catch (IOReactorException e) {
            // A reactor that cannot be created makes construction of the servlet fail.
            throw new IllegalStateException(e);
        }
        // Malformed or unmappable input bytes are ignored instead of failing the exchange;
        // messages with more than 200 headers or a line over 2000 characters are rejected by the
        // client.
        connMgr.setDefaultConnectionConfig(ConnectionConfig.
                custom().
                setMalformedInputAction(CodingErrorAction.IGNORE).
                setUnmappableInputAction(CodingErrorAction.IGNORE).
                setCharset(Consts.UTF_8).
                setMessageConstraints(
                        MessageConstraints.
                                custom().
                                setMaxHeaderCount(200).
                                setMaxLineLength(2000).
                                build()).
                build()
        );
        // Non-positive limits fall back to 1000: a maxRequestCount of 0 gives 1000 pooled
        // connections in total, while the test config's 1000000 is used as is.
        connMgr.setMaxTotal(config.maxRequestCount > 0 ? config.maxRequestCount : 1000);
        connMgr.setDefaultMaxPerRoute(config.maxRequestCountPerRoute > 0 ? config.maxRequestCountPerRoute : 1000);

        return HttpAsyncClients.
                custom().
                setConnectionManager(connMgr).
                build();
    }

    private AsyncClientConfig initForTest() {
        AsyncClientConfig config = new AsyncClientConfig();
        config.baseUri = "/services";
        config.connectTimeOut = 10000;
        config.masterAddress = "http://127.0.0.1:8090/iserver";
        config.maxRequestCount = 1000000;
        config.maxRequestCountPerRoute = 1000;
        return config;
    }

}
