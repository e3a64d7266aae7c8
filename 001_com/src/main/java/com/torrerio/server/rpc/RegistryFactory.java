package com.torrerio.server.rpc;

import com.torrerio.server.api.Lifecycle;

/**
 * @Description: 注册表工厂
 *
 * 注册表工厂是用于创建注册表的工厂。
 *
 */
public interface RegistryFactory extends Lifecycle {

    /**
     * 返回一个{@link Registry Registry}，通过它可以获取注册对象或服务。
     * <p>
     * 该方法调用之前，必须调用一次{@link Lifecycle#start()}方法。
     * </p>
     * @return 被管理的注册表
     */
    Registry get();
}
