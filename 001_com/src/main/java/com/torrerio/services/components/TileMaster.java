/*
 * Declares the master of a distributed tile build: it keeps a set of workers and their states,
 * turns JobInfo into TileJobs, and starts, stops, restarts, redeploys and deletes jobs. Workers
 * report job deployment and task completion or failure back to it by job, task and worker name. It
 * also analyses blank tiles and updates blank regions per job.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;
import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/**
 * The two notifyTaskCompleted overloads order their ids differently: one takes jobId then taskId,
 * the other taskId then jobId plus a TileTaskBuildResult, so callers must follow the order of the
 * overload they use.
 */
public interface TileMaster extends Disposable{
	//region worker相关
	/**
	 * 向集群中加入新的瓦片worker
	 */
	boolean addTileWorker(TileWorkerInfo tileWorkerInfo);


	/**
	 * 移除瓦片worker
	 */
	void removeTileWorker(String name);


	/**
	 * worker退出集群
	 */
	void workerQuit(TileWorkerInfo tileWorkerInfo);


	/**
	 * 获取所有工作节点的运行状态
	 */
	TileWorkerState[] getWorkerStates();


	/**
	 * 获取某个工作节点的运行状态
	 */
	TileWorkerState getWorkerState(String workerId);
	//endregion


	//region job相关
	/**
	 * 停止指定作业的所有子任务
	 */
	void stopJob(String jobId);


	/**
	 * 启动指定作业的所有子任务
	 */
	void startJob(String jobId);


	/**
	 * 重启指定作业的所有子任务
	 */
	void restart(String jobId);


	/**
	 * 添加建图作业
	 */
	TileJob addJob(JobInfo jobInfo);


	/**
	 * 设置管理端JobInfoPREProcessor
	 */
	void setJobInfoPREProcessor(JobInfoPREProcessor jobInfoPREProcessor);


	/**
	 * 设置JobRunnerFactory
	 */
	void setJobRunnerFactory(JobRunnerFactory jobRunnerFactory);


	/**
	 * 获取所有的job
	 */
	List<TileJob> getTileJobs();


	/**
	 * 获取单个job信息
	 */
	TileJob getTileJob(String id);


	/**
	 * 通知job部署完成
	 */
	boolean notifyJobDeployCompleted(String jobId, String workerName);
	//endregion


	//region task
	/**
	 * 通知Job所有的任务已完成
	 */
	boolean notifyTaskCompleted(String jobId,String taskId,String workerName);

	/**
	 * 通知任务失败
	 */
	boolean notifyTaskFailed(String jobId, String taskId, String workerName);

	/**
	 * 删除job
	 */
	boolean deleteJob(String jobId);

	/**
	 * 部署任务到节点
	 */
	public void redeployJobToWorker(String workerId,String jobId);
	//endregion

	//region blankTile
	/**
	 * 分析空白瓦片区域
	 */
    void analystBlankTile(String jobId);

	/**
	 * 获取空白瓦片信息
	 */
    BlankTileInfo getBlankTileInfos(String jobId,double resolution,int row,int column);

	/**
	 * 更新空白区域
	 */
    void updateBlankRegion(String jobId,double tolerance,String[] blankCodes, String[] validCodes, String[] solutionCodes, boolean clear, boolean updateTileStore);

	/**
	 * 确认无用空白瓦片，并返回无用空白瓦片个数
	 */
	String confirmBlanRegionInfos(String jobId);
	//endregion

	/**
	 * 通知任务完成（显示使用的方式）
	 */
	boolean notifyTaskCompleted(String taskId,String jobId, String workerName,TileTaskBuildResult buildResult);


}
