package com.torrerio.services.components.spi;

/**
 * 符合特定条件的服务提供者的选择器。
 */
public interface ProviderSelector {
    /**
     * 判断指定的服务提供者是否符合条件
     * 
     * @param provider 服务提供者实例
     * @return <code>true</code>表示符合条件
     */
    boolean select(Object provider);
}
