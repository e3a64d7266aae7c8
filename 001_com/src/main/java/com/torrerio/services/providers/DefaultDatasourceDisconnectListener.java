/*
 * Tries to restore a lost datasource connection, both when a disconnect event arrives and when it
 * runs as a TimerTask. Both paths go through reconnect. reconnect holds the caller-supplied lock,
 * skips the attempt if less than checkInterval seconds have passed since the last one, and also
 * skips when the datasource already reports itself connected. For ORACLE and SQL workspaces it
 * only logs an error when the workspace has no datasources. Other types call datasource.connect().
 * An IllegalStateException during this work detaches the listener and cancels the task through
 * remove.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceDisconnectedEvent;
import com.torrerio.data.DatasourceDisconnectedListener;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 在数据源断开时重连接数据源的事件处理 Listener
 */
class DefaultDatasourceDisconnectListener extends TimerTask implements DatasourceDisconnectedListener {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    /**
     * Log output is registered under ProviderUpdater's logger, not under this class.
     */
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);

    /**
     * 控制尝试重连接所使用的最短间隔：
     * 如果两次尝试重连接之间所间隔的时间小于该间隔，将不进行重连接尝试。
     * 单位是秒
     */
    static int checkInterval = 30;

    /**
     * Starts at construction time, so no attempt is made within the first checkInterval seconds
     * after creation.
     */
    private long lastCheckTime = System.currentTimeMillis();
    private Workspace workspace;
    private String workspaceName;
    /**
     * The lock comes from the caller, so attempts are serialised with any other code holding the
     * same lock.
     */
    private ReentrantLock lock;
    private Datasource datasource;
    /**
     * Guards remove so the detach and cancel happen at most once, even when called from several
     * threads.
     */
    private final Object monitor = new Object();

    public DefaultDatasourceDisconnectListener(Workspace workspace, String workspaceName, Datasource datasource, ReentrantLock lock) {
        this.workspace = workspace;
        this.workspaceName = workspaceName;
        this.lock = lock;
        this.datasource = datasource;
    }

    public void datasourceDisconnected(DatasourceDisconnectedEvent disconnectedEvent) {
        // Uses the datasource carried by the event, which may differ from the one held in the
        // field for timer runs.
        reconnect(disconnectedEvent.getDatasource());
    }

    private void reconnect(Datasource datasource) {
        // Zero or a negative interval turns off reconnection entirely.
        if (checkInterval <= 0) {
            return;
        }
        lock.lock();
        try {
            boolean isConnected = false;
            long now = System.currentTimeMillis();
            try {
                // The multiplication is done in long arithmetic. Because of short-circuiting,
                // isConnected is queried only after the interval has passed. With 30 s, if now -
                // lastCheckTime is 12000 ms the method returns at once and logs Connected:false.
                if (now - lastCheckTime < checkInterval * 1000L || (isConnected = datasource.isConnected())) {
                    return;
                }
            } finally {
                // This runs on both the early return and the fall-through, so every attempt leaves
                // a timing line in the debug log.
                logger.debug(
                        "Current:" + now + ";LastCheck:" + lastCheckTime + ";Interval:" + checkInterval + ";Connected:" + isConnected);
            }
            logger.debug("reconnect " + datasource.getAlias() + "@" + workspaceName);
            // The timestamp is updated before the attempt, so a failed connect is also throttled
            // for the next interval.
            lastCheckTime = System.currentTimeMillis();

            WorkspaceType workspaceType = workspace.getType();
            if (workspaceType.equals(WorkspaceType.ORACLE) || workspaceType.equals(WorkspaceType.SQL)) {
                // Database workspaces are not reconnected here. Only an empty datasource
                // collection is reported as an error.
                if (workspace.getDatasources().getCount() == 0) {
                    logger.error(resourceManager.getMessage("DefaultDatasourceDisconnectListener.dbworkspace.disconnect", workspaceName));
                }
            } else {
                // For non-database workspaces, a false result is only logged. The next try waits
                // for another event or timer run after the interval.
                boolean connectSuccessful = datasource.connect();
                if (!connectSuccessful) {
                    logger.error(resourceManager.getMessage("DefaultDatasourceDisconnectListener.datasource.connect.failed", datasource.getAlias()));
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is taken to mean this listener should stop. It leaves the
            // datasource, and the TimerTask is cancelled.
            remove();//将该监听器从Datasource中移除
            logger.debug(resourceManager.getMessage("DefaultDatasourceDisconnectListener.datasource.disconnect"), e);
        } finally {
            // Released on every path, including the early returns and the exception branch.
            lock.unlock();
        }
    }

    @Override
    public void run() {
        // Timer runs use the datasource stored in the field, not one from an event.
        reconnect(datasource);
    }

    public void remove() {
        synchronized (monitor) {
            // After the first remove the field is null, so repeated calls return early.
            if (datasource == null) {
                return;
            }
            datasource.removeDisconnectedListener(this);
            datasource = null;
            // Cancels only this task's future runs. The Timer itself and its other tasks are
            // unaffected.
            super.cancel();//取消该Timertask，防止再运行
        }
    }
}
