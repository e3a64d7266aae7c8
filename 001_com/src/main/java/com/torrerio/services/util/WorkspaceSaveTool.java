package com.torrerio.services.util;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.providers.WorkspaceConnectionInfo;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The read-only copy of a file workspace that several service instances open at once: it stands
 * beside the workspace file, named after it with {@value #READONLY_SUFFIX}, and is written by
 * saving the opened workspace under that name through the engine. Database workspaces serve
 * several instances as they are.
 */
public class WorkspaceSaveTool {
    static final String READONLY_SUFFIX = "_readonly";

    private WorkspaceSaveTool() {
    }

    /**
     * Whether the provider setting asks for several instances.
     */
    public static boolean checkSettingMultiInstanceSupport(Object config) {
        return config instanceof MultiInstanceSupported && ((MultiInstanceSupported) config).isMultiInstance();
    }

    /**
     * Whether the workspace of the connection string opens in several instances as it is: a
     * database workspace or a read-only copy.
     */
    public static boolean isMultiInstanceSupport(String connectionString) {
        if (connectionString == null) {
            return false;
        }
        if (WorkspaceConnectionInfo.isDatabaseWorkspace(connectionString)) {
            return true;
        }
        String server = WorkspaceConnectionInfo.parse(connectionString, false).server;
        // A copy is recognized only by its base name, so "maps/city_readonly.ws" counts and
        // "maps/city.ws" does not.
        return server != null && FilenameUtils.getBaseName(server).endsWith(READONLY_SUFFIX);
    }

    /**
     * The connection string of the read-only copy of a file workspace, or null when it has no
     * copy yet (or is a database workspace).
     */
    public static String getReadOnlydWorkspacePath(String connectionString) {
        if (connectionString == null || WorkspaceConnectionInfo.isDatabaseWorkspace(connectionString)) {
            return null;
        }
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse(connectionString, false);
        String readOnlyPath = getReadOnlyPath(info.server);
        // The copy must already exist on disk; this method never creates it, saveAsWorkspace does.
        if (readOnlyPath == null || !new File(Tool.getApplicationPath(readOnlyPath)).exists()) {
            return null;
        }
        // Without a password the bare path is returned; with one, the full connection string is
        // needed to carry it.
        if (StringUtils.isBlank(info.password)) {
            return readOnlyPath;
        }
        // Changes the parsed info in place; only the server differs from the input connection
        // string.
        info.server = readOnlyPath;
        return info.toStandardString();
    }

    /**
     * Saves the opened engine workspace as the read-only copy of the file workspace of info.
     */
    public static boolean saveAsWorkspace(WorkspaceConnectionInfo info, Object workspace) {
        String readOnlyPath = getReadOnlyPath(info.server);
        if (readOnlyPath == null || !(workspace instanceof Workspace)) {
            return false;
        }
        com.torrerio.data.WorkspaceConnectionInfo target = new com.torrerio.data.WorkspaceConnectionInfo();
        target.setServer(Tool.getApplicationPath(readOnlyPath));
        target.setType((WorkspaceType) WorkspaceType.parse(WorkspaceType.class, info.type));
        if (info.password != null) {
            target.setPassword(info.password);
        }
        return ((Workspace) workspace).saveAs(target);
    }

    private static String getReadOnlyPath(String server) {
        // A server without an extension is not taken for a file workspace, so no copy name is
        // derived and callers get null or false.
        if (StringUtils.isEmpty(server) || StringUtils.isEmpty(FilenameUtils.getExtension(server))) {
            return null;
        }
        String baseName = FilenameUtils.getBaseName(server);
        // Already a copy, so it is returned unchanged and the suffix is never appended twice.
        if (baseName.endsWith(READONLY_SUFFIX)) {
            return server;
        }
        // For example, "maps/city.ws" gives "maps/city_readonly.ws", in the same directory.
        return FilenameUtils.getFullPath(server) + baseName + READONLY_SUFFIX + "." + FilenameUtils.getExtension(server);
    }
}
