/*
 * Builds the ClusterRequestSender that the dispatcher forwards through. create() returns an
 * asynchronous sender, backed by a freshly started Apache HttpAsyncClient, only when the mode is
 * ASYNC and the servlet API offers asynchronous requests; every other case falls back to the
 * synchronous sender. The client is configured from the injected AsyncClientSetting or, when none
 * was set, from a shared default.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.slf4j.cal10n.LocLogger;

public class ClusterRequestSenderFactory {
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger LOGGER = LogUtil.getLocLogger(ClusterRequestSenderFactory.class, RESOURCE_MANAGER);
    private static final AsyncClientSetting DEFAULT_CLIENT_SETTING = AsyncClientSetting.createDefault();
    /**
     * ASYNC is the default mode, so without a setter call create() tries the asynchronous sender
     * first.
     */
    private ClusterSendRequestMode sendRequestMode = ClusterSendRequestMode.ASYNC;
    private AsyncClientSetting asyncClientSetting;

    public ClusterRequestSenderFactory() {
    }

    public ClusterRequestSender create() {
        switch (this.sendRequestMode) {
            case ASYNC:
                // When async support is missing, control falls through to the default case and a
                // synchronous sender is returned.
                if (isAsyncSupported()) {
                    return new AsyncClusterRequestSender(initAndStartClient());
                }
            default:
                return new SyncClusterRequestSender();
        }
    }

    /**
     * The client is started before it is returned, so the caller receives a running client
     * together with its I/O threads.
     */
    public CloseableHttpAsyncClient initAndStartClient() {
        AsyncClientSetting clientSetting = null;
        CloseableHttpAsyncClient client = null;
        if (this.asyncClientSetting != null) {
            clientSetting = this.asyncClientSetting;
        } else {
            clientSetting = DEFAULT_CLIENT_SETTING;
        }

        // Waiting for a pooled connection may take the socket and connect timeouts combined; for
        // example, 3000 ms connect and 10000 ms socket allow 13000 ms.
        RequestConfig config = RequestConfig.custom().setConnectionRequestTimeout(clientSetting.soTimeout + clientSetting.connectTimeout).setConnectTimeout(clientSetting.connectTimeout).setSocketTimeout(clientSetting.soTimeout).build();
        IOReactorConfig ioWorkThreadConfig = IOReactorConfig.custom().setSelectInterval(clientSetting.ioReactorSelectInterval).setIoThreadCount(clientSetting.ioReactorIoThreadCount).setConnectTimeout(clientSetting.connectTimeout).setSoTimeout(clientSetting.soTimeout).setSoKeepAlive(clientSetting.ioReactorSoKeepAlive).build();
        HttpAsyncClientBuilder clientBuilder = HttpAsyncClients.custom();
        clientBuilder.setMaxConnTotal(clientSetting.clientMaxConnTotal);
        clientBuilder.setDefaultIOReactorConfig(ioWorkThreadConfig);
        clientBuilder.setDefaultRequestConfig(config);
        clientBuilder.setMaxConnPerRoute(clientSetting.clientMaxConnPerRoute);
        client = clientBuilder.build();
        client.start();
        return client;
    }

    public boolean isAsyncSupported() {
        boolean supported = false;

        try {
            // ServletRequest.isAsyncSupported exists only from Servlet 3.0 on, so a failed lookup
            // marks an older container.
            ServletRequest.class.getMethod("isAsyncSupported", ArrayUtils.EMPTY_CLASS_ARRAY);
            supported = true;
        } catch (Exception e) {
            LOGGER.warn("Servlet version is too old! Cluster will send request with SyncClient!");
        }

        return supported;
    }

    public void setSendRequestMode(ClusterSendRequestMode sendRequestMode) {
        this.sendRequestMode = sendRequestMode;
    }

    public void setAsyncClientSetting(AsyncClientSetting asyncClientSetting) {
        this.asyncClientSetting = asyncClientSetting;
    }
}
