package com.torrerio.server.api;

import javax.servlet.http.HttpServletResponse;

/**
 * HTTP 结果缓存的抽象接口
 * 
 *
 */
public interface HttpResponseCacher {
    /**
     * This key identifies the response cacher where it is looked up.
     */
    public static final String TAG = "HTTPRESPONSECACHER";

    /**
     * 缓存 HTTP 结果
     * 
     * @param response HTTP 结果对象
     */
    public void cache(HttpServletResponse response);
}
