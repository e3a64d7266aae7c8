package com.torrerio.server.api;

/**
 * A settings updater that also reports refresh results to WorkerServicesCollection listeners and
 * to a ServiceStatusManager.
 */
public interface WorkerInstanceSettingUpdater extends InstancesSettingUpdater {
    /**
     * 给worker增加刷新状态监听器
     *
     * @param statusListener 刷新状态监听器
     */
    void addStatusListener(WorkerServicesCollection statusListener);

    /**
     * 删除刷新状态监听器
     *
     * @param statusListener 刷新状态监听器
     */
    void removeStatusListener(WorkerServicesCollection statusListener);

    /**
     * 设置服务状态管理器
     * 
     * @param ServiceStatusManager 服务状态管理器
     */
    void setServiceStatusManager(ServiceStatusManager ServiceStatusManager);

}
