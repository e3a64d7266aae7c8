/*
 * Runs one tile-building task at a time for a job and reports its progress and result to a master
 * client. init fills in the job's origin from the map bounds if needed, creates the TileBuilder
 * through the factory, registers the inner TaskStateListener on it and opens a single-thread
 * executor. setTask builds a fresh TaskExecutingState, cancels any running future, schedules a
 * watchdog and submits the builder's runnable. The builder calls back into the listener, which
 * counts bytes and completed tiles on currentTask and, on completion or failure, clears
 * currentTask and runningFuture, cancels the watchdog and notifies the master. init must run
 * before setTask, and setMasterClient must be called before a task ends.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileMasterClient;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.TileTaskRunner;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobExecutingState;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RunState;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TaskState;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.components.commontypes.WorkerConfig;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.cal10n.LocLogger;

/**
 * TileTaskRunner 的基类实现
 */
public class TileTaskRunnerBase implements TileTaskRunner, Disposable {

    /**
     * Shared bundle for localized messages, used both by the logger and by the watchdog's warnings
     * through getMessage.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    private static LocLogger logger = LogUtil.getLocLogger(TileTaskRunnerBase.class,
            resourceManager);

    /**
     * setTask 使用的对象锁
     */
    private final Object lock = new Object();

    /**
     * Handed to the builder only in init; setStore replaces this field but does not pass the new
     * store to the builder.
     */
    private TileStore tileStore;

    /**
     * Read by ensureOriginalPoint to take the default map bounds when the job has no origin.
     */
    private Map map;

    private JobBuildConfig jobConfig;

    /**
     * Fans events out to every RunnerListener added through addListener; dispose marks it disposed
     * and removes all listeners.
     */
    private TileTaskRunner.RunnerListener listenerDelegate = SimpleEventHelper //
            .createDelegate(TileTaskRunner.RunnerListener.class);

    /**
     * The listener calls this directly on task completion and failure, so it has to be set before
     * the first task ends.
     */
    private TileMasterClient masterClient;

    /**
     * 即使没有创建任务, 此处也不能为null
     */
    private AtomicLong totalBytes = new AtomicLong(0);

    /**
     * State of the task being built; replaced by setTask, copied out by getTaskExecutingState, and
     * set to null on completion after its speed is saved to lastSpeed.
     */
    private TaskExecutingState executingState;

    private TaskStateListener taskStateListener = new TaskStateListener();

    /**
     * 执行任务的提交线程
     */
    private ExecutorService executor;

    /**
     * 执行任务的Future
     */
    private volatile Future<?> runningFuture;

    /**
     * 正在执行的切片任务
     */
    private volatile TileTask currentTask;

    /**
     * Created in init with the job id; setTask resets its lastTaskState to zero progress and the
     * new task's total.
     */
    private JobExecutingState jobExecutingState;

    private TileBuilderFactory tileBuilderFactory = new TileBuilderFactory();

    private TileBuilder tileBuilder;
    /**
     * Supplied from outside through setCheckTaskTimer; while it is null, setTask schedules no
     * watchdog.
     */
    private Timer checkTaskTimer;
    /**
     * Watchdogs keyed by task id, so completion or failure can cancel the one belonging to that
     * task.
     */
    private java.util.Map<String, TimerTask> checkTimerTasks = Maps.newHashMap();

    /**
     * Speed of the last completed task; seeds the next task's speed when executingState is null.
     */
    private double lastSpeed;

    /**
     * Package-private setters let code in the same package inject state and collaborators without
     * going through init.
     */
    void setJobExecutingState(JobExecutingState jobExecutingState) {
        this.jobExecutingState = jobExecutingState;
    }

    void setTileBuilder(TileBuilder tileBuilder) {
        this.tileBuilder = tileBuilder;
    }

    void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void setLastSpeed(double lastSpeed) {
        this.lastSpeed = lastSpeed;
    }

    void setExecutingState(TaskExecutingState executingState) {
        this.executingState = executingState;
    }

    /**
     * Adds a watchdog that exits the whole process if a task stops completing tiles for one full
     * five-minute period.
     */
    private void scheduleCheckTask(String taskId) {
        if (checkTaskTimer == null) {
            return;
        }
        // 每 5 分钟检查一次
        TimerTask checkTask = new TimerTask() {
            // 上一次的任务 id，用来区分相邻两次的任务，以区分两次任务中 completd 未变化是由于同一个任务还是不同任务导致的
            // 因为 run 只在线程中执行，所以不考虑可见性问题，不用加 volatile 修饰符。
            private String lastTaskId;
            // 上一次任务的已完成文件数，用于检测任务是否已卡死
            private long lastCompleted;

            @Override
            public void run() {
                // Reads the volatile field once so every check below sees the same task.
                final TileTask task = currentTask;
                // 任务已结束
                if (lastTaskId == null && task == null) {
                    return;
                }
                // 上一个任务刚结束，更新上一个任务信息，下次执行判定
                if (lastTaskId == null) {
                    snapshotTask(task);
                    return;
                }
                // 当前任务已结束，更新上一个任务信息，下次执行判定
                if (task == null) {
                    snapshotTask((TileTask) null);
                    return;
                }
                // 下一个任务刚执行，更新上一个任务信息，下次执行判定
                if (!lastTaskId.equals(task.id)) {
                    snapshotTask(task);
                    return;
                }

                // 相邻两次任务的 id 相同代表同一个任务，若这个任务的已完成数发生改变，则说明任务取得进展
                if (task.state != null && task.state.completed != lastCompleted) {
                    // 更新已完成数
                    lastCompleted = task.state.completed;
                    return;
                }
                // Reached for the same task id with unchanged progress, and also when the task's
                // state is null, since the progress check above then fails.
                logger.warn(resourceManager.getMessage("TileTaskRunnerBase.task.state.completederror",
                        new String[] { task.jobId, formatScales(task.scaleConfigs) }));
                logger.warn(resourceManager.getMessage("TileTaskRunnerBase.task.state.completedwarn"));
                // 重启server
                restartServer();
            }

            // Joins the scale denominators into a bracketed comma list for the warning, skipping
            // null entries; null or empty input yields an empty string.
            private String formatScales(ScaleBuildConfig[] configs) {
                if (configs == null || configs.length == 0) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                for (int i = 0; i < configs.length; i++) {
                    if (configs[i] == null) {
                        continue;
                    }
                    builder.append(configs[i].scaleDenominator);
                    if (i != configs.length - 1) {
                        builder.append(",");
                    }
                }
                builder.append("]");
                return builder.toString();
            }

            // A null task resets the id and count to zero; otherwise it records the id and
            // completed count, using 0 when the state is null.
            private void snapshotTask(TileTask task) {
                if (task == null) {
                    lastTaskId = null;
                    lastCompleted = 0;
                    return;
                }
                lastTaskId = task.id;
                lastCompleted = task.state != null ? task.state.completed : 0;
            }
        };
        // 每隔五分钟检测一下任务、更新信息
        checkTaskTimer.schedule(checkTask, 300 * 1000, 300 * 1000);
        checkTimerTasks.put(taskId, checkTask);
    }

    /**
     * Removes the watchdog for the id and stops its future runs; an unknown id does nothing.
     */
    private void cancelCheckTask(String taskId) {
        TimerTask task = checkTimerTasks.remove(taskId);
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Notes that the bounds of the map or 3D layer to build could not be verified, so the job
     * goes on without an origin taken from them.
     */
    static void markUnverified() {
        logger.debug("the bounds of the data to build are not valid, the job is left unverified.");
    }

    /**
     * Passing null makes restart log a fresh exception as the marker for where the request came
     * from.
     */
    static void restartServer() {
        // 利用 null 调用 restart 方法即可重启，内部会加一些 debug 日志来打印线程栈信息
        restart(null);
    }

    /**
     * <p>
     * 打印堆栈信息，记录异常日志
     * <p>
     * 调用 Tool.setRestart(true)，重启 iserver。
     * <p>
     * 调用此方法时会执行 System.exit，此方法不会正常返回。
     * 
     * @param e 指定的异常信息
     */
    public static void restart(Throwable e) {
        try {
            // Thread stacks are logged at debug level only, then the restart flag is set.
            logger.debug("request to restart iserver.", e == null ? new Exception() : new Exception(e));
            // Each thread's stack is put into an Exception so the logger prints it as a stack
            // trace; monitor and synchronizer details are not collected.
            for (ThreadInfo tinfo : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
                // 将线程栈记录为异常
                Exception ex = new Exception();
                ex.setStackTrace(tinfo.getStackTrace());
                logger.debug("stack trace of thread when restart:" + tinfo.getThreadName() + ".", ex);
            }
            Tool.setRestart(true);
        } finally {
            // In finally, so the process exits with status 1 even if dumping or logging throws.
            System.exit(1);
        }
    }

    @Override
    public TileTaskState getState(String taskId) {
        // The id is matched case-insensitively; returns a copy of the task state, or null when no
        // task runs or another task is current.
        TileTask task = currentTask;
        if (task == null || !task.id.equalsIgnoreCase(taskId)) {
            return null;
        }
        return new TileTaskState(task.state);
    }

    @Override
    public void init(WorkerConfig workerConfig, CheckedJobBuildConfig jobConfig, TileStore store, Map map) {
        // this.map is assigned first, since ensureOriginalPoint reads it when originalPoint is
        // missing.
        this.map = map;
        // May throw IllegalArgumentException here, before any other field is set.
        ensureOriginalPoint(jobConfig);

        tileStore = store;
        this.jobConfig = jobConfig;
        tileBuilder = tileBuilderFactory.newInstance(workerConfig, jobConfig);
        String threadName = buildRunnerName(this.jobConfig);
        // One worker thread, so runnables submitted by setTask run one after another, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(threadName, true));
        // Registered before any setTask so every progress and end callback reaches this runner.
        tileBuilder.addListener(taskStateListener);
        tileBuilder.setTileStore(tileStore);

        jobExecutingState = new JobExecutingState();
        jobExecutingState.lastTaskState = null;
        jobExecutingState.jobId = jobConfig.jobId;
    }

    /**
     * Uses the map name, else scene and layer, else a plain name; for example scene S and layer L
     * give TileTaskRunner-S_L.
     */
    private String buildRunnerName(JobBuildConfig jobBuildConfig) {
        if (jobBuildConfig.mapName != null) {
            return "TileTaskRunner-" + jobConfig.mapName;
        } else if (jobBuildConfig.realspaceParameter != null && jobBuildConfig.realspaceParameter.sceneName != null
                && jobBuildConfig.realspaceParameter.layerName != null) {
            return "TileTaskRunner-" + jobBuildConfig.realspaceParameter.sceneName + "_"
                    + jobBuildConfig.realspaceParameter.layerName;
        } else {
            return "TileTaskRunner";
        }
    }

    public class TaskStateListener implements TileBuilder.BuildTileProcessListener {
        @Override
        public void notifySucess(double scaleDenominator, long tileCol, long tileRow, int tileBytes,
                TileColorType colortype) {
            // Bytes go into the shared total used in the completion result; completed is what
            // getState and the watchdog read.
            totalBytes.addAndGet(tileBytes);
            currentTask.state.completed++;
            currentTask.state.runState = RunState.RUNNING;
        }

        @Override
        public void notifyTaskCompleted(TileTask task, WhiteTileInfo[] whiteTileInfos, TaskExecutingState executingState) {
            // Marks the step on the state passed by the builder, then clears currentTask and
            // runningFuture so getState returns null and cancel does nothing.
            executingState.step = TaskExecutingStep.REPORTING_COMPLETENESS;
            currentTask.state.runState = RunState.STOPED;

            currentTask = null;
            runningFuture = null;

            TileTaskBuildResult result = new TileTaskBuildResult();
            result.state = TaskState.COMPLETE;
            result.totalBytes = totalBytes.get();
            // The white tile array is cloned so the result does not share that array with the
            // builder.
            result.whiteTileInfos = whiteTileInfos == null ? null : whiteTileInfos.clone();
            result.tileRegion = executingState.tileRegion;
            resetPicNums(result);

            // The watchdog is cancelled before the master is told, so it cannot fire on a finished
            // task.
            cancelCheckTask(task.id);
            masterClient.notifyTaskCompleted(task.id, result);
            // Speed is taken from the runner's own state, not the parameter, and kept for the next
            // task before the state is cleared.
            lastSpeed = TileTaskRunnerBase.this.executingState.speed;
            TileTaskRunnerBase.this.executingState = null;
        }

        /**
         * Sets both the no-feature and the pure-colour tile counts of the result to zero.
         */
        void resetPicNums(TileTaskBuildResult result) {
            result.noFeaturesPicNum = 0;
            result.pureColorPicNum = 0;
        }

        @Override
        public void notifyTaskFailed(TileTask task, TaskExecutingState executingState) {
            // Unlike completion, the runner's executingState is kept, so the next setTask reuses
            // its speed; only the task id is reported.
            executingState.step = TaskExecutingStep.REPORTING_FAILURE;
            currentTask.state.runState = RunState.STOPED;
            totalBytes.set(0);

            currentTask = null;
            runningFuture = null;

            cancelCheckTask(task.id);
            masterClient.notifyTaskFailed(task.id);
        }
    }

    /**
     * When the job has no origin, sets it to the top-left corner (left, top) of the default map
     * bounds, changing the passed config; a MapException becomes IllegalArgumentException.
     */
    private void ensureOriginalPoint(final JobBuildConfig jobConfig) {
        if (jobConfig.originalPoint == null) {
            try {
                MapParameter mapParameter = map.getDefaultMapParameter(jobConfig.mapName);
                jobConfig.originalPoint = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());
            } catch (MapException e) {
                throw new IllegalArgumentException("地图 " + jobConfig.mapName + " 不存在。", e);
            }
        }
    }

    @Override
    public void addListener(RunnerListener runnerListener) {
        SimpleEventHelper.addListener(listenerDelegate, runnerListener);
    }

    @Override
    public void setTask(TileTask task) {
        // Held for the whole replace-and-submit sequence, so two setTask calls cannot interleave
        // their states or futures.
        synchronized (lock) {
            // The previous future is captured first so it can be cancelled after the new state is
            // ready.
            Future taskFuture = this.runningFuture;

            TaskExecutingState taskState = new TaskExecutingState();
            taskState.completed = 0;
            taskState.startTime = System.currentTimeMillis();
            taskState.taskId = task.id;
            taskState.total = task.totalTileCount;
            taskState.taskType = task.taskType;
            if (task.scaleConfigs != null) {
                double[] scales = new double[task.scaleConfigs.length];
                // Denominators are copied in order; configs 1000 and 2000 give the array {1000,
                // 2000}.
                for (int i = 0; i < task.scaleConfigs.length; i++) {
                    scales[i] = task.scaleConfigs[i].scaleDenominator;
                }
                taskState.scaleDenominators = scales;
            }

            // 设置即将出图矩阵
            if (task.tileMatrixToBuilds != null) {
                TileMatrix[] tileMatrixs = new TileMatrix[task.tileMatrixToBuilds.length];
                for (int i = 0; i < task.tileMatrixToBuilds.length; i++) {
                    // Each tile matrix is copied through its constructor into the new state.
                    tileMatrixs[i] = new TileMatrix(task.tileMatrixToBuilds[i]);
                }
                taskState.tileMatrixs = tileMatrixs;
            }

            taskState.tileTaskBounds = task.getBounds();

            // Carries the speed over from the previous state, or from the last completed task, so
            // the reported speed does not fall back to zero.
            if (executingState != null) {
                taskState.speed = executingState.speed;
            } else {
                taskState.speed = lastSpeed;
            }

            executingState = taskState;

            if (taskFuture != null) {
                // cancel(true) interrupts the previous builder run if it is still going.
                taskFuture.cancel(true);
            }

            scheduleCheckTask(task.id);
            this.currentTask = task;
            // Reset so the completion result counts only bytes from this task.
            totalBytes.set(0);// setTask方法，先设置totalBytes为0
            TileTaskState tileTaskState = new TileTaskState();
            // task.state must be non-null here; it is replaced by a PRE_RUN state that keeps only
            // the worker id.
            tileTaskState.workerId = task.state.workerId;
            tileTaskState.runState = RunState.PRE_RUN;
            this.currentTask.state = tileTaskState;
            jobExecutingState.lastTaskState = new TaskExecutingState();
            jobExecutingState.lastTaskState.completed = 0;
            jobExecutingState.lastTaskState.speed = 0;
            jobExecutingState.lastTaskState.total = task.totalTileCount;
            // The builder receives the same state object the runner exposes, so its updates show
            // through getTaskExecutingState.
            tileBuilder.setTask(task, executingState);

            // The executor exists only after init and becomes null after dispose.
            runningFuture = executor.submit(tileBuilder.getRunnable());
        }
    }

    @Override
    public void setWorkerConfig(WorkerConfig workerConfig) {
    }

    @Override
    public TaskExecutingState getTaskExecutingState() {
        TaskExecutingState state = executingState;
        // Returns a copy, or null between tasks after a completion.
        return state == null ? null : new TaskExecutingState(state);
    }

    @Override
    public void cancel() {
        // Only interrupts the run; currentTask and runningFuture are cleared later by the listener
        // when the builder reports.
        Future future = runningFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void setMasterClient(TileMasterClient masterClient) {
        this.masterClient = masterClient;
    }

    @Override
    public void setCheckTaskTimer(Timer checkTaskTimer) {
        this.checkTaskTimer = checkTaskTimer;
    }

    public void setJobBuildConfig(JobBuildConfig jobConfig) {
        this.jobConfig = jobConfig;
    }

    public void setStore(TileStore store) {
        this.tileStore = store;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    @Override
    public void dispose() {

        // 取消正在执行的任务，不等待任务结束
        cancel();

        // The builder is disposed after the running task is cancelled, and before the executor is
        // shut down.
        tileBuilder.dispose();

        listenerDelegate.disposed();

        // 关闭线程池，不等待任务结束
        shutdownExecutor();

        // 移除所有 listener
        SimpleEventHelper.removeAllListener(listenerDelegate);

    }

    /**
     * 关闭线程池
     */
    private void shutdownExecutor() {
        // The field is cleared before shutdown, so a second dispose finds null and skips it;
        // shutdownNow interrupts a running task.
        ExecutorService exec = this.executor;
        this.executor = null;
        if (null != exec) {
            exec.shutdownNow();
        }
    }

    TaskStateListener getTaskStateListener() {
        return taskStateListener;
    }

    void setTaskStateListener(TaskStateListener taskStateListener) {
        this.taskStateListener = taskStateListener;
    }

    TileBuilderFactory getTileBuilderFactory() {
        return tileBuilderFactory;
    }

    void setTileBuilderFactory(TileBuilderFactory tileBuilderFactory) {
        this.tileBuilderFactory = tileBuilderFactory;
    }

}
