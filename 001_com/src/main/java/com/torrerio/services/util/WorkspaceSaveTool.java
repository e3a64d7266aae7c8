package com.torrerio.services.util;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.providers.WorkspaceConnectionInfo;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Workspaces of services that run in several instances (multi-worker mode): a file workspace
 * that the instances cannot share as it is gets a copy beside it (the file name with the
 * READ_ONLY_SUFFIX), saved through the engine, which the instances open instead.
 */
public class WorkspaceSaveTool {

    /**
     * Ends the base name of the copy of a workspace file, e.g. World.smwu gives World_readonly.smwu.
     */
    public static final String READ_ONLY_SUFFIX = "_readonly";

    private WorkspaceSaveTool() {
    }

    /**
     * Whether the provider setting asks for its data to be shared by several instances.
     */
    public static boolean checkSettingMultiInstanceSupport(Object config) {
        return config instanceof MultiInstanceSupported && ((MultiInstanceSupported) config).isMultiInstance();
    }

    /**
     * The connection string of the copy of the workspace that several instances open, or null when
     * the workspace is no file workspace or no copy has been saved.
     */
    public static String getReadOnlydWorkspacePath(String connStr) {
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse(connStr);
        String copyServer = toReadOnlyServer(info.server);
        if (copyServer == null || !new File(Tool.getApplicationPath(copyServer)).isFile()) {
            return null;
        }
        info.server = copyServer;
        return info.toStandardString();
    }

    /**
     * Saves the opened workspace as the copy that several instances open; false when the
     * workspace is no file workspace or the engine does not save it.
     */
    public static boolean saveAsWorkspace(WorkspaceConnectionInfo info, Object workspace) {
        String copyServer = toReadOnlyServer(info.server);
        if (copyServer == null || !(workspace instanceof Workspace)) {
            return false;
        }
        Workspace opened = (Workspace) workspace;
        com.torrerio.data.WorkspaceConnectionInfo copy = new com.torrerio.data.WorkspaceConnectionInfo();
        copy.setServer(Tool.getApplicationPath(copyServer));
        copy.setType(opened.getType());
        if (info.password != null) {
            copy.setPassword(info.password);
        }
        return opened.saveAs(copy);
    }

    private static String toReadOnlyServer(String server) {
        String extension = FilenameUtils.getExtension(server);
        // a file workspace (.smwu, .sxwu, ...); a database workspace names no file
        if (StringUtils.isEmpty(server) || !extension.toLowerCase().startsWith("s")) {
            return null;
        }
        String baseName = FilenameUtils.getBaseName(server);
        if (baseName.endsWith(READ_ONLY_SUFFIX)) {
            return server;
        }
        return FilenameUtils.getFullPath(server) + baseName + READ_ONLY_SUFFIX + "." + extension;
    }
}
