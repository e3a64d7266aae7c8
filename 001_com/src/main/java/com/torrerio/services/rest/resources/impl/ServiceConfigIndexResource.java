/*
 * Serves the service configuration index node for GET and HEAD. It always reports the node as
 * present and adds two "true"/"false" string flags to the template variables: whether the client
 * is local, and whether streaming is available.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.util.ProductTypeUtil;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 概要：服务配置的index资源节点
 */
public class ServiceConfigIndexResource extends ManagerResourceBase {
    // ~ Instance fields ====================================

    private boolean localIp = false;

    // ~ Constructors =======================================

    /**
     * ServiceConfigIndexResource 构造函数。
     * 
     * @param context 应用上下文
     * @param request 客户端请求
     * @param response 服务器响应
     */
    public ServiceConfigIndexResource(Context context, Request request, Response response) {

        super(context, request, response);

        // 设置支持的操作
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    // ~ Methods ============================================

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isResourceExist() {
        // Existence does not depend on any lookup, so the node is reported present on every
        // request.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getResourceContent() {
        return "111";
    }

    /**
     * Extends the inherited template variables. Both flags are stored as the strings "true" or
     * "false", not as Boolean objects.
     */
    @Override
    public Map getCustomVariableMap() {
        Map variables = super.getCustomVariableMap();
        variables.put("isLocalIp", Boolean.toString(localIp));
        boolean streamingAvailable = false;
        // Streaming is considered only for the iServer product type. For any other product,
        // streamingAvailable stays "false".
        if (ProductTypeUtil.getProductType() == ProductTypeUtil.ProductType.iServer) {
            SparkServerManager sparkServerManager = util.getSparkServerManager();
            // A missing manager or a missing setting leaves the flag false instead of failing. A
            // present setting with enabled=false also yields "false".
            if (sparkServerManager != null) {
                SparkServerSetting sparkServerSetting = sparkServerManager.getSparkServerSetting();
                if (sparkServerSetting != null) {
                    streamingAvailable = sparkServerSetting.enabled;
                }
            }
        }
        variables.put("streamingAvailable", Boolean.toString(streamingAvailable));
        return variables;
    }
}
