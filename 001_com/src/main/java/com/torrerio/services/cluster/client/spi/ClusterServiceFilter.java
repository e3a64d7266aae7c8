package com.torrerio.services.cluster.client.spi;

import com.torrerio.services.cluster.ServiceInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务请求过滤，通过实现ClusterServiceFilter接口对负载均衡的请求逻辑进行扩展。
 */
public interface ClusterServiceFilter {
    /**
     * 过滤负载均衡服务返回的服务
     * 
     * @param service 服务
     * @param request http请求对象
     * @return 过滤结果
     */
    boolean filter(ServiceInfo service, HttpServletRequest request);
}
