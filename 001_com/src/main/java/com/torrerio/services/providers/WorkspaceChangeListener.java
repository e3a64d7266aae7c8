package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 工作空间事件监听器。
 *
 */
public interface WorkspaceChangeListener {

    /**
     * 在工作空间改变时触发。
     *
     * @param workspace Workspace 改变的工作空间
     */
    public void workspaceChanged(Workspace workspace);

}
