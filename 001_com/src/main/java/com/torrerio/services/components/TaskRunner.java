/*
 * Drives one cache-building task on a background thread and keeps its TaskState in step with what
 * happens. proceed starts or resumes a BuildThread, which walks task.singleConfigs from
 * task.singleConfigIndex and passes each config to the CacheImageBuilder. With each config it
 * passes a SteppedListener that updates progress counters and reports whether a stop was asked
 * for. pause and stop ask a running thread to halt by setting stop flags and calling the builder's
 * stop; the thread then writes the final run state and fires taskStoppedEvent or
 * taskCompletedEvent. State changes from callers happen inside stateLock, while the buildThread
 * reference is guarded by buildThreadLock.
 */
package com.torrerio.services.components;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.precache.commontypes.BigDecimalRectangle2D;
import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.precache.commontypes.RunState;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.precache.commontypes.TaskState;
import com.torrerio.services.util.EventActuation;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class TaskRunner {
    /**
     * Static logger built on a cal10n message conveyor for the JVM's default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = locLoggerFactory.getLocLogger(TaskRunner.class);
    /**
     * Current worker thread, or null; run clears it on exit, so a later proceed makes a fresh
     * Thread, since a Java thread can be started only once.
     */
    private BuildThread buildThread;
    private TaskControl.TaskWithRuningInfo task;
    private CacheImageBuilder cacheImageBuilder;
    private SteppedListener steppedListener = new SteppedListener();
    /**
     * Throwable that ended the last build thread, set by the uncaught-exception handler and
     * cleared whenever a new thread object is made.
     */
    private Throwable lastError;
    /**
     * Monitor held by pause, stop, proceed and the uncaught-exception handler while they change
     * the run state.
     */
    private Object stateLock = new Object();

    public TaskRunner(TaskControl.TaskWithRuningInfo task, CacheImageBuilder cacheImageBuilder) {
        this.cacheImageBuilder = cacheImageBuilder;
        this.task = task;
    }

    /**
     * proceed calls this only for a NEW task, so a task in any other state resumes from the level
     * index it had reached.
     */
    private void resetSingleConfigIndex() {
        this.task.singleConfigIndex = 0;
    }

    /**
     * Guards creating and clearing buildThread, which happens both on caller threads and in the
     * build thread's own finally block.
     */
    private ReentrantLock buildThreadLock = new ReentrantLock();

    /**
     * Returns the existing thread or lazily makes a new, unstarted one with the error handler
     * attached; clearing lastError here ties it to the thread about to run.
     */
    private BuildThread getOrCreateBuildThread() {

        buildThreadLock.lock();
        try {
            if (buildThread == null) {
                buildThread = new BuildThread(this);
                lastError = null;
                buildThread.setUncaughtExceptionHandler(new UncaughtExceptionHandlerImpl());
            }
            return buildThread;
        } finally {
            buildThreadLock.unlock();
        }
    }

    private RunState getRunState() {
        return task.state.runState;
    }

    /**
     * 后台执行缓存构建的线程,可以有三种不同的结束方式：完成、异常中断、抛出异常中断
     */
    static class BuildThread extends Thread {
        /**
         * Written by stopBuild on another thread and read by the build loop; once true, the loop
         * ends after the current level's build call returns.
         */
        private boolean stopRequested;
        private TaskRunner runner;
        /**
         * running is true only while run executes; finished is set once run exits and never reset,
         * so each BuildThread object is single-use.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        private AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * The state the caller asked for; it is applied at the end of run, while its PRE_ form is
         * shown in the meantime.
         */
        private RunState stopState;

        public BuildThread(TaskRunner runner) {
            this.runner = runner;
            // Names the thread after the map when the config chain is present, e.g. mapName
            // "world" gives "BuildCacheForworld"; otherwise the name is just "BuildCache".
            boolean hasConfig = runner.task != null && runner.task.info != null
                    && runner.task.info.config != null;
            this.setName(hasConfig && runner.task.info.config.mapName != null
                    ? "BuildCacheFor" + runner.task.info.config.mapName : "BuildCache");
        }

        @Override
        public void run() {
            running.set(true);
            try {
                // A runner that is being disposed starts no build; the finally block still marks
                // this thread finished and detaches it.
                if (runner.disposed.get() || runner.disposing.get()) {
                    return;
                }
                TaskControl.TaskWithRuningInfo info = runner.task;
                // The MBTiles, UTFGrid and vector-tile outputs are attached only when the builder
                // is a UGOCacheImageBuilder; with other builders these flags have no effect here.
                if (info.info.config.mbtiles
                        && runner.getCacheImageBuilder() instanceof UGOCacheImageBuilder) {
                    final UGOCacheImageBuilder cacheImageBuilder =
                            (UGOCacheImageBuilder)runner.getCacheImageBuilder();
                    cacheImageBuilder.setPrecacheToMBTilesTool(PrecacheToMBTilesTool
                            .getInstance(info));
                }
                if (info.info.config.getUTFgrid
                        && runner.getCacheImageBuilder() instanceof UGOCacheImageBuilder) {
                    final UGOCacheImageBuilder cacheImageBuilder =
                            (UGOCacheImageBuilder)runner.getCacheImageBuilder();
                    cacheImageBuilder.setUTFGridPrecache(new UTFGridPrecacheTool(
                            info.info.config));
                }
                if (info.info.config.getVectorTile
                        && runner.getCacheImageBuilder() instanceof UGOCacheImageBuilder) {
                    final UGOCacheImageBuilder cacheImageBuilder =
                            (UGOCacheImageBuilder)runner.getCacheImageBuilder();
                    cacheImageBuilder.setVectorTilePrecache(new VectorTilePrecacheTool(
                            info.info.config));
                }
                // The index advances only when build returned without a stop request, so an
                // interrupted level is built again from its start by the next thread.
                while (!stopRequested && info.singleConfigIndex < info.singleConfigs.length) {
                    // 取出配置文件的每个级别
                    SimpleCacheBuildConfig config = info.singleConfigs[info.singleConfigIndex];// 读取相应的切片级别
                    runner.getCacheImageBuilder().build(config, runner.steppedListener);// 将相应级别传递给Builder
                    if (!stopRequested) {
                        info.singleConfigIndex++;
                    }
                }
                // Only a STOPPED request also clears the counters through resetState; PAUSED or
                // WAITTING keep them so progress carries on at the next proceed.
                if (stopRequested) {
                    logger.debug("Request to stop thread " + currentThread().getName() + "," + stopState);
                    runner.setRunState(stopState);

                    if (RunState.STOPPED.equals(stopState)) {
                        runner.resetState();

                    }
                    runner.taskStoppedEvent.active(info);
                } else {
                    logger.debug(currentThread().getName() + " exist, task completed.");
                    // Completion forces the counters to totalCount and remaining time to zero,
                    // whatever the listener had summed.
                    runner.setRunState(RunState.COMPLETED);
                    TaskState state = runner.task.state;
                    state.remainTime = 0;
                    state.completeCount = state.totalCount;
                    state.completed = state.totalCount;
                    runner.taskCompletedEvent.active(info);
                }

            } finally {
                // Clearing buildThread only while it still points at this thread keeps a newer
                // thread, made by proceed, from being detached.
                running.set(false);
                finished.set(true);
                runner.buildThreadLock.lock();
                try {
                    if (runner.buildThread == this) {
                        runner.buildThread = null;
                    }
                } finally {
                    runner.buildThreadLock.unlock();
                }
                logger.debug(resourceManager.getMessage("BUILD_CACHETHREAD_EXIT",
                        Thread.currentThread().getName()));
            }
        }

        /**
         * Clears both stop flags before start; Thread.start throws IllegalThreadStateException on
         * a thread already started, which is why proceed drops any non-NEW thread first.
         */
        public void startBuild() {
            stopRequested = false;
            runner.steppedListener.stopRequested = false;
            start();
        }

        /**
         * If run has already exited, the new state is applied at once. Otherwise the PRE_ state is
         * shown (STOPPED becomes PRE_STOPPED), and the flags plus the builder's stop make the loop
         * end; run then writes stopState.
         */
        public void stopBuild(RunState newState) {
            if (isFinished()) {
                runner.setRunState(newState);
                runner.buildThread = null;
                return;
            }
            stopState = newState;
            runner.setRunState(toPreState(newState));
            stopRequested = true;
            runner.steppedListener.stopRequested = true;
            runner.getCacheImageBuilder().stop();
        }

        private boolean isFinished() {
            return finished.get();
        }

        /**
         * Maps STOPPED, WAITTING and PAUSED to their PRE_ forms and returns any other state
         * unchanged.
         */
        private RunState toPreState(RunState state) {
            RunState newState = null;
            switch (state) {
                case STOPPED:
                    newState = RunState.PRE_STOPPED;
                    break;
                case WAITTING:
                    newState = RunState.PRE_WAITTING;
                    break;
                case PAUSED:
                    newState = RunState.PRE_PAUSED;
                    break;
                default:
                    newState = state;
            }
            return newState;
        }
    }

    /**
     * Progress callback given to the builder; each return value tells the builder whether to stop.
     */
    class SteppedListener implements CacheImageBuildSteppedListener {
        /**
         * Mirrors the BuildThread flag so the builder can see a stop request between steps.
         */
        private boolean stopRequested = false;

        /**
         * count is read as a code: -2 only polls the stop flag, 0 adds the time since lastStart to
         * elapsedTime and returns false, -1 returns true, and a positive count adds built tiles.
         * With bounds, tiles count toward completed and the level's curCount, and the bounds
         * become the level's lastBounds; without bounds only completeCount grows.
         */
        @Override
        public boolean stepped(int count, BigDecimalRectangle2D builtBounds) {
            // -2 只查询是否已请求停止
            if (count == -2) {
                return stopRequested;
            }

            if (builtBounds == null) {
                logger.debug(resourceManager.getMessage("COUNT_IS", String.valueOf(count)));
            } else {
                logger.debug(resourceManager.getMessage("COUNT_RECTANGLE2D_IS", String
                        .valueOf(count), builtBounds.toRectangle2D().toString()));
            }
            TaskState state = task.state;
            // Seconds since lastStart, e.g. 2500 ms gives 2.5.
            double elapsed = System.currentTimeMillis() - task.lastStart;
            elapsed = elapsed / 1000;

            if (count == 0) {
                state.elapsedTime += elapsed;
                return false;
            }
            if (count == -1) {
                return true;
            }
            if (builtBounds != null) {
                task.singleConfigs[task.singleConfigIndex].lastBounds = new BigDecimalRectangle2D(
                        builtBounds);
                state.completed += count;
                // 级别的建完
                state.scaleInfos[task.singleConfigIndex].curCount += count;
                state.completeCount = state.completed;
            } else {
                state.completeCount += count;
            }
            task.completedCountFromLastStart += count;
            // Remaining time is estimated once more than a second is timed: completeCount 500 over
            // 2.5 s gives speed 200, and 1500 of 2000 tiles left gives remainTime 7. That time
            // slice is then folded into elapsedTime and lastStart moved to now, so it is not
            // counted twice.
            if (state.elapsedTime + elapsed > 1) {
                double speed = state.completeCount / (state.elapsedTime + elapsed);
                if (speed != 0) {
                    state.remainTime = (long)((state.totalCount - state.completeCount) / speed);
                    task.completedCountFromLastStart = 0;
                    state.elapsedTime += elapsed;
                    task.lastStart = System.currentTimeMillis();
                }
            }
            return stopRequested;
        }

        /**
         * A count of 0 is turned into -1, so this form returns true for it; any other count is
         * added to completeCount only.
         */
        @Override
        public boolean stepped(int builtCount) {
            return stepped(builtCount == 0 ? -1 : builtCount, null);
        }

        @Override
        public void notifyFailedCount(int faildCount) {
            // 构建失败的瓦片数量
            TaskState state = task.state;
            state.faildCount += faildCount;
        }
    }

    /**
     * Runs on the build thread when run throws: it records the error, marks the task ERROR under
     * stateLock and fires taskStoppedEvent, so listeners get the same event as for a stop.
     */
    class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            lastError = e;
            logger.warn(resourceManager.getMessage("BUILD_CACHETHREAD_EXIT", t.getName()));
            logger.debug(resourceManager.getMessage("BUILD_CACHETHREAD_EXIT", t.getName()), e);
            synchronized (stateLock) {
                buildThread = null;
                setRunState(RunState.ERROR);
            }
            taskStoppedEvent.active(task);
        }
    }

    private void setRunState(RunState runState) {
        task.state.runState = runState;
    }

    public static final int STARTING_TASK_EVENT_ID = 1;
    public static final int TASK_STOPPED_EVENT_ID = 2;
    /**
     * startingTaskEvent receives a StartingTaskEvent that listeners can cancel, while the other
     * two events receive the task itself.
     */
    public final EventActuation<TaskRunner, BuildTask> startingTaskEvent = new EventActuation<TaskRunner, BuildTask>(
            this, STARTING_TASK_EVENT_ID, true);
    public final EventActuation<TaskRunner, BuildTask> taskStoppedEvent = new EventActuation<TaskRunner, BuildTask>(
            this, TASK_STOPPED_EVENT_ID, false);
    public final EventActuation<TaskRunner, BuildTask> taskCompletedEvent = new EventActuation<TaskRunner, BuildTask>(
            this, TASK_STOPPED_EVENT_ID, false);

    /**
     * With a live build thread the request goes through stopBuild and the final state arrives when
     * run ends. Without one, only a RUNNING task changes state and taskStoppedEvent fires here; in
     * any other state the call does nothing.
     */
    public void pause(RunState newState) {
        synchronized (stateLock) {
            if (isBuilding()) {
                getOrCreateBuildThread().stopBuild(newState);
            } else {
                if (getRunState().equals(RunState.RUNNING)) {
                    setRunState(newState);
                    taskStoppedEvent.active(task);
                }
            }
        }
    }

    /**
     * True only while a thread object exists and its run is executing; a created but unstarted
     * thread does not count.
     */
    private boolean isBuilding() {
        // 缓存构建线程中还有构建任务
        return this.buildThread != null && getOrCreateBuildThread().running.get();
    }

    /**
     * Ignored after disposal. A RUNNING task with a thread is halted through stopBuild and reset
     * when run exits; otherwise the counters are reset at once, leaving singleConfigIndex
     * untouched.
     */
    public void stop() {
        if(disposed.get()) {
            return;
        }
        synchronized (stateLock) {
            if (this.buildThread != null && RunState.RUNNING.equals(getRunState())) {
                // 在builder线程执行中的时候
                getOrCreateBuildThread()
                        .stopBuild(RunState.STOPPED);
            } else {
                // 没有在执行状态,在执行也没有正在构建，直接将结果置零
                resetState();
            }
        }
    }

    /**
     * remainTime -1 marks no estimate; singleConfigIndex is kept.
     */
    private void resetState() {
        TaskState state = task.state;
        state.elapsedTime = 0;
        state.completeCount = 0;
        state.completed = 0;
        state.remainTime = -1;
        state.runState = RunState.STOPPED;
    }

    /**
     * The order matters: listeners may cancel before the state turns RUNNING, and a thread past
     * NEW is dropped before startBuild because it cannot be started again.
     */
    public void proceed() {
        synchronized (stateLock) {
            if (!canProceed()) {
                return;
            }
            if (RunState.NEW.equals(task.state.runState)) {
                // 任务新建的时候
                resetSingleConfigIndex();
            }
            StartingTaskEvent event = new StartingTaskEvent(this, task, STARTING_TASK_EVENT_ID);
            // 继续计算前抛出事件
            startingTaskEvent.active(event);
            // A cancelled start leaves the task state as it was.
            if (event.isCancel()) {
                return;
            }
            this.setRunState(RunState.RUNNING);
            // run thread may be created.
            buildThreadLock.lock();
            try {
                if (buildThread != null && buildThread.getState() != Thread.State.NEW) {
                    buildThread = null;
                }
            } finally {
                buildThreadLock.unlock();
            }
            getOrCreateBuildThread().startBuild();
            // 最后开始构建的时间
            task.lastStart = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Accepts the listed idle and failed states, plus RUNNING when no run is executing, such as
     * after a thread has finished. The check makes an unstarted thread object through
     * getOrCreateBuildThread when none exists.
     */
    private boolean canProceed() {
        RunState state = getRunState();
        return Arrays.asList(RunState.NEW, RunState.ERROR, RunState.PAUSED,
                RunState.StartException, RunState.STOPPED, RunState.WAITTING).contains(
                state)
                || (RunState.RUNNING.equals(state) && !getOrCreateBuildThread().running
                        .get());
    }

    private CacheImageBuilder getCacheImageBuilder() {
        return cacheImageBuilder;
    }

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.precache.PreCacheResource");
    /**
     * disposing is set when dipose begins and disposed when it ends; run, stop and dipose check
     * them.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    private AtomicBoolean disposing = new AtomicBoolean(false);


    /**
     * Acts once: it returns if disposal has begun. With no thread it just marks itself disposed,
     * leaving the events in place. Otherwise it pauses with the current state as target, disposes
     * the three events in nested finally blocks so each is tried even if one throws, then waits
     * for the thread to leave run.
     */
    public void dipose() {
        try {
            if (disposed.get() || disposing.get()) {
                return;
            }
            disposing.set(true);
            BuildThread bt = this.buildThread;
            if (bt == null) {
                return;
            }
            try {
                pause(getRunState());
            } finally {
                try {startingTaskEvent.dispose();} finally {
                    try {taskStoppedEvent.dispose();} finally {
                        taskCompletedEvent.dispose();
                    }
                }
            }
            waitForThreadExit(bt);
        } finally {
            disposed.set(true);
        }
    }

    /**
     * Spins with Thread.yield until running turns false; there is no timeout.
     */
    private void waitForThreadExit(BuildThread bt) {
        while (bt.running.get()) {
            Thread.yield();
        }
    }
}
