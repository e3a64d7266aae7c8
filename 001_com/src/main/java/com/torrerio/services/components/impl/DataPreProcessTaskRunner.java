package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.commontypes.WorkerConfig;

/**
 * Runs the data preprocessing tasks of a job: its builder writes no tiles but finds the tiles that
 * hold no features.
 */
class DataPreProcessTaskRunner extends TileTaskRunnerBase {

    DataPreProcessTaskRunner() {
        // Each task gets a new DataPreProcessTileBuilder for its job config; the worker config is
        // not used.
        setTileBuilderFactory(new TileBuilderFactory() {
            @Override
            public TileBuilder newInstance(WorkerConfig workerConfig, CheckedJobBuildConfig jobConfig) {
                return new DataPreProcessTileBuilder(jobConfig);
            }
        });
    }
}
