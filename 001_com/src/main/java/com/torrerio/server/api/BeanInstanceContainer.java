package com.torrerio.server.api;

import java.util.Map;

/**
 * 
 * 为 iServer 提供的 Bean 实例容器，iServer 所有服务实例 Bean 都在该实例容器中创建
 * 
 */
public interface BeanInstanceContainer {
    
    /**
     * 获取所有已经构造的服务 Servlet 实例
     */
    public abstract Map<String, Object> getAll();
    
    /**
     * 为 BeanInstanceContainer 设置 BeanLifecycleListener
     * @param listener
     */
    void setListener(BeanLifecycleListener listener);
}
