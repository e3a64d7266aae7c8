package com.torrerio.server.api;

import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;

/**
 * 
 * 在主 Service 类作为 Servlet 初始化时记录其名称、地址（相对于服务根）等基本信息
 * 
 */
public interface BeanInfoRegistry {
    /**
     * 记录一个 Bean 的实例注册信息表，以便对外提供
     * @param info
     */
    void add(BeanInstanceRegistryInfo info);

    /**
     * 移除通过 add(...) 记录的 Bean 实例注册信息
     * @param info
     */
    void remove(BeanInstanceRegistryInfo info);
}
