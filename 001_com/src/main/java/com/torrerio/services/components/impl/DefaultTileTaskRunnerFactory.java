/*
 * Chooses a runner for a task: data preprocessing tasks get a DataPreProcessTaskRunner and every
 * other task type a DefaultTileTaskRunner. A new runner is created on each call.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileTaskRunner;
import com.torrerio.services.components.commontypes.TaskType;
import com.torrerio.services.components.commontypes.TileTask;

public class DefaultTileTaskRunnerFactory {
    public TileTaskRunner createRunner(TileTask task) {
        if (task.taskType == TaskType.DATAPREPROCESSTASK) {
            return new DataPreProcessTaskRunner();
        }
        return new DefaultTileTaskRunner();
    }
}
