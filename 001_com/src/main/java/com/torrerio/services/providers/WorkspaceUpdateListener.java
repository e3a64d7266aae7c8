package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 工作空间的更新监听器，需根据工作空间类型进行不同的实现，并向WorkspaceObserver注册监听器来保证工作空间更新时获得正常的通知。
 * 
 */
public interface WorkspaceUpdateListener {
    /**
     * 工作空间更新前事件的接口
     * 
     * @param ws 待更新(已更新)的工作空间
     */
    public void beforeUpdateWorkspace(Workspace ws);

    /**
     * 工作空间重新打开之后的事件的接口
     * 
     * @param ws 已经更新的工作空间
     */
    public void afterWorkspaceReOpened(Workspace ws);
    
    /**
     * 监听到工作空间更新时执行的方法（工作空间文件更改时间刷新，或者获得的关闭状态为关闭同样会执行此方法）。
     * 此方法仅在出现工作空间更新时执行一次，此方法调用必须在工作空间更新前出现。
     */
    public void workspaceUpdated();
}
