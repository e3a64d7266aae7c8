/*
 * Refreshes a workspace by closing and reopening it with a copy of its connection info. The run is
 * bracketed by pausing, and later restarting, each refreshable that depends on it. The whole run
 * holds the shared lock, which is released in finally even if a listener throws. Failures of
 * single refreshables are logged and skipped so the rest still pause and restart. Update listeners
 * get a hook before the close and another after the reopen.
 */
package com.torrerio.services.providers;

import com.torrerio.data.ObjectsRuntimeException;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

public class ProviderUpdater {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);

    /**
     * The same lock that ProviderUpdateControl takes in add and remove.
     */
    private ReentrantLock lock;
    private List<WorkspaceUpdateListener> updateListeners;

    public ProviderUpdater(ReentrantLock lock, List<WorkspaceUpdateListener> updateListeners) {
        this.lock = lock;
        this.updateListeners = updateListeners;
    }

    public void update(List<WorkspaceRefreshable> refreshables, Workspace workspace) {
        lock.lock();
        try {
            //首先暂停服务
            for (WorkspaceRefreshable provider : refreshables) {
                try {
                    provider.pauseForRefreshWorkspace();
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.pauseProvider.exception",
                            provider.getClass().getName()), e);
                }
            }

            // 在关闭工作空间之前参照着复制一份连接信息
            for (WorkspaceUpdateListener listener : updateListeners) {
                listener.beforeUpdateWorkspace(workspace);
            }

            // open is given this copy rather than the workspace's own info object; only non-null
            // fields are carried over.
            WorkspaceConnectionInfo info = copyConnectionInfo(workspace.getConnectionInfo());
            String server = info.getServer();
            // 再关闭/打开工作空间
            workspace.close();
            // A failed open yields false instead of throwing, so the after-reopen listeners and
            // the refreshables still run even when the workspace did not reopen.
            boolean isOpend = openWorkspace(info, workspace);
            
            WorkspaceType type = workspace.getType();
            // Only ORACLE and SQL workspaces get an error logged here; other types that fail to
            // reopen are only logged at debug level in openWorkspace.
            if ((type.equals(WorkspaceType.ORACLE) || type.equals(WorkspaceType.SQL)) && !isOpend) {
                logger.error(resourceManager.getMessage("ProviderUpdater.dbworkspace.connect.failed", server));
            }

            // 对外提供一个更新工作空间后重新打开的接口
            for (WorkspaceUpdateListener listener : updateListeners) {
                listener.afterWorkspaceReOpened(workspace);
            }

            //最后重启服务
            for (WorkspaceRefreshable refreshable : refreshables) {
                // refreshWorkspace and refreshWorkspaceFinished are caught separately, so Finished
                // is still called when the refresh itself threw.
                try {
                    refreshable.refreshWorkspace();
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.refreshProvider.exception",
                            refreshable.getClass().getName()), e);
                }
                try {
                    refreshable.refreshWorkspaceFinished();
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.restartProvider.exception",
                            refreshable.getClass().getName()), e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private boolean openWorkspace(WorkspaceConnectionInfo info, Workspace workspace) {
        try {
            // Only ObjectsRuntimeException is turned into false; any other exception leaves update
            // and goes through its finally.
            return workspace.open(info);
        } catch (ObjectsRuntimeException e) {
            logger.debug("open workspace " + info.getServer() + " fail ", e);
            return false;
        }
    }

    private WorkspaceConnectionInfo copyConnectionInfo(WorkspaceConnectionInfo info) {
        // Setters are called only for non-null fields, so any null field keeps whatever value a
        // new WorkspaceConnectionInfo starts with.
        WorkspaceConnectionInfo info2 = new WorkspaceConnectionInfo();
        if (info.getServer() != null) {
            info2.setServer(info.getServer());
        }
        if (info.getType() != null) {
            info2.setType(info.getType());
        }
        if (info.getDatabase() != null) {
            info2.setDatabase(info.getDatabase());
        }
        if (info.getDriver() != null) {
            info2.setDriver(info.getDriver());
        }
        if (info.getName() != null) {
            info2.setName(info.getName());
        }
        if (info.getPassword() != null) {
            info2.setPassword(info.getPassword());
        }
        if (info.getUser() != null) {
            info2.setUser(info.getUser());
        }
        if (info.getVersion() != null) {
            info2.setVersion(info.getVersion());
        }
        return info2;
    }

}
