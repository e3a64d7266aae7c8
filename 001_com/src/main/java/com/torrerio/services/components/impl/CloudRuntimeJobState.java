/*
 * Tracks progress of one tile job whose tasks come from a CloudTileTaskVisitor that setConfig
 * fetches, so setConfig must run before getTask or updateTaskToCompleted. getTask hands out retry
 * tasks first, then fresh visitor tasks with a random id, registering each in tasks and refreshing
 * runState and the currentState snapshot. updateTaskToCompleted holds changeStateLock while it
 * marks the task done in the visitor and adds tiles and bytes to job, scale and per-worker counts.
 * It then notifies listeners when a scale reaches its total, removes the task and returns a new
 * JobState.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AbstractRuntimeJobState;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.WorkerBuildingInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashSet;
import java.util.UUID;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class CloudRuntimeJobState extends AbstractRuntimeJobState
{
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(CloudRuntimeJobState.class);
    /**
     * Assigned only in setConfig and null before it.
     */
    private CloudTileTaskVisitor tileTaskVisitor;

    public CloudRuntimeJobState(JobState jobState)
    {
        super(jobState);
    }

    @Override
    public  JobState updateTaskToCompleted(final TileTask task, TileTaskBuildResult buildResult, TileWorkerInfo workerInfo) {
        JobState jobState = null ;
        // Serialises concurrent completions so the counters and the snapshot change together.
        changeStateLock.lock();
        try {
            // The visitor is updated first; if it throws, no counter has changed and finally still
            // releases the lock.
            tileTaskVisitor.updateTaskStatus(task,CloudTileTaskVisitor.TaskState.COMPLETED,workerInfo);
            //更新金字塔完成量
            completed = completed + task.totalTileCount;
            // 更新已完成的字节数和纯色瓦片数。
            if (buildResult != null) {
                completedBytes += buildResult.totalBytes;
                pureColorTileCount += buildResult.pureColorPicNum;
            }

            for (int i=0;i<task.scaleConfigs.length;i++) {
                TileScaleInfo scaleInfo = getInfoByScale(task.scaleConfigs[i].scaleDenominator);
                // For example, a matrix of 4 columns by 3 rows adds 12 to this scale, while the
                // job-wide completed count grew by task.totalTileCount.
                long taskBuildCount = task.tileMatrixToBuilds[i].columnCount * task.tileMatrixToBuilds[i].rowCount;
                logger.debug("job "+ task.jobId +" completed:"+ completed);
                scaleInfo.completed += taskBuildCount;
                // Scale bytes and the completion notice happen only with a build result, so the
                // one-argument overload never fires notifyScaleCompleted.
                if (buildResult != null) {
                    scaleInfo.completedBytes += buildResult.totalBytes;
                    // 仅当完成数量刚好达到或超过total时，scale才算完成
                    boolean theTaskCompletedTheScale = scaleInfo.completed >= scaleInfo.total;
                    if (theTaskCompletedTheScale) {
                        listeners.notifyScaleCompleted(getScaleBuildConfigByScale(scaleInfo.scaleDenominator), new HashSet<>());
                    }
                }
                // 如果是多个工作者，那么更新一下工作者在此比例尺的完成量
                final IterableUtil.Container<Boolean> matchFlag = new IterableUtil.Container<>(false);
                // matchFlag records whether any entry matched, because the anonymous class cannot
                // assign a local variable.
                IterableUtil.Visitor<WorkerBuildingInfo> buildingInfoVisitor = new IterableUtil.Visitor<WorkerBuildingInfo>()
                {
                    @Override
                    public boolean visit(WorkerBuildingInfo element)
                    {
                        if (element.id.equals(task.state.workerId)) {
                            element.completed += taskBuildCount;
                            matchFlag.set(true);
                            return true;
                        }
                        return false;
                    }
                };

                if (scaleInfo.workerBuildingInfos != null) {
                    IterableUtil.iterate(scaleInfo.workerBuildingInfos, buildingInfoVisitor);
                }

                // 如果没有创建这个工作者的工作信息，那么现在创建
                if (!matchFlag.get()) {
                    // Without worker info the entry starts blank; otherwise it is seeded from
                    // workerInfo, and the id is always taken from the task.
                    WorkerBuildingInfo info = workerInfo==null? new WorkerBuildingInfo():new WorkerBuildingInfo(workerInfo);
                    info.id = task.state.workerId;
                    // Clamped to the scale total: a totalTileCount of 500 on a scale whose total
                    // is 300 records 300.
                    info.completed = task.totalTileCount > scaleInfo.total ? scaleInfo.total : task.totalTileCount;

                    // The merged array is assigned back, so the scale keeps the result of the
                    // merge.
                    scaleInfo.workerBuildingInfos = mergeWorkerBuildingInfos(
                            scaleInfo.workerBuildingInfos,
                            info
                    );
                }
            }

            // Removed only after all counts are updated, still under the lock.
            delTask(task.id);

            jobState = new JobState(this);

            updatElapsedTime(jobState);

            // The job becomes COMPLETED once completed reaches total, for example 1000 of 1000,
            // and both the returned state and the stored snapshot carry it.
            if (super.completed >= super.total) {
                runState = BuildState.COMPLETED;
                jobState.runState = runState;
            }
            // The stored snapshot is a separate JobState built from the returned one.
            currentState = new JobState(jobState);
            return jobState;
        }
        finally {
            changeStateLock.unlock();
        }
    }

    @Override
    public JobState updateTaskToCompleted(final TileTask task) {
        // Passes no result and no worker, so no bytes are added, no scale notice fires and any new
        // worker entry starts blank.
        return updateTaskToCompleted(task, (TileTaskBuildResult)null, null);
    }

    @Override
    public TileTask getTask()
    {
        TileTask tileTask = null ;
        try {
            //如果任务被暂停掉，直接返回空
            if (stopped) {
                return null;
            }

            // Retry tasks take priority and are moved back into tasks until completed again.
            if (!tasksToRetry.isEmpty()) {

                tileTask = tasksToRetry.remove(0);

                tasks.add(tileTask);

                logger.debug("return task " + tileTask.id + " to retry.");

                return tileTask;
            }

            //从任务访问器获取任务
            tileTask = tileTaskVisitor.getTileTask();

            // A null task and one with no scale configs are both treated as no task.
            if (tileTask == null || tileTask.scaleConfigs.length == 0) {
                tileTask = null;
                return tileTask;
            }
            // A random id lets updateTaskToCompleted remove exactly this entry through delTask.
            tileTask.id = UUID.randomUUID().toString();
            tileTask.jobId = config.jobId;

            tasks.add(tileTask);
        }
        finally {
            // Runs on every return, including the early one when stopped; then the task is null
            // and runState is left unchanged.
            if (tileTask == null) {
                // The job is marked COMPLETED only when nothing is handed out, nothing waits for
                // retry and the job isn't stopped.
                if (!stopped && tasks.isEmpty() && tasksToRetry.isEmpty()) {
                    runState = BuildState.COMPLETED;
                }
            }
            else{
                runState =  BuildState.BUILDING;
            }
            currentState = new JobState(this);
        }

        return tileTask;
    }

    @Override
    public void setConfig(JobBuildConfig value)
    {
        super.setConfig(value);
        // Jobs whose configs map to the same container entry share one visitor.
        tileTaskVisitor = CloudTileTaskVisitorContainer.getInstance().get(value);
    }
}
