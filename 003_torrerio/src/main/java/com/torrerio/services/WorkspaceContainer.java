package com.torrerio.services;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.services.commontypes.ServerConfigInfo;

import java.util.HashMap;

/**
 * 服务共用的工作空间：同一路径的工作空间只打开一次，所有服务共用。
 */
public class WorkspaceContainer {

    /**
     * Keyed by the configured path. A workspace enters only after it opened, and nothing here ever
     * removes it.
     */
    private static HashMap<String, Workspace> workspaces = new HashMap<String, Workspace>();

    private WorkspaceContainer() {
    }

    /**
     * The workspace at the configured path, opened on first use; null when it cannot be opened.
     */
    public static synchronized Workspace getWorkspaceInstance(ServerConfigInfo.WorkspaceInfo workspaceInfo) {
        if (workspaceInfo == null || workspaceInfo.path == null || workspaceInfo.path.length() == 0) {
            return null;
        }
        // Lookup and open both run under the class lock, so two callers with one path never open
        // it twice.
        Workspace workspace = workspaces.get(workspaceInfo.path);
        if (workspace == null) {
            WorkspaceConnectionInfo connectionInfo = new WorkspaceConnectionInfo(workspaceInfo.path);
            connectionInfo.setPassword(workspaceInfo.password);
            workspace = new Workspace();
            if (!workspace.open(connectionInfo)) {
                // A workspace that failed to open is disposed and not cached, so the next call
                // tries again.
                workspace.dispose();
                return null;
            }
            workspaces.put(workspaceInfo.path, workspace);
        }
        return workspace;
    }
}
