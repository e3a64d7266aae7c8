package com.torrerio.sps.processes;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.workflow.IProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): finds a model by name in the registered model directories. Loading
 * and running a model is the native library's work (WorkflowProcessNative); without it
 * createProcess raises UnsatisfiedLinkError.
 */
public class WorkflowProcessFactory {
    private final List<String> directories = new ArrayList<>();

    public WorkflowProcessFactory() {
    }

    public synchronized void registerDirectory(File directory) {
        String path = directory.getAbsolutePath();
        if (!directories.contains(path)) {
            directories.add(path);
        }
    }

    /**
     * Answers null when no registered directory holds the model.
     */
    public synchronized IProcess createProcess(Name name) {
        long handle = WorkflowProcessNative.jni_CreateProcess(directories.toArray(new String[0]), name.getNamespace(),
                name.getName());
        return handle == 0 ? null : new WorkflowProcess(handle);
    }
}
