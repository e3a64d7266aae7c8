/*
 * Holds one process-wide Workspace, opened during class initialization from a fixed SMWU file
 * under the JVM temp directory and created there if opening fails. Callers register data sources
 * into it under a lock and look them up by name, getting a data source back only while it can
 * still connect.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片服务工作空间信息
 * 
 */
public class ImageServiceWorkspaceFactory {

    /**
     * Static members only; no instances.
     */
    private ImageServiceWorkspaceFactory() {}

    private static final Workspace workspace;
    /**
     * Guards only addResource's check-add-save sequence; getDatasource does not take it.
     */
    private static ReentrantLock lock = new ReentrantLock();
    static {
        workspace = new Workspace();
        WorkspaceConnectionInfo connectionInfo = new WorkspaceConnectionInfo();
        // Resolves to <java.io.tmpdir>/iserver-imageservice/imageservice.smwu.
        Path sdx = Paths.get(System.getProperty("java.io.tmpdir"), "iserver-imageservice", "imageservice.smwu");
        connectionInfo.setType(WorkspaceType.SMWU);
        connectionInfo.setServer(sdx.toString());

        // Opening is tried first, so a file left from an earlier run is reused. create is called
        // only when open returns false.
        if (!workspace.open(connectionInfo)) {
            workspace.create(connectionInfo);
        }
    }

    public static Workspace getInstance() {
        return workspace;
    }

    /**
     * Ignores null. Duplicates are detected by alias, so a data source whose alias is already
     * present is not added, and the workspace is saved after each add.
     */
    public static void addResource(Datasource datasource) {
        if (null == datasource) {
            return;
        }
        lock.lock();
        try {
            if (!workspace.getDatasources().contains(datasource.getAlias())) {
                workspace.getDatasources().add(datasource);
                workspace.save();
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns null both when the name is absent and when the data source can no longer connect. In
     * the second case it is also closed in the workspace.
     */
    public static Datasource getDatasource(String name) {
        if (workspace.getDatasources().contains(name)) {
            Datasource ds = workspace.getDatasources().get(name);
            if (ds.isCanConnect()) {
                return ds;
            } else {
                workspace.getDatasources().close(name);
            }
        }
        return null;
    }

}
