package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.http.HttpServletRequest;

/**
 *  工作服务的访问uri路由接口
 */
abstract class UriRoute {
    /**
     * 将servlet访问uri路由成worker uri
     *
     * @param httpRequest servlet样式的httpRequest
     * @return worker的uri
     */
	public abstract String routeUri(HttpServletRequest httpRequest);
}
