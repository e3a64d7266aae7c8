package com.torrerio.server.api;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务URL 分发服务请求到服务Servlet
 * 
 */
public interface ServiceUrlDispatcher {

    /**
     * 返回servlet path. 返回空字符串表示某个servlet不处理这个请求
     */
    String dispatch(HttpServletRequest request);

}
