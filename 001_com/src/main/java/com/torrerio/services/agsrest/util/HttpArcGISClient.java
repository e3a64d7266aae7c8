/*
 * Base class for the ArcGIS request classes. It owns the JAX-RS Client that subclasses use for
 * every request, and at construction it picks either an SSL-configured client or a default one.
 * dispose closes that client, so an instance cannot send requests afterwards.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.slf4j.cal10n.LocLogger;

/**
 * 访问 ArcGIS 服务的 Http 请求类。
 * 
 * <p>
 * 支持 Https 通讯以及 Http 通讯。
 * </p>
 * 
 */
public abstract class HttpArcGISClient implements Disposable{
    private LocLogger logger = LogUtil.getLocLogger(HttpArcGISClient.class);
    
    private static final String httpsScheme = "https";
    private static final String httpScheme = "http";
    
    /**
     * 执行请求所使用的 HTTP 客户端对象。用于 GET 或者 POST 请求。
     */
    protected Client httpClient;
    
    public HttpArcGISClient() {
        this(httpScheme);
    }
    
    public HttpArcGISClient(String scheme) {
        // The scheme is compared with "https" ignoring case; null or any other value gets a plain
        // default client.
        if (httpsScheme.equalsIgnoreCase(scheme)) {
            try {
                // The context is requested from the named SunJSSE provider, so a runtime without
                // that provider ends up in the catch branch.
                SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
                // 使用系统默认的证书信任管理器校验证书
                sslContext.init(null, null, new SecureRandom());
                
                // 主机名由平台默认的主机名校验与证书进行比对
                httpClient =ClientBuilder.newBuilder().sslContext(sslContext).build();
    
            } catch (Exception e) {
                // Any failure while setting up SSL is only logged as a warning, and construction
                // falls back to a default client instead of failing.
                logger.warn(e.getMessage());
                httpClient = ClientBuilder.newClient();
            }
        } else {
            httpClient = ClientBuilder.newClient();
        }
    }
    
    @Override
    public void dispose() {
        if (httpClient != null) {
            httpClient.close();
        }
    }
}
