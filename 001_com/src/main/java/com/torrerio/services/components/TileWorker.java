/*
 * Declares the operations a tile worker exposes. It can deploy a job's build config, and deploy
 * that job's data from provider connections or stop that deployment. It can queue tile tasks,
 * report what it is doing and the state of each task, and be told that a job has finished.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.FileVerificationMode;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobExecutingStates;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;

import java.io.IOException;

public interface TileWorker {

  boolean deployJob(JobBuildConfig jobConfig);
  
  JobExecutingStates addTask(TileTask task);

  JobExecutingStates whatAreYouDoing();

  /**
   * 获取工作端任务状态
   * @param taskID 任务ID
   * @return 工作端任务状态状态枚举值。
   */
  TileTaskState getTaskState(String taskID);

  boolean notifyJobCompleted(String jobID);
  
  boolean deployData(ProviderConnInfo[] connInfos, String jobID, boolean deleteOldData, String jobRootPath, FileVerificationMode fileVerificationMode) throws IOException ;
  
  boolean stopDeployData(String[] jobIDs);
}
