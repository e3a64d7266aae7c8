/*
 * Keeps the run state of one tiling job and hands out work to workers. getTask first returns
 * queued retries, then, while the job is in the data-preprocess state, preprocess tasks, and after
 * that tile tasks. Both kinds are cut as blocks of about tileMatrixEdgeCount by
 * tileMatrixEdgeCount tiles from each scale's matrices, moving a shared nextIndex cursor along
 * columns and then rows. updateTaskToCompleted adds up a finished task's counts under
 * changeStateLock. Once preprocessing is done it moves the job to BUILDING, reports a scale as
 * complete when its count reaches its total, and marks the job COMPLETED when all tile tasks are
 * done.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AbstractRuntimeJobState;
import com.torrerio.services.components.NoValueCalculator;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.BuildingScaleInfo;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskType;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileRegion;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.components.commontypes.WorkerBuildingInfo;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class DefaultRuntimeJobState extends AbstractRuntimeJobState {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    protected static LocLogger logger = loggerFactory.getLocLogger(DefaultRuntimeJobState.class);

    /**
     * 空值计算器，延迟初始化
     */
    private volatile NoValueCalculator noValueCalculator;
    /**
     * 下标: 按比例尺组织好的 emptyTileIndexSet
     */
    private Map<Double, Set<TileIndex>> tileIndexSetsByScale = new HashMap<>();
    /**
     * Grid origin passed to the no-value calculator when it flags empty cells in a new block.
     */
    private Point2D originalPoint;

    /**
     * The calculator may be null here; it is then built on first use by initNoValueCalculator.
     */
    public DefaultRuntimeJobState(JobState value, NoValueCalculator noValueCalculator, Point2D originalPoint) {
        super(value);
        this.originalPoint = originalPoint;
        this.noValueCalculator = noValueCalculator;
    }

    /**
     * All counters and state are changed inside changeStateLock. The returned JobState is a
     * snapshot taken before unlocking, and a second copy is kept as currentState.
     */
    @Override
    public JobState updateTaskToCompleted(final TileTask task, TileTaskBuildResult taskBuildResult,
                                          TileWorkerInfo tileWorkerInfo) {
        JobState newState = null;
        changeStateLock.lock();
        try {
            TileScaleInfo buildingScaleInfo = null;
            // Preprocess tasks add only to dataPreProcessState's counters. Only tile tasks add to
            // the job-level completed and completedBytes, so the job total counts tile tasks
            // alone.
            if (task.taskType == TaskType.DATAPREPROCESSTASK) {
                logger.debug("DataPreProcess" + "" + " task completed" + task.id + ";matrix:"
                        + task.tileMatrixToBuilds[0].toString());
                buildingScaleInfo = dataPreProcessState;
                if (taskBuildResult != null) {
                    try {
                        // The task's tile region is saved at once; any failure is logged and
                        // ignored so the completion is still recorded.
                        saveTileRegion(taskBuildResult);
                    } catch (Exception e) {

                        logger.debug(config.mapName + "updateTileRegion cause an exception :" + e.getMessage(), e);
                        // 吞掉异常，不外抛
                    }
                }
            } else {
                logger.debug("task completed" + task.id + ";matrix:" + task.tileMatrixToBuilds[0].toString()
                        + ";scale:" + task.scaleConfigs[0].scaleDenominator);
                buildingScaleInfo = getInfoByScale(task.scaleConfigs[0].scaleDenominator);
                completed += task.totalTileCount;
                if (taskBuildResult != null) {
                    completedBytes += taskBuildResult.totalBytes;
                }
            }
            logger.debug("job " + task.jobId + " completed:" + completed);
            // buildingScaleInfo is dataPreProcessState for preprocess tasks and the matching
            // scale's info for tile tasks, so the same bookkeeping below serves both.
            buildingScaleInfo.completed += task.totalTileCount;

            if (taskBuildResult != null) {
                buildingScaleInfo.completedBytes += taskBuildResult.totalBytes;
                // 合计空(图)瓦片数量和相同颜色瓦片数量
                noFeaturesTileCount += taskBuildResult.noFeaturesPicNum;
                pureColorTileCount += taskBuildResult.pureColorPicNum;
                // White-tile indexes from every task of one scale are gathered in a per-scale set,
                // keyed by scale denominator, until that scale finishes.
                if (taskBuildResult.whiteTileInfos != null && taskBuildResult.whiteTileInfos.length != 0) {
                    Set<TileIndex> set = tileIndexSetsByScale.get(buildingScaleInfo.scaleDenominator);
                    if (set == null) {
                        set = new HashSet<TileIndex>();
                        tileIndexSetsByScale.put(buildingScaleInfo.scaleDenominator, set);
                    }
                    for (WhiteTileInfo whiteTileInfo : taskBuildResult.whiteTileInfos) {
                        set.add(new TileIndex((int) whiteTileInfo.colIndex, (int) whiteTileInfo.rowIndex));
                    }
                }
            }
            // This test stays true after preprocessing ends, so the finished status is written
            // again on each later completion. The state moves from DATAPREPROCESS to BUILDING only
            // once.
            if (dataPreProcessState != null && dataPreProcessState.completed >= dataPreProcessState.total) {
                try {
                    updateTileRegionFinished(true);
                } catch (Exception e) {
                    logger.debug(config.mapName + "updateTileRegionStatus cause an exception :" + e.getMessage(), e);
                }
                if (runState == BuildState.DATAPREPROCESS) {
                    runState = BuildState.BUILDING;
                }
            }
            // Scale completion is only reported when both a build result and worker info were
            // passed, so the one-argument overload never triggers it.
            if (taskBuildResult != null && tileWorkerInfo != null) {
                // 比例尺切图完成时通知
                if (task.taskType == TaskType.TILETASK && buildingScaleInfo.completed == buildingScaleInfo.total) {
                    // The gathered white-tile set, possibly null if none were reported, goes to
                    // listeners, and then the scale's entry is dropped to free it.
                    listeners.notifyScaleCompleted(getScaleBuildConfigByScale(buildingScaleInfo.scaleDenominator),
                            tileIndexSetsByScale.get(buildingScaleInfo.scaleDenominator));
                    tileIndexSetsByScale.remove(buildingScaleInfo.scaleDenominator);
                }
            }

            //找出worker对象
            final IterableUtil.Container<Boolean> foundWorkerContainer = new IterableUtil.Container<Boolean>(false);
            // Looks for this worker's entry among the scale's worker infos by id and adds the
            // task's tile count to it, setting the flag when found.
            IterableUtil.Visitor<WorkerBuildingInfo> visitor = new IterableUtil.Visitor<WorkerBuildingInfo>() {
                @Override
                public boolean visit(WorkerBuildingInfo buildingWorker) {
                    if (buildingWorker.id.equals(task.state.workerId)) {
                        buildingWorker.completed += task.totalTileCount;
                        foundWorkerContainer.set(true);
                        return true;
                    }
                    return false;
                }
            };
            if (buildingScaleInfo.workerBuildingInfos != null) {
                IterableUtil.iterate(buildingScaleInfo.workerBuildingInfos, visitor);
            }
            // 如果没有找到，则默认增加一个
            if (!foundWorkerContainer.get()) {
                // The first task from a worker on this scale creates its entry, filled from
                // tileWorkerInfo when given, with the task's tile count.
                WorkerBuildingInfo buildingInfo = tileWorkerInfo == null ? new WorkerBuildingInfo()
                        : new WorkerBuildingInfo(tileWorkerInfo);
                buildingInfo.id = task.state.workerId;
                buildingInfo.completed = task.totalTileCount;
                buildingScaleInfo.workerBuildingInfos = mergeWorkerBuildingInfos(buildingScaleInfo.workerBuildingInfos,
                        buildingInfo);
            }
            // If the finished task belongs to the scale being handed out, its progress and worker
            // list are copied into buildingScale. Doubles are compared with a 1e-10 tolerance
            // rather than ==.
            if (buildingScale != null
                    && Math.abs(buildingScale.scaleDenominator - task.scaleConfigs[0].scaleDenominator) < 1e-10) {
                buildingScale.completed = buildingScaleInfo.completed;
                // Arrays.copyOf copies only the array, so both infos share the same
                // WorkerBuildingInfo objects.
                buildingScale.workerBuildingInfos = Arrays.copyOf(buildingScaleInfo.workerBuildingInfos,
                        buildingScaleInfo.workerBuildingInfos.length);
            }
            // The task leaves the active list before the job-wide completion check.
            delTask(task.id);
            // 判断是否全部完成了
            if (completed >= total) {
                runState = BuildState.COMPLETED;
            }

            newState = new JobState(this);
            this.currentState = new JobState(newState);
        } finally {
            changeStateLock.unlock();
        }
        // Elapsed time is updated on the returned snapshot outside the lock.
        updatElapsedTime(newState);
        return newState;
    }

    /**
     * Builds the calculator once, from the tile region saved during preprocessing. If no region is
     * available yet, the field stays null, blocks get no novalue flags, and the next getTask tries
     * again.
     */
    private synchronized void initNoValueCalculator() {
        if (noValueCalculator == null) {
            // 刨去空瓦片的计算
            TileRegion region = getSuitableTileRegion();
            if (region != null) {
                noValueCalculator = new NoValueCalculator(region);
            }
        }
    }

    /**
     * Appends only this task's region, keyed by the connection name parsed from the data
     * connection string and by the map name.
     */
    private void saveTileRegion(TileTaskBuildResult taskBuildResult) {
        /**
         * 每次完成一个任务，都立即追加其瓦片区域
         */
        if (tileRegionStateManager != null && taskBuildResult != null && taskBuildResult.tileRegion != null) {
            List<TileRegion> tileRegions = new ArrayList<TileRegion>();
            tileRegions.add(taskBuildResult.tileRegion);
            tileRegionStateManager.appendTileRegion(MapComponentHelper
                    .getMapCompConnInfoFromDataXML(config.dataConnectionString).name, config.mapName, tileRegions);
        }
    }

    /**
     * 更新预处理结果
     *
     * @param result 是否已经完成
     */
    private void updateTileRegionFinished(boolean result) {
        // Nothing is written when no region state manager is set.
        if (tileRegionStateManager != null) {
            tileRegionStateManager.updateTileRegionFinishedStatus(config, dataPreProcessBuildConfig.tileBoundsHeight,
                    dataPreProcessBuildConfig.tileBoundsWidth, result);
        }
    }

    /**
     * Returns null when no region state manager is set, which leaves the no-value calculator
     * unbuilt.
     */
    private TileRegion getSuitableTileRegion() {
        if (tileRegionStateManager == null) {
            logger.debug("tileRegionStateManager is null");
            return null;
        }
        return tileRegionStateManager.getSuitableTileRegion(config, dataPreProcessBuildConfig.tileBoundsHeight,
                dataPreProcessBuildConfig.tileBoundsWidth);
    }

    /**
     * Has no build result or worker info, so it adds no bytes, white tiles or scale-completed
     * notice.
     */
    @Override
    public JobState updateTaskToCompleted(TileTask task) {
        return updateTaskToCompleted(task, null, null);
    }

    /**
     * Returns null when stopped, when no scale is left, or while preprocessing has no more blocks
     * to hand out. In that last case workers get nothing until completions move the state to
     * BUILDING.
     */
    @Override
    public TileTask getTask() {
        if (stopped) {
            return null;
        }

        TileTask task;
        // A retried task is taken from the head of the retry queue and put back in the active list
        // unchanged.
        if (!tasksToRetry.isEmpty()) {
            task = tasksToRetry.remove(0);
            tasks.add(task);
            logger.debug("return" + " task " + task.id + " to retry.");
            return task;
        }
        // 如果还存在数据预处理状态，先预处理完成后，再做自动切图
        if (dataPreProcessState != null && runState == BuildState.DATAPREPROCESS) {
            // While in DATAPREPROCESS this branch is always taken, and tile tasks are not handed
            // out even if it returns null.
            task = createDataPreProcessTask();
            return task;
        }

        // 若已经无可分配的任务，则返回null
        if (buildingScale == null) {
            // buildingScale is set to null once the last scale has been fully handed out.
            return null;
        }
        //当数据预处理完成后，再去获取noValue的瓦片索引，
        //取不到时每个任务都会再判断
        if (dataPreProcessState != null && dataPreProcessState.completed >= dataPreProcessState.total
                && (runState == BuildState.BUILDING)) {
            // Only tries to build the calculator after every preprocess task has completed and the
            // state is BUILDING.
            initNoValueCalculator();
        }
        /**
         * 分配一个新的瓦片矩阵做任务
         */
        TileMatrix matrix = buildingScale.totalMatrix == null ? buildingScale.matrixes.get(0) : buildingScale.totalMatrix;
        // The block is cut from the scale's totalMatrix when one is set, otherwise from its first
        // remaining matrix.
        task = new TileTask();
        task.id = UUID.randomUUID().toString();
        task.jobId = config.jobId;
        task.originalPoint = this.config.originalPoint;
        ScaleBuildConfig currentScale = getScaleBuildConfigByScale(buildingScale.scaleDenominator);
        task.scaleConfigs = new ScaleBuildConfig[] { currentScale };
        TileMatrix allocatedMatrix = new TileMatrix();
        allocatedMatrix.startingIndex = new TileIndex(buildingScale.nextIndex);
        long tileCountPerRow = tileMatrixEdgeCount;
        // Rows in the block are the edge count, or fewer near the bottom of the matrix. For
        // example, with edge 4, start row 20, 6 rows and the cursor at row 24, only 2 rows remain.
        long tileCountRemainPerRow = matrix.rowCount + matrix.startingIndex.rowIndex - buildingScale.nextIndex.rowIndex;
        allocatedMatrix.rowCount = (int) (tileCountRemainPerRow >= tileCountPerRow ? tileCountPerRow
                : tileCountRemainPerRow);
        long tileCountPerColumn = tileMatrixEdgeCount;
        long tileCountRemainPerColumn = matrix.columnCount + matrix.startingIndex.columnIndex
                - buildingScale.nextIndex.columnIndex;
        long tileCountPerTask = (int) (tileMatrixEdgeCount * tileMatrixEdgeCount);
        // A short block is made wider to keep about edge² tiles. With edge 4 and 2 rows, 16 / 2 +
        // 1 = 9 columns, giving 18 tiles. It is still cut down to the columns left in the row
        // band.
        tileCountPerColumn = (int) (allocatedMatrix.rowCount < tileCountPerRow
                ? tileCountPerTask / allocatedMatrix.rowCount + 1 : tileCountPerRow);
        allocatedMatrix.columnCount = tileCountRemainPerColumn >= tileCountPerColumn ? (int) tileCountPerColumn
                : (int) tileCountRemainPerColumn;

        // Cells already known to hold no data are flagged using the scale's tile bounds and the
        // grid origin; there are no flags while the calculator is null.
        allocatedMatrix.novalueFlags = noValueCalculator == null ? null : noValueCalculator.calculate(allocatedMatrix,
                originalPoint, currentScale.tileBoundsWidth.doubleValue(), currentScale.tileBoundsHeight.doubleValue());

        task.tileMatrixToBuilds = new TileMatrix[] { allocatedMatrix };
        // Multiplying as long avoids int overflow for large blocks.
        task.totalTileCount = (long) allocatedMatrix.columnCount * allocatedMatrix.rowCount;

        boolean completeScale = false;
        // The cursor moves right by the block width. Past the last column it wraps to the first
        // column and moves down by the block height. For example, with start column 10 and 10
        // columns, blocks of 4, 4 and 2 columns bring it to 20, and it wraps.
        buildingScale.nextIndex.columnIndex += allocatedMatrix.columnCount;
        if (buildingScale.nextIndex.columnIndex >= matrix.columnCount + matrix.startingIndex.columnIndex) {
            // 到达列尾，跳转到下一行起始列
            buildingScale.nextIndex.columnIndex = matrix.startingIndex.columnIndex;
            buildingScale.nextIndex.rowIndex += allocatedMatrix.rowCount;
            // When the cursor passes the last row, the current matrix is removed and the cursor
            // jumps to the start of the next matrix, or the scale is flagged complete if none is
            // left.
            if (buildingScale.nextIndex.rowIndex >= matrix.rowCount + matrix.startingIndex.rowIndex) {
                // 到达矩阵尾，回到下一个矩阵的起始位置
                TileMatrix completeMatrix = buildingScale.matrixes.remove(0);
                logger.debug("scale:" + buildingScale.scaleDenominator + ";matrix:" + completeMatrix.toString()
                        + " finished.");
                if (buildingScale.matrixes.size() == 0) {
                    // 该比例尺的所有矩阵完成
                    completeScale = true;
                } else {
                    buildingScale.nextIndex = new TileIndex(buildingScale.matrixes.get(0).startingIndex);
                }
            }
        }
        //如果该比例尺完成
        if (completeScale) {
            logger.debug("scale " + buildingScale.scaleDenominator + " completed");
            // The finished scale leaves scaleInfos and joins completedScale. The next scale is
            // whatever is now first in scaleInfos, starting at its first matrix.
            completedScale.add(removeBuildingScale());
            if (scaleInfos.length > 0) {
                buildingScale = new BuildingScaleInfo(scaleInfos[0], scaleInfos[0].matrixes.get(0).startingIndex);
            } else {
                // 当切图完成后，buildingScale始终为null
                buildingScale = null;
            }
        }
        logger.debug("create new task " + task.id + ";matrix:" + task.tileMatrixToBuilds[0].toString()
                + ";scaleDenominator:" + task.scaleConfigs[0].scaleDenominator);
        tasks.add(task);
        task.isRetile = this.config.isRetile;
        task.taskType = TaskType.TILETASK;
        return task;
    }

    /**
     * 返回数据预处理状态任务
     */
    private TileTask createDataPreProcessTask() {
        // Mirrors getTask's block cutting on dataPreProcessState, using the preprocess build
        // config as the task's only scale config. Unlike getTask, it never clears the state or
        // moves on to another scale.
        TileTask task = null;
        try {
            // Returns null once every preprocess matrix has been handed out; getTask passes that
            // null to the caller.
            if (dataPreProcessState == null || dataPreProcessState.matrixes == null
                    || dataPreProcessState.matrixes.size() < 1) {
                return null;
            }
            TileMatrix matrix = dataPreProcessState.totalMatrix == null ? dataPreProcessState.matrixes.get(0)
                    : dataPreProcessState.totalMatrix;

            task = new TileTask();
            task.id = UUID.randomUUID().toString();
            task.jobId = this.config.jobId;
            task.dataPreProcessInfo = config.dataPreProcessInfo;
            task.scaleConfigs = new ScaleBuildConfig[] { this.dataPreProcessBuildConfig };
            TileMatrix allocatedMatrix = new TileMatrix();
            allocatedMatrix.startingIndex = new TileIndex(dataPreProcessState.nextIndex);
            long tileCountPerRow = tileMatrixEdgeCount;
            long tileCountRemainPerRow = matrix.rowCount + matrix.startingIndex.rowIndex
                    - dataPreProcessState.nextIndex.rowIndex;
            allocatedMatrix.rowCount = (int) (tileCountRemainPerRow >= tileCountPerRow ? tileCountPerRow
                    : tileCountRemainPerRow);
            long tileCountPerColumn = tileMatrixEdgeCount;
            long tileCountRemainPerColumn = matrix.columnCount + matrix.startingIndex.columnIndex
                    - dataPreProcessState.nextIndex.columnIndex;
            long tileCountPerTask = (int) (tileMatrixEdgeCount * tileMatrixEdgeCount);
            // Uses the same widening rule as tile tasks: with edge 4 and 3 remaining rows, 16 / 3
            // + 1 = 6 columns.
            tileCountPerColumn = (int) (allocatedMatrix.rowCount < tileCountPerRow
                    ? tileCountPerTask / allocatedMatrix.rowCount + 1 : tileCountPerRow);
            allocatedMatrix.columnCount = tileCountRemainPerColumn >= tileCountPerColumn ? (int) tileCountPerColumn
                    : (int) tileCountRemainPerColumn;

            task.tileMatrixToBuilds = new TileMatrix[] { allocatedMatrix };
            task.totalTileCount = (long) allocatedMatrix.columnCount * allocatedMatrix.rowCount;
            task.dataPreProcessInfo = config.dataPreProcessInfo;

            boolean completeScale = false;
            // Reaching the end of the last matrix only empties the matrix list, so later calls
            // return null from the size check above.
            dataPreProcessState.nextIndex.columnIndex += allocatedMatrix.columnCount;
            if (dataPreProcessState.nextIndex.columnIndex >= matrix.columnCount + matrix.startingIndex.columnIndex) {
                // 到达列尾，跳转到下一行起始列
                dataPreProcessState.nextIndex.columnIndex = matrix.startingIndex.columnIndex;
                dataPreProcessState.nextIndex.rowIndex += allocatedMatrix.rowCount;
                if (dataPreProcessState.nextIndex.rowIndex >= matrix.rowCount + matrix.startingIndex.rowIndex) {
                    // 到达矩阵尾，回到下一个矩阵的起始位置
                    TileMatrix completeMatrix = dataPreProcessState.matrixes.remove(0);
                    logger.debug("scale:" + dataPreProcessState.scaleDenominator + ";matrix:"
                            + completeMatrix.toString() + " finished.");
                    if (dataPreProcessState.matrixes.size() == 0) {
                        // 所有矩阵完成
                        completeScale = true;
                    } else {
                        dataPreProcessState.nextIndex = new TileIndex(dataPreProcessState.matrixes.get(0).startingIndex);
                    }
                }
            }
            //如果预处理完成
            if (completeScale) {
                logger.debug("scale " + buildingScale.scaleDenominator + " completed");
            }
            logger.debug("create new DataPreProcess task " + task.id + ";matrix:" + task.tileMatrixToBuilds[0].toString()
                    + ";");
            tasks.add(task);
            task.isRetile = this.config.isRetile;
            task.taskType = TaskType.DATAPREPROCESSTASK;
        } catch (Exception e) {
            // Any exception is logged at debug level and turned into a null task.
            logger.debug(e.getMessage(), e);
            return null;
        }
        return task;
    }

    /**
     * Finds the scale being handed out in scaleInfos by denominator, with a 1e-10 tolerance, and
     * removes it.
     */
    protected TileScaleInfo removeBuildingScale() {
        int pos = 0;
        TileScaleInfo result = null;
        for (int i = 0; i < scaleInfos.length; i++) {
            if (Math.abs(buildingScale.scaleDenominator - scaleInfos[i].scaleDenominator) < 1e-10) {
                result = scaleInfos[i];
                pos = i;
                break;
            }
        }
        if (result != null) {
            scaleInfos = removeScaleInfoAt(scaleInfos, pos);
            logger.debug("remove scale " + buildingScale.scaleDenominator + " success");
            return result;
        } else {
            logger.debug("remove scale " + buildingScale.scaleDenominator + " failed");
            // If no match is found, scaleInfos is left as is and a new TileScaleInfo is built from
            // buildingScale, so the caller always gets a non-null value.
            return new TileScaleInfo(buildingScale);
        }
    }

    private TileScaleInfo[] removeScaleInfoAt(TileScaleInfo[] scaleInfos, int pos) {
        // Arrays.asList is fixed-size, so the array is copied into an ArrayList before the element
        // at pos is removed by index.
        List<TileScaleInfo> copy = new ArrayList<TileScaleInfo>(Arrays.asList(scaleInfos));
        copy.remove(pos);
        return copy.toArray(new TileScaleInfo[copy.size()]);
    }
}
