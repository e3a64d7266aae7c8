package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;

/**
 * Bean 初始化过程中的事件监听接口, iServer 要求除 JAXRS 的 Resource 和 Provider 以外的 Bean 在初始化失败时，必须通知该监听器，否则会导致与该 Bean 
 * 关联的所有服务实例无法正常初始化完成
 */
public interface BeanLifecycleListener {

    /**
     * 表示某个 Bean 初始化完成（成功）
     * 
     * @param serviceType 指示该 Bean 关联的服务类型
     * @param beanInstance 通过初始化的 Bean 实例
     * @param bean 包装后的信息
     */
    public void inited(String serviceType, Object beanInstance, Sequence bean);

    /**
     * 表示某个 Bean 初始化未完成（失败）
     * 
     * @param serviceType 指示该 Bean 关联的服务类型
     * @param beanInstance 通过初始化的 Bean 实例
     * @param bean 包装后的信息
     */
    public void initedFailed(String serviceType, Object beanInstance, Sequence bean);
}
