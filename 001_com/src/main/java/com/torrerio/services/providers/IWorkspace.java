/*
 * Contract wrapping a Workspace together with its datasources, save support, connection info and
 * disposal.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 工作空间
 */
interface IWorkspace {
    Workspace getUGOWorkspace();

    IDatasources getDatasources();

    boolean save();

    boolean isSaveSupportedOrNot();

    Object getConnectionInfo();

    void dispose();
}
