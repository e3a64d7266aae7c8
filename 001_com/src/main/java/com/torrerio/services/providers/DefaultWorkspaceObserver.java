/*
 * Implements WorkspaceObserver without any monitoring. Listeners are discarded, start and dispose
 * do nothing, and setWorkspace stores its argument unchecked for getWorkspace to return.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * <p>Description: 空的WorkspaceObserser，禁用WorkspaceObserver</p>
 */
public class DefaultWorkspaceObserver implements WorkspaceObserver {
    private Workspace workspace = null;

    public DefaultWorkspaceObserver() {
    }

      @Override
    public void addListener(WorkspaceChangeListener listener) {
    }

    @Override
    public Workspace getWorkspace() {
        return this.workspace;
    }

    @Override
    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void start() {
    }

    @Override
    public void dispose() {
    }
}
