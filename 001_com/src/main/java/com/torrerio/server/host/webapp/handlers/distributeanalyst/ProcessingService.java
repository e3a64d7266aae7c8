/*
 * Request handler that proxies distributed analysis calls under ROOT_PATH and publishes its
 * service metadata.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.api.ServiceMetaInfoContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 分布式解析业务服务代理
 *  
 *
 */
public interface ProcessingService extends ServiceMetaInfoContainer {

    /** 分布式解析服务的根路径 */
    public static final String ROOT_PATH = "/distributedanalyst/rest";

    /**
     * Returns true only when it handled the request itself.
     */
    boolean service(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException;

    /**
     * Called when the owning server releases or replaces this service.
     */
    void dispose();

}
