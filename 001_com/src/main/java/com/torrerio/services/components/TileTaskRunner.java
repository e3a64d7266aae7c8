/*
 * Declares the contract for running one tile task on a worker. init supplies the worker and job
 * configs, a tile store and an event map, setTask hands over the task, and RunnerListener
 * callbacks report start, completion and disposal.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.WorkerConfig;
import com.torrerio.services.components.impl.CheckedJobBuildConfig;

import java.util.Timer;

public interface TileTaskRunner {
  
  void init(WorkerConfig workerConfig, CheckedJobBuildConfig jobBuildConfig,
      TileStore tileStore, Map eventMap);

  void addListener(RunnerListener listener);

  void setTask(TileTask task);

  void setWorkerConfig(WorkerConfig workerConfig);

  TaskExecutingState getTaskExecutingState();

  void cancel();

  void dispose();

  void setMasterClient(com.torrerio.services.components.TileMasterClient masterClient);

  /**
   * Callbacks a runner reports to: taskStarted, taskCompleted and disposed cover its three
   * lifecycle signals.
   */
  public interface RunnerListener {
    void taskStarted();

    void disposed();

    void taskCompleted();
  }

  TileTaskState getState(String taskId);

  void setCheckTaskTimer(Timer timer);
}
