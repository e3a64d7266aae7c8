package com.torrerio.server.api;

import com.torrerio.server.commontypes.ServiceMetaInfo;

import java.util.List;

/**
 * 给出自身所发布服务的元信息的对象。
 */
public interface ServiceMetaInfoContainer {

    /**
     * 获取所有服务的元信息
     * 
     * @param rootPath 服务地址的根路径
     * @return 服务元信息列表
     */
    List<ServiceMetaInfo> getAllServiceMetaInfos(String rootPath);
}
