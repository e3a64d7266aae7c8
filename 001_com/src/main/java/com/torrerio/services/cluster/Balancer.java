package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

/**
 * 负载均衡器接口
 *
 */
public interface Balancer {
    /**
     * 获取服务列表中负载最小的服务
     * @param serviceList 需要负载均衡的服务列表
     * @param serviceType 需要负载均衡的服务类型
     * @param serviceFix 需要负载均衡的服务后缀
     * @return 负载最小的服务
     */
    ServiceInfo getMinLoadService(List<ServiceInfo> serviceList, String serviceType, String serviceFix);
}
