/*
 * Maps an incoming servlet request to a worker URL. It keeps the request's scheme and path and
 * replaces the host and port. The query string is left off; the processors append it.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 *  源请求与代理请求默认路由对应关系策略
 */
public class DefaultUriRoute extends UriRoute {
    private int workerPort;
    private String workerHost;

    /**
     * worker 映射的主机
     *
     * @param workerHost worker 主机名称
     * @param workerPort worker 服务端口
     */
    public DefaultUriRoute(String workerHost, int workerPort) {
        this.workerHost = workerHost;
        this.workerPort = workerPort;
    }

    /**
     * 将servlet访问uri路由成worker uri
     * @param httpRequest
     * @return 目标代理服务uri
     */
    @Override
    public String routeUri(HttpServletRequest httpRequest) {
        String scheme = httpRequest.getScheme();
        String host = httpRequest.getLocalAddr();
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://");
        if (StringUtils.isNotBlank(this.workerHost)) {
            sb.append(this.workerHost);
        } else {
            sb.append(host);
        }
        sb.append(":").append(String.valueOf(workerPort));
        String requestURI = httpRequest.getRequestURI();
        sb.append(requestURI);
        return sb.toString();
    }
}
