/*
 * Tracks the runtime progress of one tile-building job on top of the inherited JobState fields. It
 * cuts the scale currently being built into rectangular tile tasks, hands them to workers, and
 * re-queues tasks that fail or lose their worker. It also folds completed tasks into job, scale
 * and per-worker counters and fires a listener when a scale finishes. Every mutation of tasks,
 * counters and scales runs under `lock` and then publishes a fresh copy to `currentState`, so
 * `getState` never has to lock. Speed and remaining-time estimates are computed afterwards under
 * the separate `syncLock`. `setConfig` must be called before any task is deployed, because
 * `nextTask` reads `buildConfig`.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.BuildingScaleInfo;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.RunState;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.components.commontypes.WorkerBuildingInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class RuntimeJobState extends JobState {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);

    private static LocLogger logger = loggerFactory
            .getLocLogger(RuntimeJobState.class);

    /**
     * Upper bound on the speed-sample queue; it is only enforced once the samples in the window
     * span at least one second.
     */
    private static final int maxUpdatePoints = 500;

    /**
     * Samples of (time, completed count), used as a sliding window to estimate throughput; `start`
     * and `stop` clear it.
     */
    private Queue<UpdatePoint> updatePoints = new LinkedList<UpdatePoint>();

    private JobBuildConfig buildConfig;
    /**
     * Guards the task lists, the retry list, the scale infos and the counters; it is re-entrant,
     * so `notifyWorkerDisconnected` can call `updateTaskFailed` while holding it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * While set, `nextTask` and `deployTaskToWorker` hand out nothing; tasks moved to retry by
     * `stop` wait until `start` clears it.
     */
    private boolean stopped = false;

    /**
     * Time of the previous speed update; each update adds the gap since then to `elapsedTime`.
     */
    private long lastUpdateTime;

    /**
     * Separate monitor for `updateSpeed`, so the speed bookkeeping runs after `lock` has been
     * released.
     */
    private Object syncLock = new Object();

    /**
     * Immutable-by-convention snapshot that is replaced after every mutation; readers copy it
     * instead of taking `lock`.
     */
    private volatile JobState currentState = null;

    // 各比例尺下的白瓦片索引
    private Map<Double, Set<TileIndex>> whiteTilesByScale = new HashMap<Double, Set<TileIndex>>();

    /**
     * Copies the initial state, publishes a first snapshot and starts the speed timer from
     * construction time.
     */
    public RuntimeJobState(JobState init) {
        super(init);
        currentState = new JobState(this);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Looks first in the completed scales and then in the pending ones, matching denominators
     * within 1e-10; it returns the live object, so callers' changes update the job, and it returns
     * null if nothing matches.
     */
    private TileScaleInfo findScaleInfo(double scaleDenominator) {
        List<TileScaleInfo> scales = new ArrayList<TileScaleInfo>();
        scales.addAll(completedScale);
        if (scaleInfos != null) {
            scales.addAll(Arrays.asList(scaleInfos));
        }
        for (TileScaleInfo scaleInfo : scales) {
            if (Math.abs(scaleDenominator - scaleInfo.scaleDenominator) < 1e-10) {
                return scaleInfo;
            }
        }
        return null;
    }

    /**
     * Returns a copy so callers cannot alter the published snapshot.
     */
    public JobState getState() {

        return new JobState(currentState);
    }

    /**
     * Linear scan of the active tasks under `lock`; it returns the live task or null when no id
     * matches.
     */
    TileTask findTask(final String taskId) {
        lock.lock();
        try {
            for (TileTask task : tasks) {
                if (task.id.equals(taskId)) {
                    return task;
                }
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Folds a finished task into the job totals, its scale totals and the per-worker totals, then
     * drops it from the active tasks. The returned snapshot carries the speed estimate that is
     * computed after the lock is released.
     */
    public JobState updateTaskToCompleted(final TileTask task,
            TileTaskBuildResult result, TileWorkerInfo workerInfo) {
        JobState updatedState = null;
        lock.lock();
        try {
            logger.debug("task completed" + task.id + ";matrix:"
                    + task.tileMatrixToBuild.toString() + ";scale:"
                    + task.scaleConfig.scaleDenominator);
            TileScaleInfo scaleInfo = findScaleInfo(task.scaleConfig.scaleDenominator);
            completed += task.totalTileCount;
            completedBytes += result.totalBytes;
            noFeaturesTileCount += result.noFeaturesPicNum;
            pureColorTileCount += result.pureColorPicNum;
            logger.debug("job " + task.jobId + " competed:" + completed);
            scaleInfo.completed += task.totalTileCount;
            scaleInfo.completedBytes += result.totalBytes;

            // White tiles accumulate per scale in a set, so indexes reported twice are stored
            // once; column and row indexes are narrowed to int.
            if (null != result.whiteTileInfos && result.whiteTileInfos.length != 0) {
                Set<TileIndex> indexs = whiteTilesByScale.get(scaleInfo.scaleDenominator);
                if (indexs == null) {
                    indexs = new HashSet<TileIndex>();
                    whiteTilesByScale.put(scaleInfo.scaleDenominator, indexs);
                }
                for (WhiteTileInfo tileinfo : result.whiteTileInfos) {
                    indexs.add(new TileIndex((int) tileinfo.colIndex, (int) tileinfo.rowIndex));
                }
            }
            // The listener fires only when the scale counter lands exactly on its total; it
            // receives the white-tile set for that scale, or null if none was recorded, and the
            // set is then discarded.
            if (scaleInfo.completed == scaleInfo.total) {
                listenerDelegate.notifyScaleCompleted(findScaleConfig(scaleInfo.scaleDenominator), whiteTilesByScale.get(scaleInfo.scaleDenominator));
                whiteTilesByScale.remove(scaleInfo.scaleDenominator);
            }

            // The anonymous visitor cannot assign a local variable, so a mutable container records
            // whether any existing worker entry matched the task's worker id.
            final IterableUtil.Container<Boolean> found = new IterableUtil.Container<Boolean>(false);
            IterableUtil.Visitor<WorkerBuildingInfo> workerInfoVisitor = new IterableUtil.Visitor<WorkerBuildingInfo>() {
                @Override
                public boolean visit(WorkerBuildingInfo info) {
                    if (info.id.equals(task.state.workerId)) {
                        info.completed += task.totalTileCount;
                        found.set(true);
                        return true;
                    }
                    return false;
                }
            };
            if (scaleInfo.workerBuildingInfos != null) {
                IterableUtil.iterate(scaleInfo.workerBuildingInfos, workerInfoVisitor);
            }
            // This is the first task this worker finished on this scale, so a new entry seeded
            // from the reported worker info is appended.
            if (!found.get()) {
                WorkerBuildingInfo info = new WorkerBuildingInfo(workerInfo);
                info.id = task.state.workerId;
                info.completed = task.totalTileCount;
                scaleInfo.workerBuildingInfos = appendWorkerInfo(
                        scaleInfo.workerBuildingInfos, info);
            }

            // If the task's scale is still the one being built, its progress is mirrored into
            // `buildingScale`, with a copied worker array so the two objects do not share it.
            if (buildingScale != null && Math.abs(
                    buildingScale.scaleDenominator
                    - task.scaleConfig.scaleDenominator) < 1e-10) {
                buildingScale.completed = scaleInfo.completed;
                buildingScale.workerBuildingInfos = Arrays.copyOf(
                        scaleInfo.workerBuildingInfos,
                        scaleInfo.workerBuildingInfos.length);
            }

            removeTask(task.id);

            // `>=` so that a job whose count overshoots its total is still marked completed.
            if (completed >= total) {
                runState = BuildState.COMPLETED;
            }
            // One copy is returned and a second, separate copy becomes the published snapshot.
            updatedState = new JobState(this);
            currentState = new JobState(updatedState);
        } finally {
            lock.unlock();
        }
        updateSpeed(updatedState);
        return updatedState;
    }

    /**
     * Variant for completions without a build result: bytes, no-feature, pure-colour and
     * white-tile counts are untouched, no scale-completed event fires, and a new worker entry
     * starts empty apart from its id and count.
     */
    public JobState updateTaskToCompleted(final TileTask task) {
        JobState updatedState = null;
        lock.lock();
        try {
            logger.debug("task completed" + task.id + ";matrix:"
                    + task.tileMatrixToBuild.toString() + ";scale:"
                    + task.scaleConfig.scaleDenominator);
            TileScaleInfo scaleInfo = findScaleInfo(task.scaleConfig.scaleDenominator);
            completed += task.totalTileCount;
            logger.debug("job " + task.jobId + " competed:" + completed);
            scaleInfo.completed += task.totalTileCount;

            final IterableUtil.Container<Boolean> found = new IterableUtil.Container<Boolean>(false);
            IterableUtil.Visitor<WorkerBuildingInfo> workerInfoVisitor = new IterableUtil.Visitor<WorkerBuildingInfo>() {
                @Override
                public boolean visit(WorkerBuildingInfo info) {
                    if (info.id.equals(task.state.workerId)) {
                        info.completed += task.totalTileCount;
                        found.set(true);
                        return true;
                    }
                    return false;
                }
            };
            if (scaleInfo.workerBuildingInfos != null) {
                IterableUtil.iterate(scaleInfo.workerBuildingInfos, workerInfoVisitor);
            }
            if (!found.get()) {
                WorkerBuildingInfo info = new WorkerBuildingInfo();
                info.id = task.state.workerId;
                info.completed = task.totalTileCount;
                scaleInfo.workerBuildingInfos = appendWorkerInfo(
                        scaleInfo.workerBuildingInfos, info);
            }

            if (buildingScale != null && Math.abs(
                    buildingScale.scaleDenominator
                    - task.scaleConfig.scaleDenominator) < 1e-10) {
                buildingScale.completed = scaleInfo.completed;
                buildingScale.workerBuildingInfos = Arrays.copyOf(
                        scaleInfo.workerBuildingInfos,
                        scaleInfo.workerBuildingInfos.length);
            }

            removeTask(task.id);

            if (completed >= total) {
                runState = BuildState.COMPLETED;
            }
            updatedState = new JobState(this);
            currentState = new JobState(updatedState);
        } finally {
            lock.unlock();
        }
        updateSpeed(updatedState);
        return updatedState;
    }

    /**
     * Estimates throughput over the last five minutes of samples. Example: the oldest kept sample
     * is (t=0 s, 0 tiles) and the new one is (t=60 s, 1200 tiles) with total 5000. Then
     * timeSpan=60000 ms, speed=1200/60=20 tiles/s, and remainTime=(5000-1200)*60000/1200=190000,
     * in the same milliseconds as timeSpan.
     */
    private strictfp void updateSpeed(JobState state) {
        synchronized (syncLock) {

            final long timeWindow = 5 * 60000L;
            long time = System.currentTimeMillis();
            long elapsed = time - lastUpdateTime;
            lastUpdateTime = time;
            elapsedTime += elapsed;
            UpdatePoint updatePoint = new UpdatePoint(completed);
            updatePoints.offer(updatePoint);
            UpdatePoint first = this.updatePoints.element();

            UpdatePoint timeWindowStart;
            // Drops samples older than the window; the sample just added has age zero, so the loop
            // stops at it at the latest and the queue never empties.
            while (time - (timeWindowStart = this.updatePoints.element()).time > timeWindow) {
                this.updatePoints.poll();
            }

            long timeSpan = updatePoint.time - timeWindowStart.time;

            double s = timeSpan / 1000.0;
            // With less than one second of history, for example when only the new sample remains,
            // the estimates reset to zero and `state` keeps the values it was copied with.
            if (s < 1) {
                this.speedPerSecond = 0;
                this.remainTime = 0;
            } else {
                long deltaCompleted = updatePoint.completed - timeWindowStart.completed;
                this.speedPerSecond = (int) (deltaCompleted / s);
                // No progress within the window gives zero remaining time rather than a division
                // by zero.
                if (deltaCompleted != 0) {
                    this.remainTime = (this.total - this.completed) * timeSpan
                            / deltaCompleted;
                } else {
                    this.remainTime = 0;
                }

                while (this.updatePoints.size() > maxUpdatePoints) {
                    this.updatePoints.poll();
                }
                // Only the caller's snapshot receives the new figures; `currentState` picks them
                // up at the next snapshot taken from this object.
                state.speedPerSecond = this.speedPerSecond;
                state.remainTime = this.remainTime;
            }

        }
    }

    /**
     * Removes the active task with this id; callers already hold `lock`, and the visitor returns
     * true once it has removed the match.
     */
    private void removeTask(final String taskId) {
        IterableUtil.ModifVisitor<TileTask> visitor = new IterableUtil.ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (task.id.equals(taskId)) {
                    iter.remove();
                    return true;
                }
                return false;
            }
        };
        IterableUtil.iterate(tasks, visitor);
    }

    /**
     * Produces the next task, taking the oldest retry first and otherwise cutting the next block
     * of the scale being built; it returns null when stopped or when nothing is left. The caller
     * must hold `lock`.
     */
    private TileTask nextTask() {
        if (stopped) {
            return null;
        }
        if (!tasksToRetry.isEmpty()) {
            TileTask task = tasksToRetry.remove(0);
            tasks.add(task);
            logger.debug("return task " + task.id + " to retry.");
            return task;
        }

        if (buildingScale == null) {
            return null;
        }

        // `totalMatrix`, when present, is cut instead of the list of matrixes.
        TileMatrix matrix = buildingScale.totalMatrix == null ? buildingScale.matrixes
                .get(0) : buildingScale.totalMatrix;
        TileTask task = new TileTask();
        task.id = UUID.randomUUID().toString();
        task.jobId = buildConfig.jobId;
        task.masterAddress = masterAddress;
        task.scaleConfig = findScaleConfig(buildingScale.scaleDenominator);

        // 决定 下一个tileMatrix
        TileMatrix tileMatrixToBuild = new TileMatrix();
        // Copied, so advancing `nextIndex` below does not move the task's start.
        tileMatrixToBuild.startingIndex = new TileIndex(buildingScale.nextIndex);
        // Rows left between the cursor and the bottom edge of the matrix, capped at
        // `tileMatrixEdgeCount`.
        long rows = matrix.rowCount + matrix.startingIndex.rowIndex
                - buildingScale.nextIndex.rowIndex;
        tileMatrixToBuild.rowCount = (int) (rows >= tileMatrixEdgeCount ? tileMatrixEdgeCount
                : rows);

        long columns = matrix.columnCount + matrix.startingIndex.columnIndex
                - buildingScale.nextIndex.columnIndex;
        // Keeps a task at roughly edge² tiles. Example with edge 16: a full band is 16×16=256
        // tiles. If only 5 rows remain, columns become 256/5+1=52, giving 5×52=260 tiles. Either
        // width is then capped by the columns remaining to the right edge.
        int nColumns = (int) (tileMatrixEdgeCount * tileMatrixEdgeCount);
        if (tileMatrixToBuild.rowCount < tileMatrixEdgeCount) {
            // 剩余行数不足时，加宽列数以保持任务的瓦片数
            nColumns = (int) (nColumns / tileMatrixToBuild.rowCount) + 1;
        } else {
            nColumns = (int) tileMatrixEdgeCount;
        }
        tileMatrixToBuild.columnCount = columns >= nColumns ? nColumns
                : (int) columns;
        task.tileMatrixToBuild = tileMatrixToBuild;
        task.totalTileCount = (long) tileMatrixToBuild.columnCount
                * tileMatrixToBuild.rowCount;

        // 处理 buildingScale 与 scaleInfos
        boolean scaleCompeleted = false;
        // Advances the cursor across the band. Past the right edge it wraps to the left edge of
        // the next band. Past the bottom it drops the finished matrix and moves to the next
        // matrix's start, or marks the scale finished when none is left.
        buildingScale.nextIndex.columnIndex += tileMatrixToBuild.columnCount;
        if (buildingScale.nextIndex.columnIndex >= matrix.columnCount
                + matrix.startingIndex.columnIndex) {
            buildingScale.nextIndex.columnIndex = matrix.startingIndex.columnIndex;
            buildingScale.nextIndex.rowIndex += tileMatrixToBuild.rowCount;
            if (buildingScale.nextIndex.rowIndex >= matrix.rowCount
                    + matrix.startingIndex.rowIndex) {
                TileMatrix m = buildingScale.matrixes.remove(0);
                logger.debug("scale:" + buildingScale.scaleDenominator
                        + ";matrix:" + m.toString() + " finished.");
                if (buildingScale.matrixes.size() == 0) {
                    scaleCompeleted = true;
                } else {
                    buildingScale.nextIndex = new TileIndex(
                            buildingScale.matrixes.get(0).startingIndex);
                }
            }
        }

        // The finished scale moves from `scaleInfos` to `completedScale`, and building continues
        // at the first pending scale from its first matrix's start. With none left,
        // `buildingScale` becomes null and only retries are handed out.
        if (scaleCompeleted) {
            logger.debug("scale " + buildingScale.scaleDenominator
                    + " completed");
            completedScale.add(removeCompletedScale());
            if (scaleInfos.length > 0) {
                buildingScale = new BuildingScaleInfo(scaleInfos[0],
                        scaleInfos[0].matrixes.get(0).startingIndex);
            } else {
                buildingScale = null;
            }
        }
        logger.debug("create new task " + task.id + ";matrix:"
                + task.tileMatrixToBuild.toString() + ";scaleDenominator:"
                + task.scaleConfig.scaleDenominator);
        // The task is tracked as active before it is deployed, so a failed deployment can find and
        // remove it.
        tasks.add(task);
        task.isRetile = buildConfig.isRetile;
        return task;

    }

    /**
     * Removes the scale matching `buildingScale` from the pending array and returns it; if no
     * entry matches, it returns a new info built from `buildingScale` so `completedScale` still
     * receives an entry.
     */
    private TileScaleInfo removeCompletedScale() {
        for (int i = 0; i < scaleInfos.length; i++) {
            TileScaleInfo s = scaleInfos[i];
            if (Math.abs(buildingScale.scaleDenominator
                    - s.scaleDenominator) < 1e-10) {
                scaleInfos = removeScaleAt(scaleInfos, i);
                logger.debug("remove scale " + buildingScale.scaleDenominator
                        + " success");
                return s;
            }
        }
        logger.debug("remove scale " + buildingScale.scaleDenominator
                + " failed");
        return new TileScaleInfo(buildingScale);
    }

    /**
     * Returns a new array one element shorter; the argument array is left unchanged.
     */
    private TileScaleInfo[] removeScaleAt(TileScaleInfo[] scaleInfos, int i) {

        List<TileScaleInfo> ss = new ArrayList<TileScaleInfo>(Arrays.asList(scaleInfos));
        ss.remove(i);
        return ss.toArray(new TileScaleInfo[ss.size()]);
    }

    /**
     * Returns a copy of the matching scale config, or null if no denominator is within 1e-10.
     */
    private ScaleBuildConfig findScaleConfig(double scaleDenominator) {
        for (ScaleBuildConfig s : this.scaleConfigs) {
            if (Math.abs(scaleDenominator - s.scaleDenominator) < 1e-10) {
                return new ScaleBuildConfig(s);
            }
        }
        return null;
    }

    /**
     * The task is chosen under `lock`, but the call to the worker runs outside it so a slow
     * connection does not block other job updates. It returns null when stopped or when there is
     * no worker, and a `noNewTask` result when nothing is left to hand out.
     */
    public DeployTaskResult deployTaskToWorker(TileWorkerClient worker) {
        if (stopped || worker == null) {
            return null;
        }
        TileTask task = null;
        JobState updatedState = null;
        lock.lock();
        try {
            task = nextTask();
            updatedState = new JobState(this);
            currentState = new JobState(updatedState);
        } finally {
            lock.unlock();
        }

        if (task == null) {
            return new DeployTaskResult(true);
        }
        // These fields are set on the same object held in `tasks`, so `findTask` and `getAllTasks`
        // see the assigned worker.
        task.masterAddress = this.masterAddress;
        task.state.runState = RunState.RUNNING;
        task.state.workerId = worker.getId();
        task.deployTime = System.currentTimeMillis();
        task.state.completed = 0;
        logger.debug("deploying task " + task.id + " to worker "
                + worker.getId());
        boolean isSuccess = false;
        try {
            worker.addTask(task);
            isSuccess = true;
        } catch (TileWorkerClient.ConnectTileWorkerException e) {
            isSuccess = false;
            logger.debug("deploy task " + task.id + " to worker "
                    + worker.getId() + " failed");
            updatedState = updateTaskFailed(task);
        }
        if (isSuccess) {
            logger.debug("deploy task " + task.id + " to worker "
                    + worker.getId() + " successful");
        }
        return new DeployTaskResult(updatedState, isSuccess);
    }

    /**
     * A job snapshot together with the outcome of one deployment; the `noNewTask` constructor does
     * not copy any job state.
     */
    static class DeployTaskResult extends JobState {
        public boolean isSuccess;
        public boolean noNewTask = false;

        public DeployTaskResult(JobState state, boolean isSuccess) {
            super(state);
            this.isSuccess = isSuccess;
        }

        public DeployTaskResult(boolean noNewTask) {
            this.noNewTask = noNewTask;
        }
    }

    /**
     * Builds a new array with the entry appended; a null or empty array and a null entry are both
     * tolerated.
     */
    private WorkerBuildingInfo[] appendWorkerInfo(
            WorkerBuildingInfo[] buildingworkers, WorkerBuildingInfo workerInfo) {
        List<WorkerBuildingInfo> workers = new ArrayList<WorkerBuildingInfo>();
        if (buildingworkers != null && buildingworkers.length != 0) {
            workers.addAll(Arrays.asList(buildingworkers));
        }
        if (workerInfo != null) {
            workers.add(workerInfo);
        }
        return workers.toArray(new WorkerBuildingInfo[workers.size()]);
    }

    /**
     * Must run before the first deployment: `nextTask` reads the job id and the retile flag from
     * this config.
     */
    public void setConfig(JobBuildConfig buildConfig2) {
        this.buildConfig = buildConfig2;
    }

    /**
     * Puts the task on the retry list, so `nextTask` hands it out again before cutting new blocks,
     * and removes it from the active tasks.
     */
    public JobState updateTaskFailed(final TileTask task) {
        JobState updatedState = null;
        lock.lock();
        try {
            tasksToRetry.add(task);
            removeTask(task.id);
            updatedState = new JobState(this);
            currentState = new JobState(updatedState);
        } finally {
            lock.unlock();
        }
        updateSpeed(updatedState);
        return updatedState;
    }

    /**
     * Moves every active task to the retry list so that the work resumes after `start`, and clears
     * the speed history and estimates.
     */
    public JobState stop() {
        lock.lock();
        try {
            this.speedPerSecond = 0;
            this.remainTime = 0;
            this.updatePoints.clear();
            tasksToRetry.addAll(tasks);
            tasks.clear();
            runState = BuildState.STOPPED;
            stopped = true;
            JobState updatedState = new JobState(this);
            currentState = new JobState(updatedState);

            return updatedState;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Resets the speed history and the timer, so the time spent stopped is not added to
     * `elapsedTime`.
     */
    public JobState start() {
        lock.lock();
        try {
            this.speedPerSecond = 0;
            this.remainTime = 0;
            this.updatePoints.clear();
            runState = BuildState.BUILDING;
            stopped = false;
            JobState updatedState = new JobState(this);
            currentState = new JobState(updatedState);
            this.lastUpdateTime = System.currentTimeMillis();
            return updatedState;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fails only the first active task found on that worker and returns null if there is none.
     * Returning straight away keeps the for-each from continuing over the list that
     * `updateTaskFailed` has just modified.
     */
    public JobState notifyWorkerDisconnected(String workerId) {
        lock.lock();
        try {
            for (TileTask task : tasks) {
                if (task.state != null && task.state.workerId != null
                        && task.state.workerId.equals(workerId)) {
                    return updateTaskFailed(task);
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * One speed sample, stamped with the time at which it is created.
     */
    private static class UpdatePoint {
        public final long time;
        public long completed;

        public UpdatePoint(long completed) {
            this.time = System.currentTimeMillis();
            this.completed = completed;
        }
    }

   /**
    * `updateTaskToCompleted` calls this delegate when a scale finishes; `addListener` registers
    * listeners with it through `SimpleEventHelper`.
    */
   private JobStateListener listenerDelegate = SimpleEventHelper.createDelegate(JobStateListener.class);
    
    public void addListener(JobStateListener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    public interface JobStateListener {
        public void notifyScaleCompleted(ScaleBuildConfig config, Set<TileIndex> whiteInfos);
    }

    /**
     * Returns copies of the active tasks, taken under `lock`.
     */
    public List<TileTask> getAllTasks() {
        final List<TileTask> tasks = new ArrayList<TileTask>();
        forEachTask(new IterableUtil.ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                tasks.add(new TileTask(task));
                return false;
            }
        });
        return tasks;
    }

    private void forEachTask(IterableUtil.ModifVisitor<TileTask> visitor) {
        lock.lock();
        try {
            IterableUtil.iterate(this.tasks, visitor);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps task id to that task's completed tile count; ids with no active task are ignored.
     */
    public void updateProgress(final Map<String, Long> progress) {
        forEachTask(new IterableUtil.ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (progress.containsKey(task.id)) {
                    task.state.completed = progress.get(task.id);
                }
                return false;
            }
        });
    }

    /**
     * 
     * @param lostTasks taskId:task
     * @return 可能丢失连接的workerId，这部分work已经无任务可做，可以释放其连接
     */
    public List<String> notifyLostConnectionPerhaps(
            final Map<String, TileTask> lostTasks) {
        // First pass: an active task is moved to retry only if both its id and its worker match
        // the reported lost task, and the reported object is the one queued; each such worker is
        // collected once.
        final List<String> workerIds = new ArrayList<String>();
        forEachTask(new IterableUtil.ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (lostTasks.containsKey(task.id)) {
                    TileTask lostTask = lostTasks.get(task.id);
                    if (task.state.workerId.equals(lostTask.state.workerId)) {
                        iter.remove();
                        tasksToRetry.add(lostTask);
                        if (!workerIds.contains(lostTask.state.workerId)) {
                            workerIds.add(lostTask.state.workerId);
                        }
                    }
                }
                return false;
            }
        });

        // Second pass, under a separate acquisition of the lock: workers that still hold any
        // active task are dropped from the result.
        forEachTask(new IterableUtil.ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                workerIds.remove(task.state.workerId);
                return false;
            }
        });

        return workerIds;
    }

    /**
     * Queues tiles to be rebuilt by lowering the matching scale's completed count and adding each
     * task to the retry list. Tasks whose scale is unknown are skipped, and the job-level
     * `completed` counter is not reduced.
     */
    public JobState addUpdateTasks(TileTask[] updateTiles) {
        lock.lock();
        try {
            for (TileTask task : updateTiles) {
                TileScaleInfo scaleInfo = findScaleInfo(task.scaleConfig.scaleDenominator);
                if (scaleInfo != null) {
                    scaleInfo.completed -= task.totalTileCount;
                    tasksToRetry.add(task);
                }
            }
            return new JobState(this);
        } finally {
            lock.unlock();
        }
    }
}
