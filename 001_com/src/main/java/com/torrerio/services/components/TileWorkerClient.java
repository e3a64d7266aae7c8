/*
 * Declares a client-side handle to one remote tile worker. It sets the connection info, pushes job
 * configs, data deployment and tasks to the worker, queries worker and task state, and sends
 * completion notices. deployJob, deployData and addTask declare ConnectTileWorkerException, and
 * registered WorkerConnectionStateListeners hear about connection failures and reconnects.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;

public interface TileWorkerClient {

  void setConnectionInfo(TileWorkerInfo worker);

  TileWorkerState getState();

  void addListener(WorkerConnectionStateListener listener);
  
  void removeListener(WorkerConnectionStateListener listener);

  void deployJob(JobBuildConfig jobBuildConfig) throws ConnectTileWorkerException;
  
  CompConnInfo deployData(JobBuildConfig jobBuildConfig, JobDeployingInfo jobDeployingInfo) throws ConnectTileWorkerException;

  void addTask(TileTask task) throws ConnectTileWorkerException;

  String getId();

  TileWorkerInfo getInfo();

  public TileTaskState getTaskState(String taskID);

  public boolean notifyJobCompleted(String jobID);

  void quit();

  boolean notifyJobTaskComplete(String jobID, String taskID);

  /**
   * Receives the affected client when the connection to its worker fails and again when it is
   * re-established.
   */
  public interface WorkerConnectionStateListener {
    void connectException(TileWorkerClient workerClient);

    void reConnect(TileWorkerClient workerClient);
  }

  /**
   * Checked exception for failures when contacting the worker; it can wrap the underlying cause or
   * carry a message.
   */
  public class ConnectTileWorkerException extends Exception {

    private static final long serialVersionUID = 5992972255740587529L;

    public ConnectTileWorkerException() {
    }

    public ConnectTileWorkerException(Throwable cause) {
      super(cause);
    }

    public ConnectTileWorkerException(String message) {
      super(message);
    }
    
  }
}
