package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 
 * 工作空间监听器，用于定期监测工作空间的更新，工作空间的更新状态与类型相关，需不同实现。 在一些情况下，WorkspaceObserver用于标记Workspace已经关闭。
 * 
 */
public interface WorkspaceObserver {
    /**
     * 设置监测的工作空间实例。
     * 
     * @param workspace 待监测的工作空间实例
     */
    public void setWorkspace(Workspace workspace);

    /**
     * 获取当前监测的工作空间实例
     * 
     * @return 监测的工作空间实例
     */
    public Workspace getWorkspace();

    /**
     * 开始监测工作空间状态
     */
    public void start();

    /**
     * 添加工作空间更新监听器
     * 
     * @param listener 待添加的更新监听器
     */
    public void addListener(WorkspaceChangeListener listener);

    /**
     * 释放资源，结束监听器
     */
    public void dispose();

    /**
     * Stops reporting changes until resume, while the server itself writes to the workspace.
     */
    default void pause() {
    }

    /**
     * Reports changes again, from the workspace's state at this point: changes made while paused
     * are not reported.
     */
    default void resume() {
    }
}
