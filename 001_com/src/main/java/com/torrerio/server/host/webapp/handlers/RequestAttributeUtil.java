/*
 * Stores and reads per-request values as servlet request attributes under fixed keys: the request
 * path, the resource path derived from it, the service name and the service instance. getAttribute
 * backs each getter with an unchecked cast to whatever type the caller expects.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.ServiceInstance;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求属性访问辅助类
 */
public final class RequestAttributeUtil {
    /**
     * 请求路径（去除baseURI），格式：/{version}/{instanceType}/{instanceName}[/resourcePath]
     */
    public final static String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";

    /**
     * 资源路径，格式：[/resourcePath]
     */
    public final static String RESOURCE_PATH = "com.torrerio.server.host.webapp.request.resourcepath";
    /**
     * 当前请求对应服务实例，参见ServiceInstance接口
     */
    public final static String SERVICE_INSTANCE = "com.torrerio.server.host.webapp.request.serviceinstance";

    private RequestAttributeUtil() {

    }

    /**
     * 获取客户端请求的资源路径
     */
    public static String getResourcePath(HttpServletRequest request) {
        return getAttribute(request, RESOURCE_PATH);
    }

    /**
     * 获取请求路径（去除baseURI），格式：/{version}/{instanceType}/{instanceName}[/resourcePath]
     */
    public static String getRequestPath(HttpServletRequest request) {
        return getAttribute(request, REQUEST_PATH);
    }

    /**
     * 设置请求路径，并从第二个 '/' 起截取资源路径
     */
    public static void setRequestPath(HttpServletRequest request, String requestPath) {
        request.setAttribute(REQUEST_PATH, requestPath);

        // Skips the first segment and cuts at the next '/': for /v1/services/foo/a, firstIndex is
        // 3, secondIndex is 12 and the resource path becomes /foo/a.
        int firstIndex = requestPath.indexOf('/', 1);
        // With fewer than two such slashes, the resource path attribute is left as it was, not
        // cleared, while the request path has already been set.
        if (firstIndex == -1) {
            return;
        }
        int secondIndex = requestPath.indexOf('/', firstIndex + 1);
        if (secondIndex == -1) {
            return;
        }
        request.setAttribute(RESOURCE_PATH, requestPath.substring(secondIndex));
    }

    /**
     * 获取服务对应名称
     */
    public static String getServiceName(HttpServletRequest request) {
        return getAttribute(request, "com.torrerio.server.host.webapp.request.servicename");
    }

    public static void setServiceName(HttpServletRequest request, String serviceName) {
        request.setAttribute("com.torrerio.server.host.webapp.request.servicename", serviceName);
    }

    public static ServiceInstance getServiceInstance(HttpServletRequest request) {
        return getAttribute(request, SERVICE_INSTANCE);
    }

    public static void setServiceInstance(HttpServletRequest request, ServiceInstance serviceInstance) {
        request.setAttribute(SERVICE_INSTANCE, serviceInstance);
    }

    /**
     * A stored value of another type throws ClassCastException where the caller assigns the
     * result, not inside this method; an unset attribute returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAttribute(HttpServletRequest request, String name) {
        return (T) request.getAttribute(name);
    }

}
