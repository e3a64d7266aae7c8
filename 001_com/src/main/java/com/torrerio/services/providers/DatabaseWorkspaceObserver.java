/*
 * Detects changes to a database workspace by polling its last update time on a daemon Timer and
 * notifying registered listeners. setWorkspace must succeed before start. It accepts only ORACLE
 * or SQL workspaces that have connection info and a server. start schedules
 * CheckDatabaseWorkspaceChanged, which compares each poll with the last time it saw. On a change,
 * sendMessage runs on the timer thread and walks the listener list under the lock that addListener
 * also takes. dispose cancels both the timer and the task.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>Description:  数据库类型工作空间的管理
 * 数据库类型的工作空间更新时，其lastupdatetime属性即更新
 * </p>
 */
public class DatabaseWorkspaceObserver implements WorkspaceObserver {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.commonsUtilsUgc");
    private static List<WorkspaceType> supportedWorkspaceTypes = Arrays
            .asList(WorkspaceType.ORACLE, WorkspaceType.SQL);
    /**
     * This is both the initial delay and the period, in milliseconds, and start reads it. At zero
     * or below no task is scheduled, but start still sets started.
     */
    public static int checkDatasourceConnectionInterval = 3000;

    private boolean workspaceSet = false;
    private boolean started = false;
    private Timer timer = null;
    private List<WorkspaceChangeListener> listeners = new ArrayList<WorkspaceChangeListener>();
    /**
     * Serialises listener registration with the timer thread's iteration in sendMessage.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Workspace workspace;
    private CheckDatabaseWorkspaceChanged checkTask;

    public DatabaseWorkspaceObserver() {
    }

    /**
     * Every listener receives the same workspace instance, in the order they were added.
     */
    public void sendMessage() {
        lock.lock();
        try {
            for (WorkspaceChangeListener listener : listeners) {
                listener.workspaceChanged(workspace);
            }
        } finally {
            lock.unlock();
        }
    }

    private class CheckDatabaseWorkspaceChanged extends TimerTask {
        private long lastUpdateTime;

        public CheckDatabaseWorkspaceChanged() {
            // The baseline is taken when start creates the task, so updates made before start are
            // not reported.
            lastUpdateTime = workspace.getLastUpdateTime().getTime();
        }

        @Override
        public void run() {
            long updateTimeTemp = workspace.getLastUpdateTime().getTime();
            // Only inequality matters, not direction. The baseline moves before notifying, so each
            // new value is reported once. For example, baseline 1000, poll 2000: notify and store
            // 2000. The next poll reads 2000, so nothing happens.
            if (lastUpdateTime != updateTimeTemp) {
                lastUpdateTime = updateTimeTemp;
                DatabaseWorkspaceObserver.this.sendMessage();
            }
        }
    }


    @Override
    public void addListener(WorkspaceChangeListener listener) {
        lock.lock();
        try {
            this.listeners.add(listener);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public Workspace getWorkspace() {
        return this.workspace;
    }

    @Override
    public void setWorkspace(Workspace workspace) {
        // The workspace cannot be replaced once polling has started.
        if (started) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace.alreadyStarted"));
        }
        if (workspace == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "workspace"));
        }
        WorkspaceConnectionInfo connectionInfo = workspace.getConnectionInfo();
        if (connectionInfo == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "workspace.getConnectionInfo()"));
        }
        if (connectionInfo.getServer() == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "WorkspaceConnectionInfo.getServer()"));
        }
        // Only ORACLE and SQL pass, so file-based workspace types are rejected here.
        if (!supportedWorkspaceTypes.contains(connectionInfo.getType())) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "FileWorkspaceObserver.setWorkspace.unsupportedWorkspaceType", connectionInfo.getType()
                    .name()));
        }
        // Fields change only after every check passes, so a rejected call leaves earlier state
        // intact.
        this.workspace=workspace;
        this.workspaceSet=true;
    }

    @Override
    public void start() {
        // start requires a successful setWorkspace first.
        if (!workspaceSet) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.start.noWorkspace"));
        }

        // A repeated start is a no-op and does not schedule a second task.
        if (this.started) {
            return;
        }
        if (checkDatasourceConnectionInterval > 0) {
            //启动定时检查任务
            timer = new Timer("DatabaseWorkspaceObserver", true);
            checkTask = new CheckDatabaseWorkspaceChanged();
            // The first check runs after one interval and then once per interval. With 3000, that
            // is 3 s, 6 s, 9 s and so on.
            timer.schedule(checkTask, checkDatasourceConnectionInterval, checkDatasourceConnectionInterval);
        }
        started=true;
    }

    @Override
    public synchronized void dispose() {
        // Takes local copies and clears the fields before cancelling, so a second dispose finds
        // nulls and does nothing.
        Timer timerToCancel = timer;
        timer = null;
        if (timerToCancel != null) {
            timerToCancel.cancel();
        }
        CheckDatabaseWorkspaceChanged taskToCancel = checkTask;
        checkTask = null;
        if (taskToCancel != null) {
            taskToCancel.cancel();
        }
    }
}
