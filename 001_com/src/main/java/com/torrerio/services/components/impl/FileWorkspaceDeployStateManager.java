/*
 * Contract for tracking files whose workspace upload failed, keyed by master and workspace name,
 * with methods to look them up, remove one file, record a failure with its error message, and
 * clear entries.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.DeployWorkspaceTask;

import java.io.File;

public interface FileWorkspaceDeployStateManager {

    public DeployWorkspaceTask.FailedUploadTask[] getFailedUploadTasks(String master,String workspaceName);

    public void removeFailedFile(String master,String workspaceName, File file);

    /**
     * Takes workspaceName before master, unlike the other methods.
     */
    public void addFailedFile(String workspaceName,String master, File file,String errorMsg);

    public void clearFailedUploadTasks(String workspaceName);

    public void clearFailedUploadTasks(String master,String workspaceName);

}
