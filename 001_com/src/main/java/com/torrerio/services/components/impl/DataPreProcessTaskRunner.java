package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.commontypes.WorkerConfig;

/**
 * Runs the data preprocessing tasks of a job (TaskType.DATAPREPROCESSTASK) on a worker: the tasks
 * go to a DataPreProcessTileBuilder, which finds the tiles without features instead of building
 * tiles. Everything else (task state, listeners, master reports) is the base runner's.
 */
public class DataPreProcessTaskRunner extends TileTaskRunnerBase {

    public DataPreProcessTaskRunner() {
        setTileBuilderFactory(new TileBuilderFactory() {
            @Override
            public TileBuilder newInstance(WorkerConfig pWorkerConfig, CheckedJobBuildConfig pJobConfig) {
                return new DataPreProcessTileBuilder(pJobConfig);
            }
        });
    }
}
