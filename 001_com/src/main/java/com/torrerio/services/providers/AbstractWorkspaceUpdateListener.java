/*
 * Gives the three WorkspaceUpdateListener callbacks shown empty bodies, so a subclass overrides
 * only the events it needs.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * WorkspaceUpdateListener 的空实现，子类只需覆盖需要的方法。
 */
public abstract class AbstractWorkspaceUpdateListener implements WorkspaceUpdateListener {
    @Override
    public void beforeUpdateWorkspace(Workspace workspace) {
    }

    @Override
    public void afterWorkspaceReOpened(Workspace workspace) {
    }

    @Override
    public void workspaceUpdated() {
    }
}
