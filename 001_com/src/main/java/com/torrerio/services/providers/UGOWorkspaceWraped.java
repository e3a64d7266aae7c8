/*
 * Wraps a Workspace and a reference object for IWorkspace, forwarding datasources, saving and
 * connection info to the workspace. dispose removes the workspace and reference pair from
 * WorkspaceContainer.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * ugo工作空间数据对象封装类
 *
 */
public class UGOWorkspaceWraped implements IWorkspace {
// ---------------------------------------------------------
// 字段
// ---------------------------------------------------------

    private Workspace workspace;
    /**
     * Passed together with the workspace to WorkspaceContainer.remove when the wrapper is
     * disposed.
     */
    private Object reference;
// ---------------------------------------------------------
// 构造函数
// ---------------------------------------------------------

    public UGOWorkspaceWraped(Workspace workspace, Object reference) {
        this.workspace = workspace;
        this.reference = reference;
    }
// ---------------------------------------------------------
// 方法
// ---------------------------------------------------------

    @Override
    public IDatasources getDatasources() {
        // A new datasources wrapper is built on each call.
        return new UGODatasourcesWraped(workspace.getDatasources());
    }

    @Override
    public boolean save() {
        return workspace.save();
    }

    @Override
    public com.torrerio.data.WorkspaceConnectionInfo getConnectionInfo() {
        return workspace.getConnectionInfo();
    }

    @Override
    public boolean isSaveSupportedOrNot() {
        // Always reports saving as supported, whatever the workspace.
        return true;
    }

    public Workspace getUgoWorkspace() {
        return workspace;
    }

    @Override
    public void dispose() {
        // 从容器内丢弃该数据对象
        if (workspace != null) {
            WorkspaceContainer.remove(this.workspace, this.reference);
        }
    }

    @Override
    public Workspace getUGOWorkspace() {
        return workspace;
    }

}
