/*
 * Tracks the live state of a tile build job on top of the inherited JobState fields: running
 * tasks, the retry queue, per-scale progress, speed and remaining time. Every change to tasks or
 * tasksToRetry is made while holding changeStateLock, and each change then stores a fresh copy in
 * currentState, so getState can read without the lock. deployTaskToWorker asks the subclass's
 * getTask for work while holding the lock, then sends the task to the worker after releasing it. A
 * failed send, a disconnect or a lost connection puts the task back on tasksToRetry.
 * updatElapsedTime works out speed over a sliding window of progress samples, guarded by its own
 * updateLock.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.RunState;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.WorkerBuildingInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil.ModifVisitor;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

import static com.torrerio.services.util.IterableUtil.iterate;

public abstract class AbstractRuntimeJobState extends JobState {
    // support 本地化
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");
    /**
     * One localized logger, built from the shared resource bundle, serves every instance.
     */
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(AbstractRuntimeJobState.class);

    // 累计计算速度长度
    private final static long speedWindowMillis = 5 * 60 * 1000;
    /**
     * Caps the sample queue at 500 entries once each full speed update has run.
     */
    private final static int maxUpdatePoints = 500;

    /**
     * Progress samples, oldest at the head, consumed by updatElapsedTime under updateLock.
     */
    private Queue<UpdatePoint> updatePoints = new LinkedList<UpdatePoint>();
    /**
     * Time that elapsedTime was last advanced to; reset on construction and in start, so time
     * spent stopped is not added.
     */
    private long lastUpdateTime;
    private Object updateLock = new Object();

    /**
     * Snapshot replaced as a whole after each state change under changeStateLock; volatile so
     * getState sees the latest copy without locking.
     */
    protected volatile JobState currentState = null;
    protected JobBuildConfig config;
    protected boolean stopped = false;
    /**
     * Reentrant, so notifyWorkerDisconnected can call updateTaskFailed, which locks again, while
     * already holding it.
     */
    protected ReentrantLock changeStateLock = new ReentrantLock();

    /**
     * 构造函数，必须初始化参数
     */
    public AbstractRuntimeJobState(JobState state) {
        super(state);

        // Seed the snapshot from the state just copied in, so getState has something to return
        // before any change.
        this.currentState = new JobState(this);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * runtime job state中获取分级信息
     */
    protected TileScaleInfo getInfoByScale(double scaleDenominator) {
        // Looks in completedScale first and then scaleInfos, so on a duplicate scale the completed
        // entry wins; returns null when neither holds the scale.
        List<TileScaleInfo> tileScales = new ArrayList<TileScaleInfo>();

        tileScales.addAll(completedScale);
        if (scaleInfos != null) {
            tileScales.addAll(Arrays.asList(scaleInfos));
        }

        for (TileScaleInfo scaleInfo : tileScales) {
            // Scale denominators are doubles, so a match is any difference below 1e-10 rather than
            // exact equality.
            if (Math.abs(scaleDenominator - scaleInfo.scaleDenominator) < 0.0000000001) {
                return scaleInfo;
            }
        }

        return null;

    }

    /**
     * 得到任务目前状态
     */
    public JobState getState() {
        // Copies the snapshot and adds the live deploying entries. For each entry with a nonzero
        // retryTime, retryDelay is set to the milliseconds left, e.g. retryTime = now + 3000 gives
        // 3000; a past retryTime gives a negative value.
        JobState jobState = new JobState(this.currentState);
        jobState.deployingDataWorkerInfo.addAll(this.deployingDataWorkerInfo);
        
        long currentTime = System.currentTimeMillis();
        for (JobDeployingInfo jobDeployingInfo : jobState.deployingDataWorkerInfo) {
            if (jobDeployingInfo.retryTime == 0) {
                continue;
            }
            jobDeployingInfo.retryDelay = jobDeployingInfo.retryTime - currentTime;
        }
        return jobState;
    }

    /**
     * 根据id获取task
     */
    public TileTask getTaskById(String id) {
        // Returns the live task object, not a copy, found by id while holding the lock; null when
        // no task has that id.
        changeStateLock.lock();
        try {
            for (TileTask task : this.tasks) {
                if (task.id.equals(id)) {
                    return task;
                }
            }

            return null;

        } finally {
            changeStateLock.unlock();
        }
    }

    /**
     * 任务执行成功
     */
    public abstract JobState updateTaskToCompleted(TileTask task, TileTaskBuildResult result, TileWorkerInfo workerInfo);

    public abstract JobState updateTaskToCompleted(TileTask task);

    /**
     * 更新执行的时间相关信息，如剩余时间，速度等
     */
    protected strictfp void updatElapsedTime(JobState result) {
        // Worked case: a head sample at t=0 with 100 done and a new one at t=60000 with 700 done
        // give second=60 and e=600, so speed is 10 per second; with total 2000, remainTime =
        // (2000-700)*60000/600 = 130000 ms. A window under one second zeroes both fields and
        // returns before result is written or the queue is trimmed.
        synchronized (updateLock) {
            long now = System.currentTimeMillis();
            long delta = now - lastUpdateTime;
            lastUpdateTime = now;
            elapsedTime += delta;

            UpdatePoint newPoint = new UpdatePoint(this.completed);
            updatePoints.offer(newPoint);

            UpdatePoint firstPoint;
            // The sample just offered is stamped after now, so it is never older than the window;
            // the queue therefore never empties here and element() always finds a head.
            while (now - (firstPoint = updatePoints.element()).time > speedWindowMillis) {
                updatePoints.poll();
            }

            long time = newPoint.time - firstPoint.time;

            double second = time / 1000.0;
            if (second < 1) {
                speedPerSecond = 0;
                remainTime = 0;
                return;
            }
            long e = newPoint.completed - firstPoint.completed;

            // Speed is truncated to a whole number of completions per second.
            speedPerSecond = (int) (e / second);
            if (e != 0) {
                // time is in milliseconds, so remainTime is in milliseconds too; with no progress
                // in the window it is set to 0 instead of dividing by zero.
                remainTime = (total - completed) * time / e;
            } else {
                remainTime = 0;
            }

            while (updatePoints.size() > maxUpdatePoints) {
                updatePoints.poll();
            }

            result.speedPerSecond = speedPerSecond;
            result.remainTime = remainTime;
        }
    }

    /**
     * 从任务列表删除任务
     */
    protected void delTask(final String id) {
        // Takes no lock itself; its one caller here, updateTaskFailed, already holds
        // changeStateLock. The iterator removes the task whose id matches.
        ModifVisitor<TileTask> modifVisitor = new ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (task.id.equals(id)) {
                    iter.remove();
                    return true;
                }
                return false;
            }

        };

        iterate(this.tasks, modifVisitor);
    }

    /**
     * 获得要执行的任务，对Job不发生影响
     */
    public abstract TileTask getTask();

    /**
     * 根据分级信息得到分级配置策略
     */
    protected ScaleBuildConfig getScaleBuildConfigByScale(double scaleDenominator) {
        // Uses the same 1e-10 tolerance as getInfoByScale and returns a new ScaleBuildConfig built
        // from the match, or null.
        for (ScaleBuildConfig scaleBuildConfig : this.scaleConfigs) {
            if (Math.abs(scaleDenominator - scaleBuildConfig.scaleDenominator) < 0.0000000001) {
                return new ScaleBuildConfig(scaleBuildConfig);
            }
        }

        return null;
    }

    /**
     * 部署任务
     */
    public DeployTaskResult deployTaskToWorker(TileWorkerClient client) {
        // Returns null when stopped or when there is no client, DeployTaskResult(true) when
        // getTask has nothing to hand out, and otherwise a state together with the success flag.
        if (stopped || client == null) {
            return null;
        }

        JobState state = null;
        TileTask task = null;
        changeStateLock.lock();
        try {
            // getTask and the snapshot happen together while holding the lock; the lock is
            // released before the worker call, so a slow worker does not hold up other state
            // changes.
            task = getTask();
            state = new JobState(this);
            this.currentState = new JobState(state);
        } finally {
            changeStateLock.unlock();
        }

        if (task == null) {
            return new DeployTaskResult(true);
        }

        // Marks the task as running on this worker, stamps the deploy time and resets its progress
        // before it is sent.
        task.state.runState = RunState.RUNNING;
        task.state.workerId = client.getId();
        task.deployTime = System.currentTimeMillis();
        task.state.completed = 0;

        String logStr = "deploying task " + task.id + " to worker " + client.getId();
        logger.debug(logStr);

        boolean isSuccess = false;
        try {
            client.addTask(task);
            isSuccess = true;
        } catch (TileWorkerClient.ConnectTileWorkerException e1) {
            logger.debug(logStr + " failed", e1);

            // A connection failure moves the task to tasksToRetry; the state from that call
            // replaces the one taken before the send.
            state = updateTaskFailed(task);
        }

        if (isSuccess) {
            logger.debug(logStr + " successful");
        }

        return new DeployTaskResult(state, isSuccess);
    }

    public void setConfig(JobBuildConfig buildConfig) {
        this.config = buildConfig;
    }

    /**
     * 执行任务失败
     */
    public JobState updateTaskFailed(TileTask task) {
        // Queues the task for retry and removes it from tasks by id while holding the lock;
        // elapsed time is then updated outside changeStateLock, under updateLock.
        JobState state = null;
        changeStateLock.lock();
        try {
            tasksToRetry.add(task);
            delTask(task.id);

            state = new JobState(this);
            this.currentState = new JobState(state);
        } finally {
            changeStateLock.unlock();
        }

        updatElapsedTime(state);
        return state;
    }

    /**
     * 停止执行任务
     */
    public JobState stop() {
        // Every in-flight task goes back to the retry list and the speed samples are dropped.
        // Setting stopped makes deployTaskToWorker return null until start is called.
        changeStateLock.lock();
        try {
            speedPerSecond = 0;
            remainTime = 0;
            updatePoints.clear();

            tasksToRetry.addAll(tasks);
            tasks.clear();
            runState = BuildState.STOPPED;

            stopped = true;

            JobState result = new JobState(this);
            this.currentState = new JobState(result);

            return result;
        } finally {
            changeStateLock.unlock();
        }
    }

    /**
     * 开始执行任务
     */
    public JobState start() {
        changeStateLock.lock();
        try {
            speedPerSecond = 0;
            remainTime = 0;
            updatePoints.clear();

            // Preprocessing runs first only when a preprocessing state exists and its completed
            // count is below its total; otherwise building starts directly.
            if (dataPreProcessState == null || dataPreProcessState.completed >= dataPreProcessState.total) {
                runState = BuildState.BUILDING;
            } else {
                runState = BuildState.DATAPREPROCESS;
            }
            stopped = false;

            JobState result = new JobState(this);
            this.currentState = new JobState(result);

            // Restarts the elapsed-time clock so the stopped interval is not counted.
            lastUpdateTime = System.currentTimeMillis();

            return result;
        } finally {
            changeStateLock.unlock();
        }
    }

    /**
     * 通知worker，连接已经断开
     */
    public JobState notifyWorkerDisconnected(String workerId) {
        // Only the first task found on that worker is failed, and the method returns straight
        // away; null when that worker holds no task.
        changeStateLock.lock();
        try {

            for (TileTask task : tasks) {
                if (task.state == null || task.state.workerId == null
                        || !task.state.workerId.equals(workerId)) {
                    continue;
                }

                return updateTaskFailed(task);
            }
        } finally {
            changeStateLock.unlock();
        }

        return null;
    }

    /**
     * 更新走速, 走速与剩余时间
     */
    static class UpdatePoint {
        /**
         * Timestamp taken when the sample is created, used against speedWindowMillis.
         */
        public final long time;
        public long completed;

        public UpdatePoint(long completed) {
            this.time = System.currentTimeMillis();
            this.completed = completed;
        }
    }

    /**
     * Takes one of two forms: a state copy with isSuccess, or a bare result whose noNewTask flag
     * says no task was available.
     */
    public static class DeployTaskResult extends JobState {
        public boolean isSuccess;

        public DeployTaskResult(JobState jobState, boolean isSuccess) {
            super(jobState);

            this.isSuccess = isSuccess;
        }

        public boolean noNewTask = false;

        public DeployTaskResult(boolean noNewTask) {
            this.noNewTask = noNewTask;
        }
    }

    /**
     * 获得所有task的信息的副本
     */

    public List<TileTask> getAllTasks() {
        // Each task is copied while holding the lock, so the caller gets objects that later state
        // changes will not alter.
        final ArrayList<TileTask> result = new ArrayList<TileTask>();
        ModifVisitor<TileTask> modifVisitor = new ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                // 本身在锁状态下
                result.add(new TileTask(task));
                return false;
            }

        };

        runLocked(modifVisitor);
        return result;
    }

    /**
     * Runs a visitor over tasks while holding changeStateLock; the caller must not already rely on
     * iterating tasks elsewhere.
     */
    private void runLocked(ModifVisitor<TileTask> visitor) {
        changeStateLock.lock();
        try {
            iterate(this.tasks, visitor);
        } finally {
            changeStateLock.unlock();
        }
    }

    /**
     * 更新任务完成比例
     *
     * @param progress
     */

    public void updateProgress(final Map<String, Long> progress) {

        // Sets completed on each task whose id is in the map; ids that match no running task are
        // ignored.
        ModifVisitor<TileTask> visitor = new ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (progress.containsKey(task.id)) {
                    task.state.completed = progress.get(task.id);
                }
                return false;
            }

        };

        runLocked(visitor);
    }

    /**
     * 检查可能失去连接的任务，仍在原worker上的任务回滚到重试列表
     *
     * @param lostConnection
     */
    public List<String> notifyLostConnectionPerhaps(final Map<String, TileTask> lostConnection) {
        // First pass: a task listed in the map is rolled back only if it is still on the same
        // worker as the map's copy; that copy is queued for retry and its worker id recorded once.
        // Second pass: any worker still holding a task is removed from the list. Example: tasks
        // A(w1), B(w1), C(w2) and map {A on w1, C on w3} remove A and record w1; B keeps w1 busy,
        // so the result is empty.
        final List<String> workerIds = new ArrayList<String>();
        ModifVisitor<TileTask> rollBackVisitor = new ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                if (lostConnection.containsKey(task.id)) {
                    TileTask beforeTask = lostConnection.get(task.id);
                    if (task.state.workerId.equals(beforeTask.state.workerId)) {
                        iter.remove();
                        tasksToRetry.add(beforeTask);
                        if (!workerIds.contains(beforeTask.state.workerId)) {
                            workerIds.add(beforeTask.state.workerId);
                        }
                    }
                }
                return false;
            }
        };

        runLocked(rollBackVisitor);

        // 仍有任务的worker不返回
        ModifVisitor<TileTask> resetWorkerAliveVisitor = new ModifVisitor<TileTask>() {
            @Override
            public boolean visit(Iterator<TileTask> iter, TileTask task) {
                workerIds.remove(task.state.workerId);
                return false;
            }
        };

        runLocked(resetWorkerAliveVisitor);

        return workerIds;
    }

    // JobState的变化，主要是一个分级的生成
    public static interface JobStateListener {

        /**
         * Called with the scale that finished and the tiles completed for it.
         */
        void notifyScaleCompleted(ScaleBuildConfig scale, Set<TileIndex> completedTiles);
    }

    /**
     * A delegate created by SimpleEventHelper; addListener registers each listener with it.
     */
    protected JobStateListener listeners = SimpleEventHelper.createDelegate(JobStateListener.class);

    public void addListener(JobStateListener listener) {
        SimpleEventHelper.addListener(listeners, listener);
    }

    /**
     * 添加更新tasks
     */

    public JobState addUpdateTasks(TileTask[] tasksToUpdate) {

        // For each task, the tile count of each of its scales, columnCount*rowCount of the
        // matching tileMatrixToBuilds entry (e.g. 4 × 3 = 12), is subtracted from that scale's
        // completed count, and the task is then queued for retry. scaleConfigs and
        // tileMatrixToBuilds are read as parallel arrays.
        changeStateLock.lock();
        try {

            for (TileTask tileTask : tasksToUpdate) {
                for (int i = 0; i < tileTask.scaleConfigs.length; ++i) {
                    TileScaleInfo scaleInfo = getInfoByScale(tileTask.scaleConfigs[i].scaleDenominator);
                    long first = tileTask.tileMatrixToBuilds[i].columnCount * tileTask.tileMatrixToBuilds[i].rowCount;
                    if (scaleInfo != null) {
                        scaleInfo.completed -= first;
                    }
                }
                tasksToRetry.add(tileTask);
            }

            return new JobState(this);
        } finally {
            changeStateLock.unlock();
        }
    }

    /**
     * 为了merge workerBuildInfos 和workerBuildingInfo
     *
     * @param workerBuildingInfos
     * @param workerInfo
     * @return
     */
    protected static WorkerBuildingInfo[] mergeWorkerBuildingInfos(WorkerBuildingInfo[] workerBuildingInfos,
                                                            WorkerBuildingInfo workerInfo) {
        // Appends workerInfo to a copy of the array; a null or empty array and a null workerInfo
        // are skipped, e.g. 2 entries plus 1 give 3, and both null give an empty array.
        List<WorkerBuildingInfo> ws = new ArrayList<WorkerBuildingInfo>();
        if (workerBuildingInfos != null && workerBuildingInfos.length != 0) {
            ws.addAll(Arrays.asList(workerBuildingInfos));
        }
        if (workerInfo != null) {
            ws.add(workerInfo);
        }
        return ws.toArray(new WorkerBuildingInfo[ws.size()]);
    }

    /**
     * Only stored here, through the setter.
     */
    protected TileRegionStateManager tileRegionStateManager;

    public void setTileRegionStateManager(TileRegionStateManager tileRegionStateManager) {
        this.tileRegionStateManager = tileRegionStateManager;
    }
}
