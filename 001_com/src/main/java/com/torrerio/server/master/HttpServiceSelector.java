package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

import javax.servlet.http.HttpServletRequest;

/**
 * HttpService的选择器。在一个路径对应的是多个HttpService的情况下，根据请求选择对应的HttpService进行处理。
 *
 */
public interface HttpServiceSelector {

    /**
     * 根据{@code request}选择{@link HttpService}。
     */
    HttpService select(HttpServletRequest request);
}
