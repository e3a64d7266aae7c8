package com.torrerio.services.components.spi;

import java.util.List;

/**
 * 服务提供者上下文
 *
 */
public interface ProviderContext {
    /**
     * 获得某一类型的配置参数
     * 
     * @param clazz 配置参数类型
     * @return 配置参数对象
     */
    <T> T getConfig(Class<T> clazz);

    /**
     * 获取某一类型的所有服务提供者
     * 
     * @param clazz 服务提供者类型
     * @return 服务提供者列表
     */
    <T> List<T> getProviders(Class<T> clazz);

    /**
     * 获取配置属性
     * 
     * @param key 配置关键字
     * @return 给定关键字的值
     */
    String getProperty(String key);
}
