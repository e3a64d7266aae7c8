/*
 * Chooses a workspace observer by workspace type. The four file types get a FileWorkspaceObserver
 * that shares one lazily created daemon Timer, ORACLE and SQL get a DatabaseWorkspaceObserver,
 * DEFAULT is rejected, and any other type gets a DefaultWorkspaceObserver. dispose cancels the
 * shared Timer so that a later build creates a new one.
 */
package com.torrerio.services.providers;

import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public final class WorkspaceObserverBuilder {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.commonsUtilsUgc");

    private WorkspaceObserverBuilder() {
    }

    /**
     * Shared by all file observers built since the last dispose; null until the first file-type
     * build.
     */
    private static Timer observerTimer = null;

    /**
     * 根据工作空间类型创建工作空间监听器
     * 
     * @param type 工作空间类型
     * @return 创建的工作空间监听器
     */
    public static WorkspaceObserver build(WorkspaceType type) {
        if (type == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "type"));
        }

        List<WorkspaceType> file = Arrays.asList(WorkspaceType.SMW, WorkspaceType.SMWU, WorkspaceType.SXW,
                WorkspaceType.SXWU);
        List<WorkspaceType> db = Arrays.asList(WorkspaceType.ORACLE, WorkspaceType.SQL);
        if (WorkspaceType.DEFAULT.equals(type)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("WorkspaceObserverBuilder.build.WorkspaceType.Default"));
        }
        if (file.contains(type)) {
            // Checked again inside the lock so that two threads building at once create only one
            // Timer; the daemon flag keeps the Timer from holding the JVM open.
            if (observerTimer == null) {
                synchronized (WorkspaceObserverBuilder.class) {
                    if (observerTimer == null) {
                        observerTimer = new Timer("FileWorkspaceObserver_byWorkspaceObserverBuilder", true);
                    }
                }
            }
            return new FileWorkspaceObserver(observerTimer);
        } else if (db.contains(type)) {
            return new DatabaseWorkspaceObserver();
        } else {
            return new DefaultWorkspaceObserver();
        }
    }

    /**
     * 释放资源
     */
    public static void dispose() {
        // Clearing the field before cancelling lets the next file-type build start a fresh Timer.
        Timer tempTimer = observerTimer;
        observerTimer = null;
        if (tempTimer != null) {
            tempTimer.cancel();
        }
    }
}
