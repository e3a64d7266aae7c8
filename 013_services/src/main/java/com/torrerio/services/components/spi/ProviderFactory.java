package com.torrerio.services.components.spi;

import java.util.List;

/**
 * 多实例服务提供者容器
 *
 * @param <K> 服务提供者
 * @param <V> 服务提供者的关键字
 */

public interface ProviderFactory<K, V> {
    /**
     * A single key may map to several provider instances.
     */
    List<K> getProviders(V key);
}
